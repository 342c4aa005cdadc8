/*
 * An android.widget.Filter that narrows the list given to setRestoList, using criteria packed into
 * the constraint as a JSON object. performFiltering applies distance, open-now, free-delivery,
 * rating, delivery-minimum and estimated-delivery steps in that order. Each step returns a new
 * list and leaves its input untouched. setRestoList must be called before filtering, because
 * performFiltering reads the list's size straight away.
 */
package com.pelleza.android.model;

import android.util.Log;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantsFilter extends Filter {

	private List<Restaurant> restoList;
	public final String tag = this.getClass().getSimpleName();

	public RestaurantsFilter() {
		super();
	}

	public void setRestoList(List<Restaurant> list) {
		this.restoList = list;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		List<Restaurant> filtered = restoList;
		results.values = restoList;
		results.count = restoList.size();

		// A missing or mistyped key throws JSONException and stops the chain there, so the result
		// holds only the steps done before it. For example, a missing rating key leaves distance,
		// open-now and free-delivery applied. A non-numeric value makes Float.parseFloat throw
		// NumberFormatException, which this catch does not cover.
		try {
			JSONObject jObj = new JSONObject(constraint.toString());
			String dist = jObj.getString("distance");
			filtered = FilterByDistance(filtered, dist);

			// Only checks that the keys are present; their values are not used for filtering
			jObj.getJSONArray("prices");
			jObj.getJSONArray("cuisines");
			filtered = FilterByOpenNow(filtered, jObj.getBoolean("open_now"));
			filtered = FilterByFreeDelivery(filtered,
					jObj.getBoolean("free_delivery"));
			filtered = FilterByRating(filtered, jObj.getString("rating"));
			filtered = FilterByDeliveryMinimum(filtered,
					jObj.getString("delivery_minimum"));
			filtered = FilterByEstimatedDelivery(filtered,
					jObj.getString("estimated_delivery"));

		} catch (JSONException e) {
			e.printStackTrace();
			Log.w(tag, e.getMessage());
		}

		results.values = filtered;
		results.count = filtered.size();

		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {

	}

	/**
	 * Keeps restaurants whose distance is at most the parsed value: "2.5" keeps 1.0 and 2.5 and
	 * drops 3.0.
	 */
	public static List<Restaurant> FilterByDistance(List<Restaurant> restoList, String selectedDistance) {

		List<Restaurant> filteredList = new ArrayList<Restaurant>();
		float rangeDis = Float.parseFloat(selectedDistance);
		for (Restaurant resto : restoList) {
			float restoD = resto.distance;
			if (restoD <= rangeDis) {
				filteredList.add(resto);
			}
		}

		return filteredList;
	}

	/**
	 * Keeps restaurants whose yelp_rating is at least the threshold; a threshold of -1 keeps every
	 * rating of zero or more.
	 */
	public List<Restaurant> FilterByRating(List<Restaurant> restoList, String ratingS) {

		List<Restaurant> filteredList = new ArrayList<Restaurant>();
		float rating = Float.parseFloat(ratingS);

		for (Restaurant resto : restoList) {
			float restoR = resto.yelp_rating;
			if (restoR >= rating) {
				filteredList.add(resto);
			}
		}
		return filteredList;
	}

	/**
	 * Keeps restaurants whose minimum_order does not exceed the given amount.
	 */
	public List<Restaurant> FilterByDeliveryMinimum(List<Restaurant> restoList, String minS) {
		List<Restaurant> filteredList = new ArrayList<Restaurant>();
		float minimum = Float.parseFloat(minS);

		for (Restaurant resto : restoList) {
			float restoM = resto.minimum_order;

			if (restoM <= minimum) {
				filteredList.add(resto);
			}
		}
		return filteredList;
	}

	/**
	 * selectedTime is in minutes, so "45" allows up to 2,700,000 ms between now and the estimated
	 * delivery. Calendar.getInstance with any zone yields the same epoch milliseconds, so the zone
	 * does not change the gap. A delivery time already past gives a negative gap, which is kept.
	 */
	public List<Restaurant> FilterByEstimatedDelivery(List<Restaurant> restoList, String selectedTime) {
		List<Restaurant> filteredList = new ArrayList<Restaurant>();
		float maxLeadTime = Float.parseFloat(selectedTime);

		for (Restaurant resto : restoList) {
			Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone(resto.time_zone));
			long nowMsec = nowCal.getTimeInMillis();
			long deliveryMsec = resto.getEstimatedDeliveryDate().getTimeInMillis();
			long difMsec = deliveryMsec - nowMsec;
			if (difMsec <= getValueInMillis(maxLeadTime)) {
				filteredList.add(resto);
			}
		}

		return filteredList;
	}

	public List<Restaurant> FilterByOpenNow(List<Restaurant> restoList, boolean open_now) {
		List<Restaurant> filteredList = new ArrayList<Restaurant>();

		for (Restaurant resto : restoList) {
			if (!open_now || isOpenNow(resto)) {
				filteredList.add(resto);
			}
		}

		return filteredList;
	}

	/**
	 * With the flag off every restaurant passes; with it on, only those with no delivery_fee
	 * object or a fixed fee of exactly 0 pass.
	 */
	public List<Restaurant> FilterByFreeDelivery(List<Restaurant> restoList, boolean free_delivery) {
		List<Restaurant> filteredList = new ArrayList<Restaurant>();

		for (Restaurant resto : restoList) {
			if (!free_delivery) {
				filteredList.add(resto);
			} else if (resto.delivery_fee == null) {
				filteredList.add(resto);
			} else if (resto.delivery_fee.fixed == 0) {
				filteredList.add(resto);
			}
		}

		return filteredList;
	}

	/**
	 * Counts a restaurant as open when its next delivery is less than 120 minutes (7,200,000 ms)
	 * away. A next_available of zero or less leads to an instant at or before the epoch, so such a
	 * restaurant counts as open.
	 */
	private boolean isOpenNow(Restaurant resto) {
		boolean open = false;

		Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone(resto.time_zone));
		long nowMsec = nowCal.getTimeInMillis();
		long deliveryMsec = resto.getEstimatedDeliveryDate().getTimeInMillis();
		long difMsec = deliveryMsec - nowMsec;

		if (difMsec < getValueInMillis(120)) {
			open = true;
		}

		return open;
	}

	/**
	 * Converts minutes to milliseconds and truncates toward zero, so 1.5 gives 90000.
	 */
	private long getValueInMillis(float value) {
		return (long) (value * 60 * 1000);
	}
}
