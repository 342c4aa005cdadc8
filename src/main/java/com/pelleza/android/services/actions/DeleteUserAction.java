package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

/**
 * The Class DeleteUserAction.
 */
public class DeleteUserAction extends ApiServiceAction<ApiResponse> {

	private String tag = getClass().getSimpleName();
	private String mTkn;
	private String userId;

	/**
	 * Instantiates a new delete user action.
	 * 
	 * @param context
	 *            the context
	 * @param oauth_token
	 *            the oauth_token
	 * @param uid
	 *            the uid
	 * @param params
	 *            the params
	 */
	public DeleteUserAction(Context context, String oauth_token, String uid,
			ApiParam... params) {
		super(context, ApiResponse.class, params);
		this.mTkn = oauth_token;
		this.userId = uid;
		// DELETE is fixed here, so this action never sends any other method.
		this.setHttpMethod(HttpMethod.DELETE);
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.services.ApiServiceAction#getAction()
	 */
	@Override
	protected String getAction() {
		// The user id and token both go into the path. Example: id "12" gives
		// "users/12?oauth_token=<token>".
		return "users/" + this.userId + "?oauth_token=" + this.mTkn;
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.services.ApiServiceAction#getParamsNames()
	 */
	@Override
	protected String[] getParamsNames() {
		// No parameter names are listed; everything the request needs is already in the path.
		return new String[] {};
	}
}
