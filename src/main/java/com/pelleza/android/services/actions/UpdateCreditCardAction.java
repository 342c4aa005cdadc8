/*
 * PUTs changes to one saved card at credit_cards/{id}?oauth_token={token} and parses an
 * ApiResponse. The token is spliced into the path and is also listed as the oauth_token parameter
 * name. The other names cover card type, number, expiry, alias, holder name, and billing address
 * and phone.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

public class UpdateCreditCardAction extends ApiServiceAction<ApiResponse> {

	private String tag = getClass().getSimpleName();

	private String mTkn;

	private String id;

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "type", "number",
				"expiration_year", "expiration_month", "alias", "first_name",
				"last_name", "billing_address1", "billing_address2",
				"billing_postal_code", "billing_phone" };
	}

	@Override
	protected String getAction() {
		return "credit_cards/" + this.id + "?oauth_token=" + this.mTkn;

	}

	public UpdateCreditCardAction(Context context, String tkn, String id,
			ApiParam... apiParams) {
		super(context, ApiResponse.class, apiParams);
		this.mTkn = tkn;
		this.id = id;
		setHttpMethod(HttpMethod.PUT);
	}
}
