package com.pelleza.android.model;

import java.io.Serializable;

/**
 * A row of the filter list. count 0 marks a check box row, anything else a row that opens its
 * options.
 */
public class FilterType implements Serializable {

	private static final long serialVersionUID = -2617338150829604153L;

	public String name;
	public int count;

	public FilterType(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public String getChoice() {
		return name;
	}
}
