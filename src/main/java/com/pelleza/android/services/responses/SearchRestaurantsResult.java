package com.pelleza.android.services.responses;

import com.pelleza.android.model.Facets;
import com.pelleza.android.model.Restaurant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of restaurants found, with the facets of the whole search.
 */
public class SearchRestaurantsResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = -2288390307950226165L;

	public List<Restaurant> results = new ArrayList<Restaurant>();
	public Facets facets;
	public int per_page;
}
