/*
 * Changes one cart line with a PUT to cart_items/{cartItemId}, returning ApiResponse. Only the
 * item id is stored. The menu item, option choice ids, quantity, comments, ordered_for and billing
 * code fields come in as declared parameters, along with the token and client credentials.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class UpdateItemInCartAction extends ApiServiceAction<ApiResponse> {

	private String cartItemId;

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret",
				"menu_item_id", "menu_item_option_choice_ids", "quantity",
				"comments", "ordered_for", ApiParam.Key.billingCode, ApiParam.Key.billingCodeNotes };
	}

	@Override
	protected String getAction() {
		return "cart_items/" + this.cartItemId;

	}

	public UpdateItemInCartAction(Context context, String cartItemId,
			ApiParam... apiParams) {
		super(context, ApiResponse.class, apiParams);
		this.cartItemId = cartItemId;

		setHttpMethod(HttpMethod.PUT);
	}
}
