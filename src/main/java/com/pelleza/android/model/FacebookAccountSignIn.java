package com.pelleza.android.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Wraps Facebook Login: the login button, the current access token and the user's profile
 * (id, email, first and last name), the Facebook twin of GoogleAccountSignIn.
 */
public class FacebookAccountSignIn
{
	protected String tag = this.getClass().getSimpleName();

	private static FacebookAccountSignIn mInstance;
	private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
	private JSONObject mUserData;
	private String mRawResponse;

	/**
	 * Told when the user's profile has arrived, or why it could not be had.
	 */
	public interface facebookInfo {
		void success();

		void fail(String message);
	}

	public FacebookAccountSignIn(Activity activity)
	{
	}

	/**
	 * Later calls return the same instance.
	 */
	public static FacebookAccountSignIn newInstance(Activity mCurrentActivity){
		if (mInstance==null){
			mInstance = new FacebookAccountSignIn(mCurrentActivity);
		}
		return mInstance;
	}

	public void setFacebookButton(LoginButton button, Fragment fragment, FacebookCallback<LoginResult> callback) {
		button.setPermissions(Arrays.asList("email"));
		button.setFragment(fragment);
		button.registerCallback(mCallbackManager, callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks Facebook for the user's profile, which retrieveData then reads.
	 */
	public void setCallbackFacebookInfo(final facebookInfo callback) {
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						if (user == null) {
							callback.fail(response.getError() != null ? response.getError().getErrorMessage() : null);
						} else {
							mUserData = user;
							mRawResponse = response.getRawResponse();
							callback.success();
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,email,first_name,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public String getRawResponse() {
		return mRawResponse;
	}

	/**
	 * The token of the logged-in Facebook user, or null.
	 */
	public String getUserAccessToken() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token != null ? token.getToken() : null;
	}

	public String getUserFacebookId() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token != null ? token.getUserId() : null;
	}

	/**
	 * A field of the user's profile, or null when it is not known.
	 */
	public String retrieveData(String key) {
		return mUserData != null && mUserData.has(key) ? mUserData.optString(key) : null;
	}

	public void signOut() {
		LoginManager.getInstance().logOut();
		mUserData = null;
	}
}
