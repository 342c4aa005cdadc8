/*
 * Posts new user data to users.json and parses the reply as MeResult. The constructor only fixes
 * the HTTP method. Every user value comes from the apiParams, matched against the accepted names
 * below: profile, password, time zone, referral, consent and social-login fields.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.MeResult;

public class RegisterAction extends ApiServiceAction<MeResult> {

	private String tag = getClass().getSimpleName();

	@Override
	protected String[] getParamsNames() {
		// This is the same set of names that UpdateUserAction accepts. The only difference in
		// order is that facebook_access_token comes before facebook_email here.
		return new String[] { "client_id", "client_secret",
				ApiParam.Key.username, ApiParam.Key.email,
				ApiParam.Key.currentPassword, ApiParam.Key.password,
				ApiParam.Key.passwordConfirmation, "first_name", "last_name",
				"company", "address1", "address2", "postal_code", "zip_code",
				"phone", ApiParam.Key.timeZone, ApiParam.Key.referred_by,
				ApiParam.Key.referralDetails, ApiParam.Key.marketingOptOut,
				ApiParam.Key.acceptTermsOfService,
				"facebook_id", 
				"facebook_access_token",
				"facebook_email",
				"google_id",
				"google_access_token", 
				"google_email" 
		};
	}

	@Override
	protected String getAction() {
		return "users.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";

	}

	public RegisterAction(Context context, ApiParam... apiParams) {
		super(context, MeResult.class, apiParams);
		setHttpMethod(HttpMethod.POST);
	}
}
