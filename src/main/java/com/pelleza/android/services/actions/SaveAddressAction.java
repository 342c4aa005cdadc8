/*
 * POSTs a new address to addresses.json from the declared field names. These mix literal names
 * with ApiParam.Key constants for the default delivery and waiterpoints flags. The reply is parsed
 * as LoginResult, not as the AddAddressesResult that the update action uses. Neither the path nor
 * the declared names include a token.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.LoginResult;

public class SaveAddressAction extends ApiServiceAction<LoginResult> {

	private String tag = getClass().getSimpleName();

	@Override
	protected String[] getParamsNames() {
		return new String[] { 
				"address1", 
				"address2", 
				"postal_code", 
				"comments", 
				"alias", 
				"first_name", 
				"last_name", 
				"company", 
				"phone",
				"default_billing",
				ApiParam.Key.defaultDelivery,
				ApiParam.Key.defaultWaiterpoints };
	}

	@Override
	protected String getAction() {
		return "addresses.json";

	}

	public SaveAddressAction(Context context, ApiParam... apiParams) {
		super(context, LoginResult.class, apiParams);
		setHttpMethod(HttpMethod.POST);
	}
}
