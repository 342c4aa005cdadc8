/*
 * Pairs a Cart with a Restaurant, both set once in the constructor and held in final fields that
 * only getters expose; neither argument is checked for null.
 */
package com.pelleza.android.utils;

import com.pelleza.android.model.Cart;
import com.pelleza.android.model.Restaurant;

import java.io.Serializable;

/**
 * A vcs cart paired with the restaurant it orders from.
 */
public class CartResto implements Serializable {

	private static final long serialVersionUID = -2034710868215472390L;

	private final Cart cart;
	private final Restaurant resto;

	public CartResto(Cart cart, Restaurant resto) {
		this.cart = cart;
		this.resto = resto;
	}

	public Cart getCart() {
		return cart;
	}

	public Restaurant getResto() {
		return resto;
	}
}
