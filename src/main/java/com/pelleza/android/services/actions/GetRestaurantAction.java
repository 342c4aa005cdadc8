/*
 * Fetches one service by id from a path built as "services/" plus the id, read as a
 * GetRestaurantResult. The constructor takes ServiceParam values instead of ApiParam, forwards
 * them, and stores the id for getAction.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.ServiceParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetRestaurantResult;

/**
 * The Class GetRestaurantAction.
 */
public class GetRestaurantAction extends
		ApiServiceAction<GetRestaurantResult> {

	private String mId;

	
	public GetRestaurantAction(Context context, String pid, ServiceParam... params) {
		super(context, GetRestaurantResult.class, params);
		this.mId = pid;
	}

	@Override
	protected String getAction() {
		// Example: pid "7" gives "services/7".
		return "services/"+this.mId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] {
                "oauth_token",
				"client_id",
				"client_secret"
				};
	}
}
