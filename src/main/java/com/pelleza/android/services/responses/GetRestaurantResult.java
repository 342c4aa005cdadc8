/*
 * Holds Restaurant objects directly in results, starting empty, with no separate updated holder.
 */
package com.pelleza.android.services.responses;

import com.pelleza.android.model.Restaurant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetRestaurantResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = 7710368032961846251L;

	public List<Restaurant> results = new ArrayList<Restaurant>();
}
