/*
 * Searches restaurants at services.json, accepting location, filter, sort and paging parameter
 * names. Unlike the other actions, it takes ServiceParam values and passes the base class a parser
 * instead of a result class. That parser registers FacestsDeserializer for Facets values.
 * SortSearchRestaurants gives sort values as text through toString, which is each constant's own
 * name except for default_sort.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.JsonParser;
import com.alteria.restapi.core.ServiceParam;
import com.pelleza.android.model.Facets;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.deserializers.FacestsDeserializer;
import com.pelleza.android.services.responses.SearchRestaurantsResult;

public class SearchRestaurantsAction extends
		ApiServiceAction<SearchRestaurantsResult> {

	public static enum SortSearchRestaurants {

		default_sort("default"), 
		cuisine_type,
		distance, 
		favorites, 
		name, 
		popularity, 
		time, 
		minimum_order, 
		rating, 
		newRest, 
		delivery_fee, 
		next_avaiable,
		recent_orders;

		private final String value;

		/**
		 * Constants declared without an argument leave value null, and toString then falls back to
		 * the enum name.
		 */
		private SortSearchRestaurants() {
			value = null;
		}

		private SortSearchRestaurants(String value) {
			this.value = value;
		}

		@Override
		public String toString() {

			// For example, default_sort prints "default", distance prints "distance", and newRest
			// prints "newRest", because only default_sort carries its own value.
			return (this.value != null) ? this.value : super.toString();
		}

	}

	public SearchRestaurantsAction(Context context, ServiceParam... apiParams) {

		// A fresh parser is built for each action instance, so each search gets its own Facets
		// adapter registration.
		super(context, new SearchRestaurantsParser(SearchRestaurantsResult.class), apiParams);
	}

	@Override
	protected String[] getParamsNames() {

		return new String[] { "client_id", "client_secret", "oauth_token",
				"latitude", "longitude", 
				"address1", "city", "county",
				"state", "zip_code", "country", "type", "cuisine_type",
				"favorites", "new", "query", 
				"restaurant_delivery", "radius", "time",
				"sort", "page", "per_page", "popularity",
				"delivery_fee", "new", "last_ordered_at", "recent_orders" };
	}

	@Override
	protected String getAction() {

		return "services.json";
	}

	public static class SearchRestaurantsParser extends JsonParser<SearchRestaurantsResult> {

		public SearchRestaurantsParser(Class<SearchRestaurantsResult> clazz) {
			super(clazz);
			// The adapter is registered in the constructor, so it is in place before this parser
			// can be used for any reply.
			registerTypeAdapter(Facets.class, new FacestsDeserializer());
		}

	}

}
