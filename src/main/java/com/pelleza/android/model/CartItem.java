/*
 * Serializable line of a cart: the menu item, quantity and price as the server sends them, plus an
 * optional note, a photo and the chosen option prices.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CartItem implements Serializable {

	private static final long serialVersionUID = -8239871052286719544L;

	public long id;
	public long cart_id;
	public long menu_item_id;
	public long user_profile_id;
	public String name;
	public String description;
	public String formatted_price;
	public double price;
	public int quantity;
	public String comments;

	private Note note;
	private Photo photo;
	/**
	 * Starts as an empty list, so getOption_choice_prices is non-null unless a setter passes null.
	 */
	private ArrayList<OptionChoice> option_choice_prices = new ArrayList<OptionChoice>();

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public ArrayList<OptionChoice> getOption_choice_prices() {
		return option_choice_prices;
	}

	public void setOption_choice_prices(ArrayList<OptionChoice> option_choice_prices) {
		this.option_choice_prices = option_choice_prices;
	}
}
