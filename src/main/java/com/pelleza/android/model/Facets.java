package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Counts over a search's results: the total and the restaurants per cuisine.
 */
public class Facets implements Serializable {

	private static final long serialVersionUID = 7151934862270950348L;

	public int total;
	public List<CuisineType> cuisineTypes = new ArrayList<CuisineType>();

	/**
	 * Orders the cuisines by name.
	 */
	public void sort() {
		Collections.sort(cuisineTypes, new Comparator<CuisineType>() {
			@Override
			public int compare(CuisineType lhs, CuisineType rhs) {
				return lhs.name.compareToIgnoreCase(rhs.name);
			}
		});
	}
}
