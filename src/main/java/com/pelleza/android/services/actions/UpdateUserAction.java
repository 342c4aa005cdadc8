/*
 * Edits an existing user with a PUT to users/{userId}?oauth_token={token} and parses the reply as
 * MeResult. It accepts the same field names as RegisterAction but targets one user's path instead
 * of the users collection. The token and user id are stored at construction for getAction to read.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.MeResult;

public class UpdateUserAction extends ApiServiceAction<MeResult> {

	private String tag = getClass().getSimpleName();

	private String mTkn;

	private String userId;

	@Override
	protected String[] getParamsNames() {
		return new String[] {
				"client_id", 
				"client_secret",
				ApiParam.Key.username, 
				ApiParam.Key.email, 
				ApiParam.Key.currentPassword, 
				ApiParam.Key.password,
				ApiParam.Key.passwordConfirmation, 
				"first_name", 
				"last_name", 
				"company",
				"address1", 
				"address2", 
				"postal_code", 
				"zip_code", 
				"phone", 
				ApiParam.Key.timeZone, 
				ApiParam.Key.referred_by, 
				ApiParam.Key.referralDetails,
				ApiParam.Key.marketingOptOut, 
				ApiParam.Key.acceptTermsOfService,
				"facebook_id", 
				"facebook_email", 
				"facebook_access_token",
				"google_id", 
				"google_access_token", 
				"google_email" };
	}

	@Override
	protected String getAction() {
		// With token abc and user id 7, the path is users/7?oauth_token=abc. This concatenation
		// does not URL-encode either value.
		return "users/" + this.userId + "?oauth_token=" + this.mTkn;
	}

	public UpdateUserAction(Context context, String tkn, String userId,
			ApiParam... apiParams) {
		super(context, MeResult.class, apiParams);
		this.mTkn = tkn;
		this.userId = userId;
		setHttpMethod(HttpMethod.PUT);
	}
}
