package com.pelleza.android.db;

import java.io.Serializable;

/**
 * The price of an option choice, which may hold only when another choice is selected.
 */
public class OptionPriceEntity implements Serializable {

	private static final long serialVersionUID = -1299450136305573318L;

	public long dependency_choice_id;

	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
