/*
 * Serializable holder of an order's fields under their server names, plus values kept only on the
 * device: the chosen checkout time, restaurant, instance and menu id. The snake_case public fields
 * and the cart_items JSON property map the response. The helper methods derive a short label,
 * whether a promo code is set, and the delivery date.
 */
package com.pelleza.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelleza.android.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * An order: its amounts, as the server computes them, and how it is delivered and paid. Times are
 * Unix seconds.
 */
public class Cart implements Serializable {

	private static final long serialVersionUID = -2750587311599839146L;

	public long id;
	public int service_id;
	public long vcs_instance_id;
	public long snack_shak_cart_for_id;
	public String label;
	public boolean favorite;
	public boolean replayable;

	public long delivery_requested_at;
	public long next_available;
	public long auto_checkout_at;
	public long received_from_customer_at;
	/**
	 * The delivery time the user picked, not yet sent.
	 */
	public Calendar checkoutTime;

	public String delivery_address;
	public String delivery_city;
	public String delivery_postal_code;
	public String food_comments;
	public String lineup_comments;

	public double food;
	public double max_food;
	public double minimum_order;
	public double delivery;
	public double driver_support;
	public double fuel_surcharge;
	public double surcharge;
	public double tax;
	public double tip;
	public double fixed_tip;
	public double percentage_tip;
	public double total;
	public double balance;

	public String promo_code;
	public String promo_comments;
	public double promo_amount;

	public boolean use_waiterbucks;
	public double use_waiterbucks_amount;
	public double waiterBucksAmount;

	public String payment_type;
	public String credit_card;
	public String corporate_account;

	/**
	 * Bound explicitly to the JSON key cart_items; the list starts empty, so getCartItems is
	 * non-null unless a setter passes null.
	 */
	@JsonProperty("cart_items")
	private ArrayList<CartItem> cart_items = new ArrayList<CartItem>();
	private Restaurant resto;
	private VcsInstance vcsInstance;
	private String menuId;

	/**
	 * The label up to its first comma, or the whole label when it has none.
	 */
	public String getLabelBeforeComma() {
		// Throws NullPointerException when label is null; for example "Home, 12 Main St" gives
		// "Home".
		int comma = label.indexOf(',');
		return comma >= 0 ? label.substring(0, comma) : label;
	}

	public ArrayList<CartItem> getCartItems() {
		return cart_items;
	}

	public void setCartItems(ArrayList<CartItem> cartItems) {
		this.cart_items = cartItems;
	}

	public Restaurant getResto() {
		return resto;
	}

	public void setResto(Restaurant resto) {
		this.resto = resto;
	}

	public VcsInstance getVcsInstance() {
		return vcsInstance;
	}

	public void setVcsInstance(VcsInstance vcsInstance) {
		this.vcsInstance = vcsInstance;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public boolean isPromoCode() {
		// An empty string counts as no promo code, the same as null.
		return promo_code != null && promo_code.length() > 0;
	}

	public Calendar getEstimatedDeliveryDate() {
		// delivery_requested_at is in Unix seconds and is handed to AppUtils to become a Calendar.
		return AppUtils.convertUnixTimeStampToCalendar(delivery_requested_at);
	}
}
