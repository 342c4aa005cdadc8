package com.pelleza.android.db;

import android.util.Log;

import com.activeandroid.query.Select;

/**
 * Controller for saving a users filters to the db.
 * This class assumes that the {@link OptionFiltersEntity} class has a primary key set
 * on its id.
 */
public class OptionFiltersController {
	
	
	private String tag = getClass().getSimpleName();
	
	public OptionFiltersController() {
		
	}

	public void saveFilters(
			OptionFiltersEntity optionFiltersEntity) {
		Log.i(tag, "Saving filters: " + optionFiltersEntity.toString());

		// This copies into a fresh entity, so save inserts a new row instead of updating the
		// passed one. Cuisines and prices go through their JSON form on the way.
		OptionFiltersEntity entity = new OptionFiltersEntity(
				optionFiltersEntity.isOpenNow(),
				optionFiltersEntity.isDeliveryFree(),
				optionFiltersEntity.getCuisines(),
				optionFiltersEntity.getDistanceName(),
				optionFiltersEntity.getDistance(),
				optionFiltersEntity.getPriceName(),
				optionFiltersEntity.getPrices(),
				optionFiltersEntity.getRatingName(),
				optionFiltersEntity.getRating(),
				optionFiltersEntity.getDeliveryMinimumName(),
				optionFiltersEntity.getDeliveryMinimum(),
				optionFiltersEntity.getEstimatedDeliveryName(),
				optionFiltersEntity.getEstimatedDelivery()
				);

		entity.save();
	}

	/**
	 * Gets the option filters that are saved locally, the last row saved.
	 */
	public OptionFiltersEntity getOptionFilters() {
		// Reads the row with the highest id. Returns null when there is none.
		return new Select()
				.from(OptionFiltersEntity.class)
				.orderBy("id DESC").executeSingle();
	}

}
