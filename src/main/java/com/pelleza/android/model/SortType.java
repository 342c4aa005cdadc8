package com.pelleza.android.model;

import java.io.Serializable;

/**
 * A way to sort the restaurants: name is shown, type is sent as the search's sort.
 */
public class SortType implements Serializable {

	private static final long serialVersionUID = -1549907296826513702L;

	public String name;
	public String type;
	public int count;
	public boolean checked;

	public SortType(String name, String type, int count) {
		this.name = name;
		this.type = type;
		this.count = count;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
