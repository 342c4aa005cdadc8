/*
 * Holds one menu item as read from JSON, together with its option choices and the user's edits.
 * getCalculatedPrice walks every option's choices and adds each selected choice's price; when that
 * price depends on another choice, it asks isDependencySelected whether that choice is selected.
 * getOptionChoicesIds walks the same choices to join their ids. Both read the selected flags on
 * the OptionChoices objects, so they reflect whatever selection those objects hold at the time of
 * the call.
 */
package com.pelleza.android.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu item with its options, and the notes and photos that users left on it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MenuItem implements Serializable {

	private static final long serialVersionUID = -5361508417750238306L;

	/**
	 * Jackson can see fields at any access level, so these private snake_case fields are filled
	 * straight from the JSON keys of the same names, with no setters needed.
	 */
	private String id;
	private String name;
	private String description;
	private double price;
	private String formatted_price;
	private int position;
	private double popularity;
	private boolean favorite;
	private boolean previous;
	private String small_photo_url;
	private String large_photo_url;
	private String default_comments;
	private ArrayList<Long> default_menu_item_option_choice_ids = new ArrayList<Long>();
	private ArrayList<MenuOption> options = new ArrayList<MenuOption>();
	/**
	 * notes and photos start as null, unlike options and the choice ids, so readers must check for
	 * null until a setter or the JSON fills them.
	 */
	private ArrayList<Note> notes;
	private ArrayList<Photo> photos;

	/**
	 * What the user asks of this item; not part of the menu.
	 */
	private String specialInstructions;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getFormatted_price() {
		return formatted_price;
	}

	public int getPosition() {
		return position;
	}

	public double getPopularity() {
		return popularity;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isPrevious() {
		return previous;
	}

	public String getSmall_photo_url() {
		return small_photo_url;
	}

	public String getLarge_photo_url() {
		return large_photo_url;
	}

	public String getDefault_comments() {
		return default_comments;
	}

	public ArrayList<Long> getDefault_menu_item_option_choice_ids() {
		return default_menu_item_option_choice_ids;
	}

	public List<MenuOption> getOptions() {
		return options;
	}

	public ArrayList<Note> getNotes() {
		return notes;
	}

	public void setNotes(ArrayList<Note> notes) {
		this.notes = notes;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	/**
	 * The price with the selected choices' prices added. A choice adds its first price, or the
	 * first of its prices whose dependency choice is selected.
	 */
	public double getCalculatedPrice() {
		double optionsPrice = 0;
		for (MenuOption option : getOptions()) {
			for (OptionChoices choice : option.getChoices()) {
				// A choice with a null or empty price list adds nothing. A first price whose
				// dependency_choice_id is 0 is used as it is. Otherwise the prices are scanned in
				// order, and the first one is kept if none of them has a selected dependency.
				// Example: base 8.00 and a selected choice priced [dep 21: 2.00, dep 22: 3.00],
				// with choice 22 selected, gives 8.00 + 3.00 = 11.00.
				if (choice.isSelected() && choice.getPrices() != null && choice.getPrices().size() > 0) {
					OptionPrice oPrice = choice.getPrices().get(0);
					if (oPrice.dependency_choice_id != 0) {
						for (OptionPrice choicePrice : choice.getPrices()) {
							if (isDependencySelected(choicePrice.dependency_choice_id)) {
								oPrice = choicePrice;
								break;
							}
						}
					}
					optionsPrice += oPrice.getPrice();
				}
			}
		}
		Log.i("MenuItem", "The options price is " + optionsPrice);
		return price + optionsPrice;
	}

	/**
	 * Each selected choice's String id is parsed as a long to match it, so every such id must be a
	 * decimal number or Long.parseLong throws NumberFormatException.
	 */
	private boolean isDependencySelected(long dependency_choice_id) {
		for (MenuOption option : getOptions()) {
			for (OptionChoices choice : option.getSelectedOptionChoices()) {
				if (Long.parseLong(choice.getId()) == dependency_choice_id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The selected choices' ids joined by commas, e.g. "12,15", or null when none is selected.
	 */
	public String getOptionChoicesIds() {
		String commaSeparated = null;
		for (MenuOption option : getOptions()) {
			for (OptionChoices choice : option.getChoices()) {
				if (choice.isSelected()) {
					// Ids follow option order, then choice order within each option. The first id
					// starts the string, so no leading comma appears.
					commaSeparated = commaSeparated == null ? choice.getId() : commaSeparated + "," + choice.getId();
				}
			}
		}
		return commaSeparated;
	}
}
