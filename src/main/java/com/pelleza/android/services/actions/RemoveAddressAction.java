/*
 * Issues a DELETE for one address and parses the reply as ApiResponse. The id and token given to
 * the constructor are built into the path, so no named parameters are declared. For id 42 and
 * token t, the path is addresses/42?oauth_token=t.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class RemoveAddressAction extends ApiServiceAction<ApiResponse> {

	private String tag = getClass().getSimpleName();

	private String id;

	private String aTkn;

	@Override
	protected String[] getParamsNames() {
		return new String[] {};
	}

	@Override
	protected String getAction() {
		return "addresses/" + this.id + "?oauth_token=" + this.aTkn;
	}

	public RemoveAddressAction(Context context, String id, String tkn,
			ApiParam... apiParams) {
		super(context, ApiResponse.class, apiParams);
		this.id = id;
		this.aTkn = tkn;
		setHttpMethod(HttpMethod.DELETE);
	}
}
