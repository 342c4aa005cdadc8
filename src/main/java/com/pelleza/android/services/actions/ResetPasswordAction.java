/*
 * Requests a password reset by POSTing to password_resets.json, with an ApiResponse result. The
 * only declared parameter is the email key. Unlike the token-based actions, the client credentials
 * sit in the fixed path.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class ResetPasswordAction extends ApiServiceAction<ApiResponse> {

	private String tag = getClass().getSimpleName();

	@Override
	protected String[] getParamsNames() {
		return new String[] { ApiParam.Key.email };
	}

	@Override
	protected String getAction() {
		return "password_resets.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";

	}

	public ResetPasswordAction(Context context, ApiParam... apiParams) {
		super(context, ApiResponse.class, apiParams);
		setHttpMethod(HttpMethod.POST);
	}
}
