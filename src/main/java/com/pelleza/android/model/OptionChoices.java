/*
 * Holds one choice of a menu option: its id, name, position and prices, and whether the user has
 * selected it, all read and changed through plain accessors.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One choice of a menu option, with its prices.
 */
public class OptionChoices implements Serializable {

	private static final long serialVersionUID = -3935245683006711290L;

	private String id;

	private String name;

	private int position;

	/**
	 * Starts unselected. MenuItem counts this choice in its price total and id list only once this
	 * is true.
	 */
	private boolean selected = false;

	/**
	 * Starts as an empty list, but setPrices can store null; MenuItem's price total checks for
	 * both.
	 */
	private ArrayList<OptionPrice> prices = new ArrayList<OptionPrice>();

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

	public ArrayList<OptionPrice> getPrices() {
		return prices;
	}

	public void setPrices(ArrayList<OptionPrice> prices) {
		this.prices = prices;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
