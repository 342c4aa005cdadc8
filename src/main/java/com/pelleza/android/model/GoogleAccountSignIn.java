package com.pelleza.android.model;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Wraps a Google Sign-In client that requests the ID, email and basic profile.
 */
public class GoogleAccountSignIn
{
	protected String tag = this.getClass().getSimpleName();

	private static GoogleAccountSignIn mInstance;
	private GoogleSignInClient mGoogleSignInClient;
	private Activity mActivity;
	
	public GoogleAccountSignIn(Activity activity)
	{
		mActivity = activity;
		
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestProfile().requestEmail().build();
				
		// Build a GoogleSignInClient with the options specified by gso.
	    mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
	}
		
	/**
	 * Only the first caller's activity is used. Later calls return the same instance, which keeps
	 * that activity.
	 */
	public static GoogleAccountSignIn newInstance(Activity  mCurrentActivity){
		if (mInstance==null){
			mInstance = new GoogleAccountSignIn(mCurrentActivity);
		}
		return mInstance;
	}


	/**
	 * signOut returns a Task that is not awaited here, so sign-out completes asynchronously.
	 */
	public void signOut() {
		if(null != mGoogleSignInClient) {
		    mGoogleSignInClient.signOut();
		}
		
	}
}
