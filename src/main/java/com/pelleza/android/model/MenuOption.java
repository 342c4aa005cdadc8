package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A named group of choices. exclusive decides whether one choice or any number may be picked.
 */
public class MenuOption implements Serializable {
	
	private static final long serialVersionUID = -8108455520810702780L;

	/**
	 * Starts as an empty list so the selection methods can iterate without a null check.
	 */
	public MenuOption() {
		choices = new ArrayList<OptionChoices>();
	}
	
	private String id;
	
	private String name;
	
	private int position;
	
	/**
	 * true if user is only allowed to choose one of the provided options
	 * false if user can choose 0..n of the provided options
	 */
	private boolean exclusive;
	
	private ArrayList<OptionChoices> choices;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public ArrayList<OptionChoices> getChoices() {
		return choices;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setChoices(ArrayList<OptionChoices> choices) {
		this.choices = choices;
	}
	
	/**
	 * Returns the selected option. This will return null if none of the choices are selected
	 */
	public OptionChoices getSelectedOptionChoice() {
		// Non-exclusive options always return null here, even with selections. If several choices
		// are selected, the last one in list order wins.
		OptionChoices selectedOption = null;
		
		if (isExclusive()) {
			for (OptionChoices choice : getChoices()) {
				if (choice.isSelected()) {
					selectedOption = choice;
				}
			}
		}
		
		return selectedOption;
	}
	
	/**
	 * Returns the list of selected options. If exclusive selects the selected option.
	 * @return the list of selected options. Returns an empty list if there are no selected items.
	 */
	public List<OptionChoices> getSelectedOptionChoices() {
		// Never returns null. Exclusive options give at most one element, the last selected in
		// list order. Otherwise every selected choice is returned in list order.
		List<OptionChoices> selectedOptions = new LinkedList<OptionChoices>();
		
		OptionChoices selectedChoice = null;
		if (isExclusive()) {
			for (OptionChoices choice : getChoices()) {
				if (choice.isSelected()) {
					selectedChoice = choice;
				}
			}
			if (selectedChoice != null) {
				selectedOptions.add(selectedChoice);
			}
		} else {
			for (OptionChoices choice : getChoices()) {
				if (choice.isSelected()) {
					selectedOptions.add(choice);
				}
			}
		}
		
		return selectedOptions;
	}
	
}
