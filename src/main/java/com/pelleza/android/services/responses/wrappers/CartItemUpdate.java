package com.pelleza.android.services.responses.wrappers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Promotion;
import com.pelleza.android.model.Restaurant;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The carts of an answer with their items and their restaurants. services holds each cart's
 * restaurant as the service the cart orders from.
 */
public class CartItemUpdate implements Serializable {

	private static final long serialVersionUID = -9058815043950375013L;

	public ArrayList<Cart> carts = new ArrayList<Cart>();
	@JsonProperty("cart_items")
	public ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
	public ArrayList<Restaurant> services = new ArrayList<Restaurant>();
	public ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();
	/**
	 * The promotion of the cart's promotion code, if it has one.
	 */
	public ArrayList<Promotion> promotions;

	@Override
	public String toString() {
		return "CartItemUpdate [carts=" + carts + ", cartItems=" + cartItems + "]";
	}
}
