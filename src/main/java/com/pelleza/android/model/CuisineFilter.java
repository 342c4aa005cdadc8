package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select cuisine filter over the cuisines that the search found. An empty selection means
 * no cuisine restriction.
 */
public class CuisineFilter implements Serializable {

	private static final long serialVersionUID = 2904788119506362095L;

	private List<CuisineType> list = new ArrayList<CuisineType>();
	private List<CuisineType> selected = new ArrayList<CuisineType>();

	public List<CuisineType> getList() {
		return list;
	}

	public void setList(List<CuisineType> list) {
		this.list = list;
	}

	public List<CuisineType> getSelectedOption() {
		return selected;
	}

	public void setSelectedOption(List<CuisineType> selected) {
		this.selected = selected;
	}
}
