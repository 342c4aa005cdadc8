/*
 * Builds a POST to the cart's checkout path and reads the answer as a CreateCartResult.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.CreateCartResult;

/**
 * Places the order: the cart is checked out with its delivery and payment details.
 */
public class CheckoutCartAction extends ApiServiceAction<CreateCartResult> {

	private String mTkn;
	private String cartId;

	public CheckoutCartAction(Context context, String tkn, String cartId, ApiParam... params) {
		super(context, CreateCartResult.class, params);
		this.mTkn = tkn;
		this.cartId = cartId;
		setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		// The OAuth token goes in the query string rather than among the named params. cartId "42"
		// and token "abc" give "carts/42/checkout?oauth_token=abc", and a null value becomes the
		// text "null".
		return "carts/" + this.cartId + "/checkout?oauth_token=" + this.mTkn;
	}

	@Override
	protected String[] getParamsNames() {
		// Literal names stand beside ApiParam.Key constants; "time" is the same name MenuAction
		// uses.
		return new String[] { "address1", "postal_code", "first_name", "last_name", "phone",
				ApiParam.Key.email, ApiParam.Key.billingComments, ApiParam.Key.billingCode,
				ApiParam.Key.billingCodeDescription, ApiParam.Key.foodComments,
				ApiParam.Key.paymentType, "time", ApiParam.Key.corporateAccountId,
				ApiParam.Key.creditCardId, ApiParam.Key.useWaiterbucks, ApiParam.Key.waiterbucksAmount };
	}
}
