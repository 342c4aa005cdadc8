/*
 * Holds one option of a menu item, linked to the item's row, with its choices kept in memory. The
 * exclusive flag decides how selection is read. getSelectedOptionChoice and
 * getSelectedOptionChoices keep only the last selected choice of an exclusive option, while a
 * non-exclusive option reports every selected choice in list order through
 * getSelectedOptionChoices.
 */
package com.pelleza.android.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The options for a menu item.
 */
@Table(name = "MenuOptionEntity")
public class MenuOptionEntity extends Model implements Serializable {

	private static final long serialVersionUID = -1908355631270428702L;

	@Column(name = "name")
	private String name;
	
	@Column(name = "menuOptionId")
	private String menuOptionId;
	
	@Column(name = "position")
	private int position;
	
	@Column(name = "exclusive")
	private boolean exclusive;
	
	@Column(name = "menuItem")
	private MenuItemEntity menuItem;
	
	/**
	 * Not a column, so it holds only what setChoices or edits to the returned list put here.
	 */
	private ArrayList<OptionChoicesEntity> choices = new ArrayList<OptionChoicesEntity>();
	
	public MenuOptionEntity() {
		
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public ArrayList<OptionChoicesEntity> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<OptionChoicesEntity> choices) {
		this.choices = choices;
	}
	
	/**
	 * Returns the last selected option choice when the option is exclusive.
	 * Otherwise returns null.
	 */
	public OptionChoicesEntity getSelectedOptionChoice() {
		// The loop runs to the end rather than stopping at the first match, so with choices A and
		// C both selected, C is returned. For a non-exclusive option the loop is skipped, and null
		// is returned even when choices are selected.
		OptionChoicesEntity cntr = null;
		if (isExclusive()) {

			for (OptionChoicesEntity choice : getChoices()) {
				if (choice.isSelected()) {
					cntr = choice;
				}
			}

		}
		return cntr;
	}
	
	/**
	 * Gets the selected option choices of this option; for an exclusive
	 * option only the last selected one.
	 */
	public List<OptionChoicesEntity> getSelectedOptionChoices() {
		// A new list is built on each call, so changing it does not touch the option's choices. It
		// is empty when nothing is selected.
		List<OptionChoicesEntity> choices = new LinkedList<OptionChoicesEntity>();
		
		if (isExclusive()) {
			OptionChoicesEntity cntr = null;
			for (OptionChoicesEntity choice : getChoices()) {
				if (choice.isSelected()) {
					cntr = choice;
				}
			}

			if (cntr != null) {
				choices.add(cntr);
			}
		} else {
			for (OptionChoicesEntity choice : getChoices()) {
				if (choice.isSelected()) {
					choices.add(choice);
				}
			}
		}
		
		return choices;
	}

	public String getMenuOptionId() {
		return menuOptionId;
	}

	public void setMenuOptionId(String menuOptionId) {
		this.menuOptionId = menuOptionId;
	}

	public MenuItemEntity getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItemEntity menuItem) {
		this.menuItem = menuItem;
	}
}
