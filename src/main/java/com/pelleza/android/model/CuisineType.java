package com.pelleza.android.model;

import java.io.Serializable;

/**
 * A cuisine and how many restaurants of the search serve it; -1 for an entry that is no cuisine.
 */
public class CuisineType implements Serializable {

	private static final long serialVersionUID = -7784372853452316394L;

	public String name;
	public int count;
	private boolean checked;

	public CuisineType() {
	}

	public CuisineType(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
