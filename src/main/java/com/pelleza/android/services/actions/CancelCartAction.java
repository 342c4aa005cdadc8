/*
 * Deletes a cart by sending an HTTP DELETE to carts/ followed by its id, and reads the answer as a
 * plain ApiResponse.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class CancelCartAction extends ApiServiceAction<ApiResponse> {

	private String cartId;

	public CancelCartAction(Context context, String cartId, ApiParam... params) {
		super(context, ApiResponse.class, params);
		this.cartId = cartId;
		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		// Example: cartId "42" gives "carts/42", the same path as GetCartAction, which differs
		// only in HTTP method.
		return "carts/" + this.cartId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret" };
	}
}
