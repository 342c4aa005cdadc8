/*
 * Lists carts from "carts.json" as a GetCartsResponse using GET, with parameter names for
 * favorites, paging, query, sort and include_checked_out.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCartsResponse;

/**
 * The Class GetCartsAction.
 */
public class GetCartsAction extends ApiServiceAction<GetCartsResponse> {

	public GetCartsAction(Context context, final ApiParam... params) {
		// Unlike the post actions, this passes true as a third argument to the superclass
		// constructor, as GetHistoryCartsAction also does.
		super(context, GetCartsResponse.class, true, params);
		this.setHttpMethod(HttpMethod.GET);
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { 
                "oauth_token",
                "client_id",
                "client_secret",
                "favorites",
                "vcs",
                "page", 
                "per_page",
                "query",
                "sort",
				"include_checked_out"
		};
	}

	@Override
	protected String getAction() {
		return "carts.json";
	}
}
