/*
 * Updates an existing cart with a PUT to carts/{cartId} and parses the reply as CreateCartResult.
 * The cart id is the only value the instance keeps. The token and client credentials, along with
 * delivery, tip, billing, payment, gift certificate, credit card, corporate account and promo
 * fields, are expected among the declared parameter names.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.CreateCartResult;

public class UpdateCartAction extends ApiServiceAction<CreateCartResult> {

	private String cartId;

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret",
				"time", "address1", "address2", "postal_code",
				ApiParam.Key.fixedTip, ApiParam.Key.percentageTip,
				ApiParam.Key.name, "first_name",
				"last_name", "phone", ApiParam.Key.email,
				ApiParam.Key.deliveryEmail, ApiParam.Key.deliveryBackupPhone,
				ApiParam.Key.gift, ApiParam.Key.foodComments,
				ApiParam.Key.useWaiterbucks, ApiParam.Key.waiterbucksAmount,
				ApiParam.Key.billingComments, ApiParam.Key.billingCode,
				ApiParam.Key.billingCodeDescription,
				ApiParam.Key.deliveryFirstName, ApiParam.Key.deliveryLastName,
				ApiParam.Key.deliveryPhone, ApiParam.Key.deliveryComments,
				ApiParam.Key.paymentType, ApiParam.Key.giftCertificateCode1,
				ApiParam.Key.giftCertificateAmount_1,
				ApiParam.Key.creditCardId, ApiParam.Key.creditCardNumber,
				ApiParam.Key.creditCardType,
				ApiParam.Key.creditCardExpirationYear,
				ApiParam.Key.creditCardExpirationMonth, ApiParam.Key.creditCardFirstName,
				ApiParam.Key.creditCardLastName, ApiParam.Key.creditCard_billingAddress1,
				ApiParam.Key.creditCard_billingAddress2,
				ApiParam.Key.creditCard_billingPhone,
				ApiParam.Key.creditCard_billingPostal_code,
				ApiParam.Key.corporateAccountId,
				"promo_code" };
	}

	@Override
	protected String getAction() {
		// The path has no .json suffix and no query string. A null cartId gives the path
		// carts/null.
		return "carts/" + this.cartId;

	}

	public UpdateCartAction(Context context, String cartId, ApiParam... apiParams) {
		super(context, CreateCartResult.class, apiParams);
		this.cartId = cartId;

		// getAction reads cartId only when it is called, so the order of storing the id and
		// setting PUT does not change the path.
		setHttpMethod(HttpMethod.PUT);
	}
}
