/*
 * Requests past carts from the "history" path with GET, parsed into the same GetCartsResponse type
 * as the cart list.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCartsResponse;

/**
 * The Class GetHistoryCartsAction.
 */
public class GetHistoryCartsAction extends ApiServiceAction<GetCartsResponse> {
	
	public GetHistoryCartsAction(Context context, final ApiParam... params) {
		// Passes true as a third argument, like GetCartsAction, which shares this response type.
		super(context, GetCartsResponse.class, true, params);
		this.setHttpMethod(HttpMethod.GET);
	}
	
	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",
                                "client_id",
                                "include",
								"page", 
                                "per_page",
                                "query",
                                "sort"};
	}

	@Override
	protected String getAction() {
		// Unlike the other cart paths, this one carries no ".json" suffix.
		return "history";
	}
}
