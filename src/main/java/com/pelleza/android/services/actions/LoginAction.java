/*
 * Prepares a POST to login.json whose reply is parsed as LoginResult, in one of two forms. With a
 * user and password, it adds a Basic Authorization header plus a Host header taken from
 * AppUtils.getBaseDomain. Without them, it adds no headers. The facebook and google id, token and
 * email names are the only parameter names it declares.
 */
package com.pelleza.android.services.actions;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.LoginResult;
import com.pelleza.android.utils.AppUtils;

public class LoginAction extends ApiServiceAction<LoginResult> {
	
	private static final String tag = "LoginAction";

	@Override
	protected String[] getParamsNames() {
		return new String[] { 
				"facebook_id",
				"facebook_access_token",
				"facebook_email",
				"google_id",
				"google_email",
				"google_access_token"
		};
	}

	@Override
	protected String getAction() {
		return "login.json?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=oauth://callback";
	}

	public LoginAction(Context context, String user, String password, ApiParam... apiParams) {
		super(context, LoginResult.class, apiParams);
		addCustomHeaders("Host", AppUtils.getBaseDomain(context));
		// The credentials are joined as user:password and turned into bytes with the platform
		// default charset. They are then Base64-encoded with NO_WRAP, so no line break lands
		// inside the header value. For user "a" and password "b", the value is "Basic YTpi". A
		// null user or password becomes the text "null" through string concatenation.
		String headerVal = "Basic ".concat(Base64.encodeToString((user+":"+password).getBytes(), Base64.NO_WRAP));
		// Only a fixed message is logged here; the header value itself is not written to the log.
		Log.i(tag, "Authorization header set");
		addCustomHeaders("Authorization", headerVal);
		setHttpMethod(HttpMethod.POST);
	}
	
	public LoginAction(Context context,  ApiParam... apiParams) {
		super(context, LoginResult.class, apiParams);
		Log.i(tag, "No header values");
		setHttpMethod(HttpMethod.POST);
	}
}
