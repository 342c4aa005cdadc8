/*
 * Holds one choice of an option: its identifying column fields plus an in-memory selected flag and
 * price list. MenuItemEntity reads isSelected and getPrices to total an item's price, and it
 * parses getId as a long to match price dependencies, so the id is expected to be numeric text.
 */
package com.pelleza.android.db;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Option choices.
 */
@Table(name = "OptionChoicesEntity")
public class OptionChoicesEntity implements Serializable {

	private static final long serialVersionUID = 5092483981446710642L;

	@Column(name = "menuOption")
	private MenuOptionEntity menuOption;
	
	@Column(name = "optionChoiceId")
	private String optionChoiceId;
	
	@Column(name = "name")
	private String name;
	
	@Column(name = "position")
	private int position;
	
	/**
	 * Not a column, so selection exists only on this object and starts unset.
	 */
	private boolean selected = false;
	
	/**
	 * Not a column. MenuItemEntity uses the first entry as the default price and later entries as
	 * dependency-based alternatives.
	 */
	private ArrayList<OptionPriceEntity> prices = new ArrayList<OptionPriceEntity>();
	
	
	public OptionChoicesEntity() {
		
	}
	
	/**
	 * Returns optionChoiceId, the value MenuItemEntity compares with a price's
	 * dependency_choice_id.
	 */
	public String getId() {
		return optionChoiceId;
	}

	public void setId(String optionChoiceId) {
		this.optionChoiceId = optionChoiceId;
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

	public ArrayList<OptionPriceEntity> getPrices() {
		return prices;
	}

	public void setPrices(ArrayList<OptionPriceEntity> prices) {
		this.prices = prices;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public MenuOptionEntity getMenuOption() {
		return menuOption;
	}

	public void setMenuOption(MenuOptionEntity menuOption) {
		this.menuOption = menuOption;
	}

}
