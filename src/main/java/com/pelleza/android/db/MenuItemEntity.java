/*
 * Holds one menu item as a table row linked to its section, plus in-memory options whose choices
 * carry selection state and prices. getCalculatedPrice and getOptionChoicesIds both walk options
 * and then choices, acting only on selected choices. The first adds one price per choice and the
 * second joins their ids. An option price can depend on another selected choice, which
 * isDependencySelected looks for across all of this item's options.
 */
package com.pelleza.android.db;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Table(name = "MenuItemEntity")
public class MenuItemEntity extends Model implements Serializable {
	
	private static final long serialVersionUID = -1341094848610638795L;

	private final String tag = this.getClass().getSimpleName();
	
	/**
	 * The set position of this menu item, within a section.
	 */
	@Column(name = "position")
	private int position;
	
	@Column(name = "itemId")
	private String itemId;
	
	@Column(name = "price")
	private double price;
	
	@Column(name = "taxable")
	private boolean taxable;
	
	@Column(name = "description")
	private String description;
	
	@Column(name = "name")
	private String name;
	
	@Column(name = "formatted_price")
	private String formatted_price;
	
	/**
	 * The associated section for this menu item.
	 */
	@Column(name = "section")
	private MenuSectionEntity section;
	
	/**
	 * If the user has favorited, or wants to favorite, this item.
	 */
	@Column(name = "favorite")
	private boolean favorite = false;
	
	@Column(name = "popularity")
	private double popularity;
	
	/**
	 * Special instructions for this menu item.
	 */
	@Column(name = "specialInstructions")
	private String specialInstructions;
	
	@Column(name="default_comments")
	private String default_comments;
	
	/**
	 * Not a column, so it is kept only in memory.
	 */
	@Deprecated
	private ArrayList<Long> default_menu_item_option_choice_ids = new ArrayList<Long>();
	
	/**
	 * The options for the menu item.
	 */
	private ArrayList<MenuOptionEntity> options = new ArrayList<MenuOptionEntity>();
	
	public MenuItemEntity() {
		
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public double getPrice() {
		return price;
	}
	
	/**
	 * The calculated price of the menu item, including its options.
	 */
	public double getCalculatedPrice() {
		// Each selected choice of every option adds at most one price, and a selected choice with
		// no prices adds nothing.
		double mainPrice = price;
		double optionsPrice = 0;
		
		for (MenuOptionEntity option: this.getOptions()) {
		
			for (OptionChoicesEntity choice:option.getChoices()) {
				if (choice.isSelected()) {
					
					if (choice.getPrices() != null && choice.getPrices().size() > 0) {
					
						// The first price is the default, and it is used unchanged when its
						// dependency_choice_id is 0.
						OptionPriceEntity oPrice = choice.getPrices().get(0);
						Log.i(tag,"Adding option price is "+oPrice.getPrice()+" for option "+choice.getName());
						
						if ( oPrice.dependency_choice_id != 0 ) {
							Log.i(tag,"Calculating price depedent on other option choice: "+oPrice.dependency_choice_id);
							
							// Use the first price whose dependency choice is selected, else keep the first price
							for(OptionPriceEntity choicePrice: choice.getPrices()) {
								// Example: base price 10.0 and a selected choice with prices [2.0
								// depending on choice 5, 3.0 depending on choice 7]. If only
								// choice 7 is selected, the first entry fails, the second matches,
								// and the result is 13.0. If neither is selected, the first entry
								// stays and the result is 12.0.
								if ( isDependencySelected( choicePrice.dependency_choice_id, this.getOptions() ) ) {
									oPrice = choicePrice;
									Log.i(tag,"Found the correct option price for "+choice.getName()+" and it is: "+oPrice.getPrice());
									break;
								}
							}
						}
						
						optionsPrice += oPrice.getPrice();
					}
				}
			}
		}
		
		Log.i(tag,"The options price is "+optionsPrice);
		
		return mainPrice+optionsPrice;
	}
	
	/**
	 * Returns true when any option has a selected choice whose id equals the given id. It uses
	 * getSelectedOptionChoices, so an exclusive option counts only its last selected choice. Each
	 * selected choice id must parse as a long, or Long.parseLong throws NumberFormatException.
	 */
	private boolean isDependencySelected( long dependency_choice_id, List<MenuOptionEntity> options ) {
		
		for ( MenuOptionEntity option: options) {
			for ( OptionChoicesEntity choice: option.getSelectedOptionChoices() ) {
				long choiceId = Long.parseLong( choice.getId() );
				if ( choiceId == dependency_choice_id ) {
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * Returns a comma separated String of the selected option choice ids,
	 * or null if none is selected.
	 */
	public String getOptionChoicesIds() {
		// Null means no id has been added yet, so the first id goes in without a comma. For
		// example, selected ids 4 then 9 give "4,9".
		String commaSeparated = null;
		
		for (MenuOptionEntity option: getOptions()) {
			
			// Reads isSelected on every choice directly, so unlike getSelectedOptionChoices, an
			// exclusive option with several selected choices contributes all of them.
			for (OptionChoicesEntity choice: option.getChoices()) {
				
				if (choice.isSelected()) {
					Log.i(tag,"Adding option id is "+choice.getId()+" for option "+choice.getName());
					if (commaSeparated == null) {
						commaSeparated = choice.getId();
					} else {
						commaSeparated += ","+choice.getId();
					}
				}
				
			}
			
		}

		return commaSeparated;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormatted_price() {
		return formatted_price;
	}

	public void setFormatted_price(String formatted_price) {
		this.formatted_price = formatted_price;
	}
	
	/**
	 * Returns the field itself, so callers' changes to this list affect getCalculatedPrice and
	 * getOptionChoicesIds.
	 */
	public List<MenuOptionEntity> getOptions() {
		return this.options;
	}

	public void setOptions(ArrayList<MenuOptionEntity> options) {
		this.options = options;
	}
	
	public double getPopularity() {
		return popularity;
	}

	public void setPopularity(double popularity) {
		this.popularity = popularity;
	}
	
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}
	
	public String getDefault_comments() {
		return default_comments;
	}

	public void setDefault_comments(String default_comments) {
		this.default_comments = default_comments;
	}

	public ArrayList<Long> getDefault_menu_item_option_choice_ids() {
		return default_menu_item_option_choice_ids;
	}

	public void setDefault_menu_item_option_choice_ids(
			ArrayList<Long> default_menu_item_option_choice_ids) {
		this.default_menu_item_option_choice_ids = default_menu_item_option_choice_ids;
	}

	public MenuSectionEntity getSection() {
		return section;
	}

	public void setSection(MenuSectionEntity section) {
		this.section = section;
	}
}
