/*
 * Specialises FavoriteAction for restaurants with the identifier "services". That is the same
 * segment the restaurant search uses as services.json.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

public class RestaurantFavoriteAction extends FavoriteAction {

	
	@Override
	protected String getEntityIdentifier() {
		return "services";
	}
	
	public RestaurantFavoriteAction(Context context, boolean isFavoriteAction, String id, String mTkn) {
		super(context, isFavoriteAction, id, mTkn);
	}
	
}
