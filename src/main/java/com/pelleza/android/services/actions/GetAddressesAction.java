/*
 * Fetches addresses from "addresses.json" as a GetAddressesResult. The constructor only forwards
 * the params: it sets no HTTP method and adds no URL parameters, unlike the posting actions.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetAddressesResult;

/**
 * The Class GetAddressesAction.
 *
 */
public class GetAddressesAction extends ApiServiceAction<GetAddressesResult> {

	public GetAddressesAction(Context context, final ApiParam... params) {
		super(context, GetAddressesResult.class, params);
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "client_id",
                                "client_secret",
                                "oauth_token" };
	}

	@Override
	protected String getAction() {
		return "addresses.json";
	}
}
