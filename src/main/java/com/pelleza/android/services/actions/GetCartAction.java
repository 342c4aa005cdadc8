/*
 * Fetches one cart by id and parses the answer into a GetCartResult.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCartResult;

/**
 * Gets one cart with its items and its restaurant.
 */
public class GetCartAction extends ApiServiceAction<GetCartResult> {

	private String cartId;

	public GetCartAction(Context context, String cartId, ApiParam... params) {
		super(context, GetCartResult.class, params);
		// No HTTP method is set, so the request keeps the base class default, unlike
		// CancelCartAction's DELETE to the same carts path.
		this.cartId = cartId;
	}

	@Override
	protected String getAction() {
		return "carts/" + this.cartId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret" };
	}
}
