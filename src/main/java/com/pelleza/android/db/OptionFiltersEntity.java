/*
 * Persists the user's restaurant filter settings as a table row. Flags and float thresholds are
 * plain columns, and each threshold has its own name string. The cuisines and prices lists pass
 * through private converters that store them as text of the form {"cuisines":[...]} and
 * {"prices":[...]}. The list getters parse that text again on each call and fall back to an empty
 * list on null or bad JSON, so they never return null. OptionFiltersController copies an entity
 * through the full constructor before saving it.
 */
package com.pelleza.android.db;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelleza.android.model.CuisineType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The database entity for the user's option filters.
 * 
 * The cuisines and prices lists are stored as JSON strings.
 */
@Table(name = "OptionFiltersEntity")
public class OptionFiltersEntity extends Model implements Serializable {

	private static final long serialVersionUID = -549339031382363398L;
	
	private final String tag = this.getClass().getSimpleName();
	
	@Column(name = "isOpenNow")
	private boolean isOpenNow;
	
	/** If the delivery for the restaurant is free */
	@Column(name = "isDeliveryFree")
	private boolean isDeliveryFree;
	
	/** The cuisines filter*/
	@Column(name = "cuisines")
	private String cuisines;
	
	/**
	 * Each float threshold below has a separate name column, and the two are set independently
	 * with nothing keeping them in step.
	 */
	@Column(name = "distanceName")
	private String distanceName;
	@Column(name = "distance")
	private float distance;
	
	@Column(name = "priceName")
	private String priceName;
	/** The user chosen prices */
	@Column(name = "prices")
	private String prices;
	
	@Column(name = "ratingName")
	private String ratingName;
	/** The user selected rating level */
	@Column(name = "rating")
	private float rating;
	
	@Column(name = "deliveryMinimumName")
	private String deliveryMinimumName;
	/** A minimum delivery amount */
	@Column(name = "deliveryMinimum")
	private float deliveryMinimum;
	
	@Column(name = "estimatedDeliveryName")
	private String estimatedDeliveryName;
	/** The estimated delivery time */
	@Column(name = "estimatedDelivery")
	private float estimatedDelivery;
	
	
	
	public OptionFiltersEntity() {
		
	}

	/**
	 * Converts both lists straight away, and a null or empty list is stored as an empty array. For
	 * example, prices [1, 3] become {"prices":[1,3]}, and null becomes {"prices":[]}.
	 */
	public OptionFiltersEntity(boolean isOpenNow, boolean isDeliveryFree,
			List<CuisineType> cuisines, String distanceName, float distance, String priceName,
			List<Integer> prices, String ratingName, float rating, String deliveryMinimumName,
			float deliveryMinimum, String estimatedDeliveryName, float estimatedDelivery) {
		super();
		this.isOpenNow = isOpenNow;
		this.isDeliveryFree = isDeliveryFree;
		this.cuisines = transformCuisineListToJson(cuisines).toString();
		this.distanceName = distanceName;
		this.distance = distance;
		this.priceName = priceName;
		this.prices = transformPricesListToJson(prices).toString();
		this.ratingName = ratingName;
		this.rating = rating;
		this.deliveryMinimumName = deliveryMinimumName;
		this.deliveryMinimum = deliveryMinimum;
		this.estimatedDeliveryName = estimatedDeliveryName;
		this.estimatedDelivery = estimatedDelivery;
	}

	public boolean isOpenNow() {
		return isOpenNow;
	}

	public void setOpenNow(boolean isOpenNow) {
		this.isOpenNow = isOpenNow;
	}

	public boolean isDeliveryFree() {
		return isDeliveryFree;
	}

	public void setDeliveryFree(boolean isDeliveryFree) {
		this.isDeliveryFree = isDeliveryFree;
	}

	/**
	 * Returns a new list on each call, so edits to it are not stored; use setCuisines to change
	 * the column.
	 */
	public List<CuisineType> getCuisines() {
		try {
			if (cuisines != null) {
				return transformJsonToCuisineList(new JSONObject(cuisines));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new ArrayList<CuisineType>();
	}
	
	/**
	 * Stores only each CuisineType's name field. If put fails, the empty object becomes "{}",
	 * which later fails to read back and so yields an empty list.
	 */
	private JSONObject transformCuisineListToJson(List<CuisineType> list) {
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			
			if (list != null && list.size() > 0) {
				
				for (int i=0; i < list.size(); i++) {
					array.put(list.get(i).name);
				}
				
			}
			
			json.put("cuisines", array);
			
			return json;
		} catch (JSONException ex) {
			Log.e(tag, ex.getMessage());
		}
		
		return new JSONObject();
	}
	
	/**
	 * Rebuilds each CuisineType from its stored name, with its array index as the second argument:
	 * ["Thai","Pizza"] gives 0 and 1. A missing cuisines key throws JSONException and gives an
	 * empty list.
	 */
	private List<CuisineType> transformJsonToCuisineList(JSONObject json) {
		try {
			JSONArray array = json.getJSONArray("cuisines");
			List<CuisineType> cuisines = new ArrayList<CuisineType>();
			
			if (array != null && array.length() > 0) {
				
				for(int i = 0; i < array.length(); i++) {
					Log.d(tag, "the cuisine type to add is: "+array.get(i).toString());
					cuisines.add(new CuisineType(array.get(i).toString(),i));
				}
			}
			
			return cuisines;
		} catch (JSONException e) {
			Log.e(tag,e.getLocalizedMessage());
		}
		
		return new ArrayList<CuisineType>();
	}

	/**
	 * A null argument leaves the stored value unchanged instead of clearing it; passing an empty
	 * list clears it.
	 */
	public void setCuisines(List<CuisineType> cuisines) {
		if (cuisines != null) {
			this.cuisines = transformCuisineListToJson(cuisines).toString();
		}
	}

	public String getDistanceName() {
		return distanceName;
	}

	public void setDistanceName(String distanceName) {
		this.distanceName = distanceName;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getPriceName() {
		return priceName;
	}

	public void setPriceName(String priceName) {
		this.priceName = priceName;
	}

	/**
	 * Follows the same parse-on-each-call pattern as getCuisines, but a parse failure is logged
	 * only at debug level.
	 */
	public List<Integer> getPrices() {
		try {
			if (prices != null) {
				return transformJsonToPricesList(new JSONObject(prices));
			}
		} catch (JSONException e) {
			Log.d(tag,"Unable to get the prices");
		}

		return new ArrayList<Integer>();
	}
	
	private JSONObject transformPricesListToJson(List<Integer> list) {
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			
			if (list != null && list.size() > 0) {
				for(int i=0; i< list.size(); i++) {
					array.put(list.get(i));
				}
			}
			
			json.put("prices", array);
			
			return json;
		} catch (JSONException ex) {
			Log.e(tag, ex.getMessage());
		}
		
		return new JSONObject();
	}
	
	/**
	 * Each entry is read with getInt. If one entry can't be read as an int, the whole list is
	 * discarded and an empty list is returned.
	 */
	private List<Integer> transformJsonToPricesList(JSONObject json) {
		try {
			JSONArray array = json.getJSONArray("prices");
			List<Integer> priceList = new ArrayList<Integer>();
			
			if (array != null && array.length() > 0) {
				
				for(int i = 0; i < array.length(); i++) {
					Log.d(tag, "The price to ladd is: "+array.getInt(i));
					priceList.add(array.getInt(i));
				}
			}
			
			return priceList;
		} catch (JSONException e) {
			Log.e(tag,e.getLocalizedMessage());
		}
		
		return new ArrayList<Integer>();
	}

	/**
	 * A null argument keeps the previous prices, while an empty list stores {"prices":[]}.
	 */
	public void setPrices(List<Integer> prices) {
		if (prices != null) {
			this.prices = transformPricesListToJson(prices).toString();
		}
	}

	public String getRatingName() {
		return ratingName;
	}

	public void setRatingName(String ratingName) {
		this.ratingName = ratingName;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getDeliveryMinimumName() {
		return deliveryMinimumName;
	}

	public void setDeliveryMinimumName(String deliveryMinimumName) {
		this.deliveryMinimumName = deliveryMinimumName;
	}

	public float getDeliveryMinimum() {
		return deliveryMinimum;
	}

	public void setDeliveryMinimum(float deliveryMinimum) {
		this.deliveryMinimum = deliveryMinimum;
	}

	public String getEstimatedDeliveryName() {
		return estimatedDeliveryName;
	}

	public void setEstimatedDeliveryName(String estimatedDeliveryName) {
		this.estimatedDeliveryName = estimatedDeliveryName;
	}

	public float getEstimatedDelivery() {
		return estimatedDelivery;
	}

	public void setEstimatedDelivery(float estimatedDelivery) {
		this.estimatedDelivery = estimatedDelivery;
	}

}
