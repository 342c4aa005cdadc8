/*
 * Sends a PUT to addresses/{id}?oauth_token={token} to change one stored address, and parses the
 * reply as AddAddressesResult. The constructor takes the token before the id and stores both for
 * getAction to read. The accepted field names match SaveAddressAction's, except that comments is
 * absent.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.AddAddressesResult;

public class UpdateAddressAction extends ApiServiceAction<AddAddressesResult> {

	private String tag = getClass().getSimpleName();

	private String mTkn;

	private String id;

	@Override
	protected String[] getParamsNames() {
		return new String[] { "address1", "address2", "alias", "first_name",
				"last_name", "company", "postal_code", "phone",
				"default_billing", ApiParam.Key.defaultDelivery, ApiParam.Key.defaultWaiterpoints };
	}

	@Override
	protected String getAction() {
		return "addresses/" + this.id + "?oauth_token=" + this.mTkn;
	}

	public UpdateAddressAction(Context context, String tkn, String id,
			ApiParam... apiParams) {
		super(context, AddAddressesResult.class, apiParams);
		this.mTkn = tkn;
		this.id = id;
		setHttpMethod(HttpMethod.PUT);
	}
}
