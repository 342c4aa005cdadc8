package com.pelleza.android.model;

import java.io.Serializable;

/**
 * The price of an option choice, which may hold only when another choice is selected.
 */
public class OptionPrice implements Serializable {

	private static final long serialVersionUID = 3185602417829637440L;

	public long dependency_choice_id;

	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
