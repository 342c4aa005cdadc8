/*
 * Holds the user's restaurant-search choices: one sub-filter object each for distance, delivery
 * minimum, rating, estimated delivery, prices and cuisine, plus open-now and free-delivery flags.
 * Setters forward a choice into the matching sub-filter, and getters read it back.
 * hasFilterChanged compares the whole set against each sub-filter's neutral choice. newInstance
 * hands out one shared copy until destroyInstance clears it.
 */
package com.pelleza.android.model;

import java.util.List;

public class Filters {
	private final String tag = getClass().getSimpleName();
	private DeliveryMinimumFilter mDeliveryMinFilter;
	private RatingFilter mRatingFilter;
	private EstimatedDeliveryFilter mEstimatedDelFilter;
	private DistanceFilter mDistanceFilter;
	private PricesFilter mPricesFilter;
	private CuisineFilter mCuisineFilter;
	private static Filters mInstance;

	/**
	 * Both flags are kept as the strings "true" or "false" and parsed on read;
	 * Boolean.parseBoolean treats any other text, including null, as false.
	 */
	private String open_now;
	private String free_delivery;

	public Filters() {
		resetFilters();
	}

	/**
	 * Creates the shared copy on the first call and returns that same object afterwards, so a
	 * choice set through one caller is seen by every other caller until destroyInstance runs.
	 */
	public static Filters newInstance() {
		if (mInstance == null) {
			mInstance = new Filters();
		}

		return mInstance;
	}

	public void setOpenNow(boolean openNow) {
		open_now = String.valueOf(openNow);
	}
	
	public boolean getOpenNow() {
		return Boolean.parseBoolean(open_now);
	}

	public void setFreeDelivery(boolean freeDelivery) {
		free_delivery = String.valueOf(freeDelivery);
	}
	
	public boolean getFreeDelivery() {
		return Boolean.parseBoolean(free_delivery);
	}
	
	/**
	 * A null list is ignored, so the previous cuisine selection stays; the estimated delivery,
	 * rating, delivery minimum and prices setters use the same null guard.
	 */
	public void setCuisineFilter(List<CuisineType> options) {
		if (options != null) {
			mCuisineFilter.setSelectedOption(options);
		}
	}
	
	public List<CuisineType> getCuisineFilterSelected() {
		return mCuisineFilter.getSelectedOption();
	}
	
	public CuisineFilter getCuisineFilter() {
	    return this.mCuisineFilter;
	}

	public void setEstimatedDeliveryFilter(EstimatedDeliveryFilter.options option) {
		if (option != null) {
			mEstimatedDelFilter.setSelectedOption(option);
		}
	}
	
	public EstimatedDeliveryFilter.options getEstimatedDeliveryFilterSelected() {
		return mEstimatedDelFilter.getSelectedOption();
	}
	
	public EstimatedDeliveryFilter getEstimatedDeliveryFilter() {
	    return this.mEstimatedDelFilter;
	}

	public void setRatingFilter(RatingFilter.options option) {
		if (option != null) {
			mRatingFilter.setSelectedOption(option);
		}
	}
	
	public RatingFilter.options getRatingOptionSelected() {
		return mRatingFilter.getSelectedOption();
	}
	
	public RatingFilter getRatingFilter() {
	    return this.mRatingFilter;
	}

	public void setDeliveryMinFilter(DeliveryMinimumFilter.options option) {
		if (option != null) {
			mDeliveryMinFilter.setSelectedOption(option);
		}
	}
	
	public DeliveryMinimumFilter.options getDeliveryMinFilterSelected() {
		return mDeliveryMinFilter.getSelectedOption();
	}
	
	public DeliveryMinimumFilter getDeliveryMinFilter() {
	    return this.mDeliveryMinFilter;
	}

	public void setDistanceFilter(DistanceFilter.options option) {
		mDistanceFilter.setSelectedOption(option);
	}
	
	public DistanceFilter.options getDistanceFilterSelected() {
		return mDistanceFilter.getSelectedOption();
	}
	
	public DistanceFilter getDistanceFilterOptions() {
	    return this.mDistanceFilter;
	}

	public void setPricesFilter(List<PricesFilter.options> options) {
		if (options != null) {
			mPricesFilter.setSelectedOption(options);
		}
	}
	
	public List<PricesFilter.options> getPricesFilterSelected() {
		return mPricesFilter.getSelectedOption();
	}
	
	public PricesFilter getPricesFilter() {
	    return this.mPricesFilter;
	}

	/**
	 * Replaces every sub-filter with a new default object rather than clearing the old ones, so a
	 * sub-filter obtained earlier through a getter such as getRatingFilter keeps its old selection
	 * and is no longer tied to this object.
	 */
	public void resetFilters() {
		mDistanceFilter = new DistanceFilter();
		mDeliveryMinFilter = new DeliveryMinimumFilter();
		mRatingFilter = new RatingFilter();
		mEstimatedDelFilter = new EstimatedDeliveryFilter();
		mPricesFilter = new PricesFilter();
		mCuisineFilter = new CuisineFilter();
		open_now = String.valueOf(false);
		free_delivery = String.valueOf(false);
	}

	public static void destroyInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	public boolean hasFilterChanged() {
		boolean flag = false;

		// With changed false this distance test passes only when mRadius is above zero; with
		// changed true it passes only when the selection's string form differs from that of
		// options.any; a null selection fails it.
		if (mDistanceFilter.getSelectedOption() != null
				&& (mDistanceFilter.changed == false || !mDistanceFilter.getSelectedOption()
				.toString()
				.equals(DistanceFilter.options.any.toString()))
				&& (mDistanceFilter.changed
				|| mDistanceFilter.mRadius > 0.0)) {
			flag = true;
		}
		// Rating and estimated delivery count as changed when they are not any, delivery minimum
		// when it is not all, prices and cuisine when their list is non-empty, and either flag
		// when it is true.
		if ((mDeliveryMinFilter.getSelectedOption() != null && (!mDeliveryMinFilter
				.getSelectedOption().equals(
						DeliveryMinimumFilter.options.all)))
				|| (mRatingFilter.getSelectedOption() != null && (!mRatingFilter
						.getSelectedOption().equals(RatingFilter.options.any)))
				|| (mEstimatedDelFilter.getSelectedOption() != null && (!mEstimatedDelFilter
						.getSelectedOption().equals(
								EstimatedDeliveryFilter.options.any)))
				|| (mPricesFilter.getSelectedOption() != null && mPricesFilter
						.getSelectedOption().size() > 0)
				|| (mCuisineFilter.getSelectedOption() != null && mCuisineFilter.getSelectedOption().size() > 0)
				|| Boolean.parseBoolean(open_now)
				|| Boolean.parseBoolean(free_delivery)) {

			flag = true;
		}

		return flag;
	}

}
