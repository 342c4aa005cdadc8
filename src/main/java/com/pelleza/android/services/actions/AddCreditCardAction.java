/*
 * Describes a POST that adds a credit card and reads a generic ApiResponse. The token given to the
 * constructor is stored for getAction, the method is fixed to POST, and getParamsNames lists the
 * card, name and billing fields.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

/**
 * The Class AddCreditCardAction.
 */
public class AddCreditCardAction extends
		ApiServiceAction<ApiResponse> {

	private String tag = getClass().getSimpleName();
	private String mTkn;

	/**
	 * Instantiates a new adds the credit card action.
	 * 
	 * @param context
	 *            the context
	 * @param oauth_token
	 *            the oauth_token
	 */
	public AddCreditCardAction(Context context, String oauth_token) {
		super(context, ApiResponse.class);
		this.mTkn = oauth_token;
		this.setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		// Example: token "abc" gives "credit_cards?oauth_token=abc"; the token is concatenated as
		// it is, with no encoding, so any "&" in it would split the query.
		return "credit_cards" + "?oauth_token=" + this.mTkn;
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.services.ApiServiceAction#getParamsNames()
	 */
	@Override
	protected String[] getParamsNames() {
		return new String[] {
				"oauth_token",
				"type",
				"number",
				"expiration_year",
				"expiration_month",
				"alias",
				"first_name",
				"last_name",
				"billing_address1",
				"billing_address2",
				"billing_postal_code",
				"billing_phone" };
	}
}
