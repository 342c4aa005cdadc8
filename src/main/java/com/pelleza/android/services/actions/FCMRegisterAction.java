package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

/**
 * The Class FCMRegisterAction.
 */
public class FCMRegisterAction extends ApiServiceAction<ApiResponse> {

	private String accessToken;
	private String uId;
	private String fcmToken;
	private String fcmAction;// "add" registers, anything else unregisters

	/**
	 * Instantiates a new fCM register action.
	 *
	 * @param context the context
	 * @param user_id the user_id
	 * @param accessToken
	 *            the access token
	 * @param fcmToken
	 *            the fcm token
	 * @param fcmAction
	 *            "add" to register, anything else to unregister.
	 * @param params
	 *            the params
	 */
	public FCMRegisterAction(Context context, String user_id,String accessToken, String fcmToken,String fcmAction,
			ApiParam... params) {
		super(context, ApiResponse.class, params);
		this.accessToken = accessToken;
		this.uId = user_id;
		this.fcmToken = fcmToken;
		this.fcmAction = fcmAction;
		
		// The comparison is case-sensitive, so "Add" unregisters. A null fcmAction throws here,
		// during construction.
		if (this.fcmAction.equals("add")){
			this.setHttpMethod(HttpMethod.POST);
		}else{
			this.setHttpMethod(HttpMethod.DELETE);
		}
	}


	@Override
	protected String getAction() {
		String action="add_push_device";
		// This must agree with the method chosen in the constructor: "add" pairs POST with
		// add_push_device, and anything else pairs DELETE with remove_push_device.
		if (!this.fcmAction.equals("add")){
			action="remove_push_device";
		}
		// Example: user "3", action "add" gives
		// "users/3/add_push_device?oauth_token=<token>&registration_id=<fcm token>&type=customer".
		// The values are appended as they are.
		return "users/"+this.uId+"/"+action+"?oauth_token="+this.accessToken+"&registration_id="+this.fcmToken+"&type=customer";
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.services.ApiServiceAction#getParamsNames()
	 */
	@Override
	protected String[] getParamsNames() {
		return new String[] {};
	}
}
