/*
 * Builds a POST with an ApiResponse result that mirrors the menu item comment complaint action. It
 * differs only in the declared id name menu_item_photo_id and the path menu_item_photo_complaints.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

/**
 * This api service allows users to report a particular menu item photo.
 * <br><br>
 * Method: POST<br>
 */
public class MenuItemPhotoComplaints extends ApiServiceAction<ApiResponse>{

	@Override
	protected String[] getParamsNames() {
		// getAction adds nothing to the path, so the token can only arrive as an ApiParam under
		// the oauth_token name listed here.
		return new String[] {
				"oauth_token",
				"menu_item_photo_id"
		};
	}

	@Override
	protected String getAction() {
		return "menu_item_photo_complaints";
	}
	
	public MenuItemPhotoComplaints(Context context, ApiParam...apiParams) {
		super(context, ApiResponse.class, apiParams);
		setHttpMethod(HttpMethod.POST);
	}

}
