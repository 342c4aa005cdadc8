/*
 * Specialises FavoriteAction for menu items by returning the fixed identifier "menu_items". It
 * passes every constructor argument to the parent unchanged.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

public class MenuItemFavoriteAction extends FavoriteAction {

	
	@Override
	protected String getEntityIdentifier() {
		return "menu_items";
	}
	
	public MenuItemFavoriteAction(Context context, boolean isFavoriteAction, String id, String mTkn) {
		super(context, isFavoriteAction, id, mTkn);
	}
	
}
