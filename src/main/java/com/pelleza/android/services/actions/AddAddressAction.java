/*
 * Describes a POST that adds an address and returns an AddAddressesResult. The constructor stores
 * the token and fixes the method to POST, getAction builds the path with the token in its query
 * string, and getParamsNames lists the field names the request may carry.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.AddAddressesResult;

/**
 * The Class AddAddressAction.
 */
public class AddAddressAction extends ApiServiceAction<AddAddressesResult> {

	private String tag = getClass().getSimpleName();
	private String mTkn;

	/**
	 * Instantiates a new adds the address action.
	 *
	 * @param context the context
	 * @param oauth_token the oauth_token
	 */
	public AddAddressAction(Context context, String oauth_token) {
		super(context, AddAddressesResult.class);
		// The token is kept only for getAction, which appends it unchanged to the path; a null
		// token would appear there as the text "null".
		this.mTkn = oauth_token;
		this.setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		return "addresses" + "?oauth_token=" + this.mTkn;
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.services.ApiServiceAction#getParamsNames()
	 */
	@Override
	protected String[] getParamsNames() {
		return new String[] {
				"oauth_token",
				"address1",
				"address2",
				"alias",
				"first_name",
				"last_name",
				"company",
				"postal_code",
				"phone",
				"default_billing",
				ApiParam.Key.defaultDelivery,
				ApiParam.Key.defaultWaiterpoints
		};
	}
}
