/*
 * Restaurant record as read from JSON, with public fields for delivery terms, ratings, location,
 * schedule and flags. Its helpers turn next_available into delivery-time text. compareTo orders by
 * capped, while equals and hashCode use id alone, so two records with the same id are equal
 * whatever else they hold. The text helpers go through getEstimatedDeliveryDate, then format with
 * two shared US-locale patterns.
 */
package com.pelleza.android.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.pelleza.android.utils.AppUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Restaurant implements Serializable, Comparable<Restaurant> {

	private static final long serialVersionUID = 6901149382665267936L;
	private final String tag = getClass().getSimpleName();

	public int lead_time;

	public float minimum_order;

	public class DeliveryFee implements Serializable {
		private static final long serialVersionUID = 4568325312173803787L;

		@Override
		public String toString() {
			return "fixed=" + fixed;
		}

		public float fixed;
	}
	public DeliveryFee delivery_fee;
	public String address;

	public String time_zone;
	public String logo_url;

	public String menu_id;
	/**
	 * The JSON key new is bound to isnew because new is a reserved word in Java.
	 */
	@JsonProperty("new")
	@SerializedName("new")
	public boolean isnew;

	public String notes;
	public String phone;

	public float popularity;
	public float yelp_rating;

	public int yelp_review_count;
	public String yelp_rating_image_url;
	public String yelp_url;

	public float distance;

	public int store_id;

	public List<String> payment_types = new ArrayList<String>();
	public List<String> holidays = new ArrayList<String>();

	public String deliverer;
	public String biller;
	public List<String> credit_card_types = new ArrayList<String>();
	public long updated_at;

	public int price_level;

	public long id;

	public List<String> cuisine_types = new ArrayList<String>();

	public Schedule hours;
	public String service_type;
	public String analyticsName;
	public String name;
	/**
	 * True if the current user has favorited this restaurant.
	 */
	public boolean favorite;
	
	public long created_at;
	
	public long next_available;
	
	@JsonProperty("inventory_enabled")
	public boolean inventory_enabled;
	public double sort_priority;

	public double longitude;
	public double last_ordered_at;
	
	public double capped;
	
	public double latitude;

	public boolean isCheckout;
	
	public float ifIsNull = 0.0f;
	
	/**
	 * Shared by all instances; each use calls setCalendar first, so the text is formatted in that
	 * calendar's time zone.
	 */
	private static final transient SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm a", Locale.US);
	private static final transient SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d ", Locale.US);
	
	public int newRest;
	public boolean hidden;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Restaurant [");
		builder.append("id=");
		builder.append(id);
		builder.append(", name=");
		builder.append(name);
		
		builder.append(", capped=");
		builder.append(capped);
		
		builder.append("]");
		return builder.toString();
	}
	
	@Override
	public int compareTo(Restaurant restaurant) {
		return Double.valueOf(capped).compareTo(restaurant.capped);
	}
	
	/**
	 * next_available is read as seconds since the epoch, so 1000 becomes 1,000,000 ms. The copy in
	 * the restaurant's zone is returned only when next_available is above zero; otherwise the GMT
	 * calendar at that raw instant comes back. An unknown time_zone id makes TimeZone.getTimeZone
	 * give GMT.
	 */
	public Calendar getEstimatedDeliveryDate() {
		Calendar cNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
		cNow.setTimeInMillis(next_available * 1000);
		Log.v(tag, "UnixTimestamp: " + next_available);
		Calendar cLocal = AppUtils.convertCalendar(cNow, TimeZone.getTimeZone(time_zone));
		if (next_available>0){
			return cLocal;
		}
		else{
			return cNow;
		}
		
	}
	
	/**
	 * Gives the h:mm a time, then " today" when the day of year matches the device's current
	 * calendar, else the EEE, MMM d date. If formatting throws, the result stays "-".
	 */
	public String getEstimatedDeliveryString() {
		Calendar cNow = getEstimatedDeliveryDate();
		String retTime = "-";
		
		try {
			hourFormat.setCalendar(cNow);
			retTime = hourFormat.format(cNow.getTime());
			Calendar today = Calendar.getInstance();
			if (cNow.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				retTime += " today";
			} else {
				dateFormat.setCalendar(cNow);
				retTime += " " +  dateFormat.format(cNow.getTime());
			}
		} catch (Exception e) {
			Log.w(tag, "Caught exception " + e.getMessage());
		}

		return retTime;
	}
	
	/**
	 * dateFormat ends with a space, so the result reads as the date, one space, then the time. On
	 * an exception the text built so far is returned, which may be empty.
	 */
	public String getLaterDeliveryString() {
		Calendar cNow = getEstimatedDeliveryDate();
		String retTime = ""; 
		
		try {
			dateFormat.setCalendar(cNow);
			retTime = dateFormat.format(cNow.getTime());
			hourFormat.setCalendar(cNow);
			retTime += hourFormat.format(cNow.getTime());
		} catch (Exception e) {
			Log.w(tag, e.getLocalizedMessage());
		}
		
		return retTime;
	}

	/**
	 * Joins with ", " and adds no trailing separator, so [Thai, Sushi] gives "Thai, Sushi"; an
	 * empty list gives an empty string.
	 */
	public String getCuisineTypes() {
		StringBuilder cuisineTypes = new StringBuilder();
		int count = 0;
		for (String cuisine : this.cuisine_types) {
			cuisineTypes.append(cuisine);
			if (count != this.cuisine_types.size()-1) {
				cuisineTypes.append(", ");
			}
			count++;
		}
		return cuisineTypes.toString();
	}

	/**
	 * The literal is on the left of equals, so a null biller or deliverer gives false instead of
	 * throwing.
	 */
	public boolean isWaiterBiller() {
		return "waiter".equals(this.biller);
	}

	public boolean isWddOrder() {
		return "waiter".equals(this.deliverer);
	}

	@Override
	public boolean equals(Object o) {
		return Long.valueOf(id).equals(((Restaurant) o).id);
	}

	/**
	 * Hashes id only, which keeps it consistent with equals for use as a hash-based collection
	 * key.
	 */
	@Override
	public int hashCode() {
		return Long.valueOf(id).hashCode();
	}

}
