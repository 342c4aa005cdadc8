/*
 * Removes one item from a cart with an HTTP DELETE and reads the answer as a plain ApiResponse.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class RemoveItemFromCartAction extends ApiServiceAction<ApiResponse> {

	private String cartItemId;

	public RemoveItemFromCartAction(Context context, String cartItemId, ApiParam... params) {
		super(context, ApiResponse.class, params);
		this.cartItemId = cartItemId;
		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		// Takes the cart item's own id, not the cart's: "5" gives "cart_items/5", so the cart
		// itself is not named.
		return "cart_items/" + this.cartItemId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret" };
	}
}
