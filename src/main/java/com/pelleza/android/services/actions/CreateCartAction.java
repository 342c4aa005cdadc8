/*
 * Creates a cart with a POST to "carts.json" and reads a CreateCartResult. The constructor hands
 * the params to the superclass, then adds each one as a URL parameter, and last fixes the method
 * to POST. getParamsNames returns the full set of field names the request may carry, mixing
 * literal strings with ApiParam.Key constants: service and time, delivery address and coordinates,
 * tips, contact and delivery details, gift and billing fields, payment type, gift certificate,
 * credit card and corporate account fields.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.CreateCartResult;

/**
 * The Class CreateCartAction.
 */
public class CreateCartAction extends ApiServiceAction<CreateCartResult> {

	
	/**
	 * Instantiates a new creates the cart action.
	 *
	 * @param context			the context
	 * @param params			the api params
	 */
	public CreateCartAction(Context context,final ApiParam... params) {
		super(context, CreateCartResult.class, params);
		// Every param is added as a URL parameter in the order given; the loop does not compare
		// names against getParamsNames, so a param outside that list is still added. An empty
		// array adds nothing.
		for (ApiParam param: params){
			this.addUrlParam(param);
		}
		
		// Set after the loop and the superclass call, so POST replaces any method chosen before
		// this line.
		this.setHttpMethod(HttpMethod.POST);
	}

	@Override
	protected String getAction() {
		return "carts.json";
	}

	@Override
	protected String[] getParamsNames() {
		// Renaming a field means changing either the literal here or the ApiParam.Key constant it
		// uses; the two kinds are interleaved, so check which one a given entry is before editing.
		return new String[] { "oauth_token",
                                "client_id",
                                "client_secret",
                                ApiParam.Key.serviceId,
                                "time",
                                "address1",
                                "address2",
                                "postal_code",
                                "latitude",
                                "longitude",
                                ApiParam.Key.fixedTip,
                                ApiParam.Key.percentageTip,
                                ApiParam.Key.name,
								"first_name",
                               	"last_name",
                               	"phone",
								ApiParam.Key.email,
                                ApiParam.Key.deliveryEmail,
                                ApiParam.Key.deliveryBackupPhone,
                                ApiParam.Key.gift,
                                ApiParam.Key.foodComments,
                                ApiParam.Key.useWaiterbucks,
                                ApiParam.Key.billingComments,
                                ApiParam.Key.billingCode,
                                ApiParam.Key.billingCodeDescription,
                                ApiParam.Key.deliveryFirstName,
                                ApiParam.Key.deliveryLastName,
                                ApiParam.Key.deliveryPhone,
                                ApiParam.Key.deliveryComments,
                                ApiParam.Key.paymentType,
                                ApiParam.Key.giftCertificateCode1,
                                ApiParam.Key.giftCertificateAmount_1,
                                ApiParam.Key.creditCardId,
                                ApiParam.Key.creditCardNumber,
                                ApiParam.Key.creditCardType,
                                ApiParam.Key.creditCardExpirationYear,
                                ApiParam.Key.creditCardExpirationMonth,
                                ApiParam.Key.creditCardFirstName,
                                ApiParam.Key.creditCardLastName,
                                ApiParam.Key.creditCard_billingAddress1,
                                ApiParam.Key.creditCard_billingAddress2,
                                ApiParam.Key.creditCard_billingPhone,
                                ApiParam.Key.creditCard_billingPostal_code,
                                ApiParam.Key.corporateAccountId
        };
	}
}
