/*
 * Shows a sign-up form, sends the registration to the server and, for an already-activated
 * account, logs the user in and loads their profile. When a Facebook session or a Google account
 * is present, the form is pre-filled from it and its token, id and email are sent with the
 * registration and login requests. After a successful register call, requests run one after
 * another, each started from the success callback of the one before: login, then the VCS lookup,
 * then the profile request. One progress dialog is passed down this chain and cancelled on failure
 * or once the profile is stored. The profile and access token are stored through SessionStore, and
 * carts saved as guest are moved to the new user.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.model.GoogleAccountSignIn;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.LoginAction;
import com.pelleza.android.services.actions.MeAction;
import com.pelleza.android.services.actions.RegisterAction;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the register button, the action bar's right button and the terms link, and
 * passes any other click id to the base class.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so every instance shares these two. onCreateView replaces them each time it runs,
	 * and doRegister reads mFacebook without a null check, so the view must be created before a
	 * registration starts.
	 */
	private static FacebookAccountSignIn mFacebook;
	private static GoogleAccountSignIn mGoogle;

	/**
	 * The default leaves removeOnLoginSuccesfull false, so after login the fragment is removed as
	 * a child and the profile screen opens.
	 */
	public static RegisterFragment newInstance(){
		RegisterFragment fragment = new RegisterFragment();
		fragment.setRemoveOnLoginSuccesfull(false);
		return fragment;
	}
	/**
	 * Passing true makes a successful login end with a back press instead of opening the profile.
	 */
	public static RegisterFragment newInstance(boolean removeOnLoginSuccesfull){
		RegisterFragment fragment = new RegisterFragment();
		fragment.setRemoveOnLoginSuccesfull(removeOnLoginSuccesfull);
		return fragment;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "Register";
	}
	@Override
	protected String getActionBarRightBtnText() {
		return "Register";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The terms text is a string resource rendered from HTML, and that view is also registered
		// as a click target that opens the terms page.
		View v = inflater.inflate(R.layout.fgmt_register, container, false);
		v.findViewById(R.id.registerBtnRegister).setOnClickListener(this);
		v.findViewById(R.id.registerTermsOfService).setOnClickListener(this);
		((TextView) v.findViewById(R.id.registerTermsOfService)).setText(Html.fromHtml(getString(R.string.register_terms_of_service)));

		mFacebook = FacebookAccountSignIn.newInstance(getActivity());
		mGoogle = GoogleAccountSignIn.newInstance(getActivity());

		// Facebook data wins when both are present. Google data is used only when the Facebook
		// session has no access token.
		if (mFacebook.getUserAccessToken() != null) {
			setDataFacebook(v);
		} else {
			setGoogleData(v);
		}

		return v;
	}

	/**
	 * Each field is set only when Facebook returns a non-null value, so missing values keep what
	 * the layout already holds.
	 */
	private void setDataFacebook(View v) {
		if (mFacebook.getUserAccessToken() != null){
			//setting email
			EditText mEmail = (EditText) v.findViewById(R.id.registerEmail);
			String email = mFacebook.retrieveData("email");
			if (email != null)
				mEmail.setText(email);

			//setting first name
			EditText mFirstName = (EditText) v.findViewById(R.id.registerFirstName);
			String first_name = mFacebook.retrieveData("first_name");
			if (first_name != null)
				mFirstName.setText(first_name);

			//setting last name
			EditText mLastName = (EditText) v.findViewById(R.id.registerLastName);
			String last_name = mFacebook.retrieveData("last_name");
			if (last_name != null)
				mLastName.setText(last_name);
		}
	}

	private void setGoogleData(View v) {
		// The last signed-in Google account can be null, and then no field is touched.
		GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getActivity());

		if (mGoogle != null && acct != null){
			//setting email
			EditText mEmail = (EditText) v.findViewById(R.id.registerEmail);
			if (acct.getEmail() != null)
				mEmail.setText(acct.getEmail());

			//setting first name
			EditText mFirstName = (EditText) v.findViewById(R.id.registerFirstName);
			if (acct.getGivenName() != null)
				mFirstName.setText(acct.getGivenName());

			//setting last name
			EditText mLastName = (EditText) v.findViewById(R.id.registerLastName);
			if (acct.getFamilyName() != null)
				mLastName.setText(acct.getFamilyName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The register button and the action bar's right button both run the same validation and
	 * registration.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.registerBtnRegister) {
			//do actions for register button
			validateFieldsAndRegister();
		} else if (id == R.id.actionbar_right_btn) {
			//do actions for right button from action bar
			validateFieldsAndRegister();
		} else if (id == R.id.registerTermsOfService) {
			String url = "http://www.restaurant-delivery.example/terms";
			AppUtils.openUrl(getActivity(), url);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * validate the input fields and eventually
	 * do the registration
	 */
	private void validateFieldsAndRegister() {

		//validate username
		EditText mUsername = (EditText) getView().findViewById(R.id.registerUsername);
		// Each result is folded in with &=, which always evaluates its right side, so every field
		// is validated and can show its own message even after an earlier one fails.
		boolean validFields = validateField(mUsername, "Please enter a valid username");
		String username = mUsername.getText().toString();

		//validate email
		EditText mEmail = (EditText) getView().findViewById(R.id.registerEmail);
		validFields &= validateField(mEmail,  "Please enter a valid email address");
		String email = mEmail.getText().toString();

		//validate password
		EditText mPassword = (EditText) getView().findViewById(R.id.registerPassword);
		validFields &= validateField(mPassword, "Your password must be at least 4 characters long");
		String password= mPassword.getText().toString();

		//validate name
		EditText mFirstName = (EditText) getView().findViewById(R.id.registerFirstName);
		validFields &= validateField(mFirstName,"Please enter your first name");
		String first_name = mFirstName.getText().toString();

		EditText mLastName = (EditText) getView().findViewById(R.id.registerLastName);
		validFields &= validateField(mLastName,"Please enter your last name");
		String last_name = mLastName.getText().toString();

		//not mandatory but I register it
		EditText mCompany =(EditText) getView().findViewById(R.id.registerCompany);
		// Company is read but not validated, so an empty value is still sent.
		String company = mCompany.getText().toString();

		//validate address
		EditText mAddress = (EditText) getView().findViewById(R.id.registerAddress);
		validFields &= validateField(mAddress, "Please enter your address");
		String address = mAddress.getText().toString();
		//validate postal code
		EditText mZip = (EditText) getView().findViewById(R.id.registerZipCode);
		validFields &= validateField(mZip,"Please enter your postal code");
		String zip_code = mZip.getText().toString();
		//validate contact phone
		EditText mPhone = (EditText) getView().findViewById(R.id.registerPhone);
		// The phone result is kept apart from validFields but must also be true at the check below
		// before anything is sent.
		boolean validatePhone = validateField(mPhone,"Please enter your phone number");
		String phone = mPhone.getText().toString();

		// Referral text and the terms checkbox are optional. The checkbox does not block
		// registration, and its state is sent as 1 or 0.
		String referralDetails = ((EditText) getView().findViewById(R.id.registerReferral)).getText().toString();

		CheckBox termsCheck = (CheckBox) getView().findViewById(R.id.checkBox1);

		if (validFields && validatePhone){
			// The keyboard is closed only when every check passed. On failure nothing is sent and
			// the form stays as entered.
			dismissKeyboard(mPhone);
			//do the register action
			doRegister(username, email, password, first_name, last_name, company, address, zip_code, phone, referralDetails, termsCheck.isChecked());
		}
	}

	/**
	 * the action to do the register
	 */
	private void doRegister(final String username,final String email,final String password, final String first_name,
			final String last_name, final String company, final String address, final String zip_code, final String phone, String referralDetails, boolean terms) {

		// This dialog is shown here and handed to the login and profile steps, so it stays up
		// across the whole chain until a failure or a stored profile cancels it.
		final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		final ServiceTask task = new ServiceTask(getActivity(), dialog, new RegisterAction(getActivity()));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void success(Context context, Result result) {
				// A successful register call returns the user record, including the access token
				// and the activation flag.
				final MeResult me = (MeResult)result;

				// Without a token no login can follow, so the user is told and the screen is
				// popped.
				if (me.getAccess_token() == null){
					showToast(context, "No auth token found", Toast.LENGTH_SHORT);
					getHomeActivity().onBackPressed();
					return;
				}

				//do the login
				if (me.isActivated()){
					Log.d(tag, "Got the user response: " + me.toString());
					// Store the access token and sign in
					Log.d(tag, "Saving access token to preference value");
					// The token is saved before login because doGetUserInfo later reads the same
					// accessToken preference for its request.
					SessionStore.savePreferenceValue(getActivity(), "accessToken", me.getAccess_token());
					doSignInSocialAccount(username, password, dialog);
				}
				else{
					//show info and wait for an activation email
					showMessageDialog(context,
							"Excellent",
							"You are almost done. To complete your registration, you need to confirm your e-mail address.");
					// For an account that is not activated, no login is tried: a message asks for
					// e-mail confirmation and the screen is popped.
					getHomeActivity().onBackPressed();
				}

			}
			@Override
			public void fail(Context context, Throwable e) {
				// Cancels the dialog before onFail, so a failed request does not leave the
				// progress dialog on screen.
				dialog.cancel();
				onFail(context, e);
			}
		});

		// Client credentials go first in every request built below.
		ApiParam clientId 	= ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
		ApiParam clientSecret= ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");

		//user credentials
		ApiParam usernameName = ApiParam.makeParam(ApiParam.Key.username,username);
		ApiParam userEmail = ApiParam.makeParam(ApiParam.Key.email,email);
		ApiParam userPassword = ApiParam.makeParam(ApiParam.Key.password,password);

		//user details
		ApiParam first_nameName = ApiParam.makeParam("first_name", first_name);
		ApiParam last_nameName = ApiParam.makeParam("last_name",last_name);
		ApiParam companyName = ApiParam.makeParam("company", company);

		//billing details
		ApiParam address1 = ApiParam.makeParam("address1",address);
		// The postal code is sent twice, under postal_code and zip_code. Both params are included
		// in each execute call.
		ApiParam billingName = ApiParam.makeParam("postal_code",zip_code);
		ApiParam postalName = ApiParam.makeParam("zip_code",zip_code);
		ApiParam contactPhone = ApiParam.makeParam("phone",phone);

		//referral details
		ApiParam referral = ApiParam.makeParam(ApiParam.Key.referralDetails, referralDetails);

		// Read here and again in getGoogleParams. Either read can be null when no Google account
		// is signed in.
		GoogleSignInAccount googleAcct = GoogleSignIn.getLastSignedInAccount(getActivity());

		// check if a user is logged in with facebook
		ApiParam facebookToken = null;
		ApiParam facebookId = null;
		ApiParam facebookEmail = null;

		// check if a user is logged in with Google
		ApiParam googleToken = null;
		ApiParam googleId = null;
		ApiParam googleEmail = null;

		// Facebook is chosen when its token and id are both non-null. Otherwise Google is used if
		// an account exists, and at most one set of social params is filled.
		if (mFacebook.getUserAccessToken() != null && mFacebook.getUserFacebookId() != null){
			facebookToken = ApiParam.makeParam("facebook_access_token", mFacebook.getUserAccessToken());
			facebookId = ApiParam.makeParam("facebook_id", mFacebook.getUserFacebookId());
			facebookEmail = ApiParam.makeParam("facebook_email", mFacebook.retrieveData("email"));
		} else if (mGoogle != null && googleAcct != null){
			googleToken = ApiParam.makeParam("google_access_token", googleAcct.getIdToken());
			googleId = ApiParam.makeParam("google_id", googleAcct.getId());
			googleEmail = ApiParam.makeParam("google_email", googleAcct.getEmail());
		}

		// Converts the checkbox into the integer form sent to the server: checked gives 1,
		// unchecked gives 0.
		ApiParam acceptTermsServiceName = ApiParam.makeParam(ApiParam.Key.acceptTermsOfService,terms? 1 : 0);

		dialog.show();

		// Each branch needs all three social params to be non-null. If any is missing, the plain
		// form fields are sent without social data.
		if (facebookToken != null && facebookId != null && facebookEmail != null){
			task.execute(clientId,clientSecret,usernameName,userEmail,userPassword,
					first_nameName,last_nameName,companyName,address1,billingName,contactPhone,acceptTermsServiceName,postalName, referral,
					facebookId, facebookToken, facebookEmail);
		} else if (googleToken != null && googleId != null && googleEmail != null){
			task.execute(clientId,clientSecret,usernameName,userEmail,userPassword,
					first_nameName,last_nameName,companyName,address1,billingName,contactPhone,acceptTermsServiceName,postalName, referral,
					googleId, googleToken, googleEmail);
		} else {
			task.execute(clientId,clientSecret,usernameName,userEmail,userPassword,
					first_nameName,last_nameName,companyName,address1,billingName,contactPhone,acceptTermsServiceName,postalName, referral );
		}
	}

	/**
	 * Logs in with the username and password just registered, adding Facebook or Google params
	 * when enough are available, then starts the auto-login chain. The task gets a null dialog,
	 * and the shared dialog is shown and cancelled by hand.
	 */
	private void doSignInSocialAccount(String username, String password, final WaiterProgressDialog dialog) {

		ServiceTask task = new ServiceTask(getActivity(), null, new LoginAction(getActivity(), username, password));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable e) {
				dialog.cancel();
				showToast(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void success(Context context, Result result) {
				// Do a request for getVcs and then do profile request
				doAutoLogin(dialog);

			}
		});

		ApiParam[] params = getFacebookParams();

		// Google params are asked for only when Facebook produced none. A partial Facebook set
		// still blocks the Google lookup.
		if (params == null || params.length <= 0) {
			params = getGoogleParams();
		}

		dialog.show();
		// Fewer than three params means a plain login. For example, a Facebook token and id with
		// no email give 2 params, so execute() runs with no social params and Google is never
		// tried.
		if (params != null && params.length >= 3) {
			task.execute(params);
		} else {
			task.execute();
		}
	}

	/**
	 * Adds each Facebook value that is non-null, so the array holds 0 to 3 entries. An empty
	 * result becomes null.
	 */
	private ApiParam[] getFacebookParams() {

		List<ApiParam> result = new ArrayList<>();

		if (mFacebook != null) {
			if (mFacebook.getUserAccessToken() != null) {
				result.add(ApiParam.makeParam("facebook_access_token", mFacebook.getUserAccessToken()));
			}
			if (mFacebook.getUserFacebookId()!= null) {
				result.add(ApiParam.makeParam("facebook_id", mFacebook.getUserFacebookId()));
			}
			if (mFacebook.retrieveData("email") != null) {
				result.add(ApiParam.makeParam("facebook_email", mFacebook.retrieveData("email")));
			}
		}

		// An empty list becomes null rather than a zero-length array.
		ApiParam[] params = result.toArray(new ApiParam[result.size()]);

		if (params.length < 1) {
			params = null;
		}

		return params;
	}

	/**
	 * Adds all three Google values together when an account exists, so the result is either 3
	 * params or null.
	 */
	private ApiParam[] getGoogleParams() {

		List<ApiParam> result = new ArrayList<>();

		GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getActivity());

		if (mGoogle != null && acct != null) {
			result.add(ApiParam.makeParam("google_access_token", acct.getIdToken()));
			result.add(ApiParam.makeParam("google_email", acct.getEmail()));
			result.add(ApiParam.makeParam("google_id", acct.getId()));
		}
		ApiParam[] params = result.toArray(new ApiParam[result.size()]);

		if (params.length < 1) {
			params = null;
		}

		return params;
	}

	/**
	 * Runs after a successful login: fetches VCS instances, records whether any exist, then
	 * requests the user profile.
	 */
	public void doAutoLogin(final WaiterProgressDialog dialog) {

		/* Issue the getVcs request */
		doGetVcs(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable e) {
				try {
					// Failures while cancelling are caught and only logged, so onFail below always
					// runs.
					dialog.cancel();
				} catch (Exception ex) {
					Log.w(tag, ex.getMessage());
				}
				onFail(context, e);
			}

			@Override
			public void success(Context context, Result result) {
				VcsInstanceResponse vcsResponse = (VcsInstanceResponse)result;
				Log.i(tag, "Got the user response: " + vcsResponse.toString());
				// A null or empty result list sets vcs_enabled to false. Only a non-empty list is
				// also handed to the home activity.
				if (vcsResponse.results != null && vcsResponse.results.size() > 0) {
					SessionStore.setBoolPreferenceValue(getActivity(), "vcs_enabled", true);
					getHomeActivity().setVcsInstances(vcsResponse);
				} else {
					SessionStore.setBoolPreferenceValue(getActivity(), "vcs_enabled", false);
				}

				/* Now issue the getUser request */
				doGetUserInfo(dialog);

			}
		}, true, true);


	}

	/**
	 * Last step of the chain: fetches the profile with the stored access token, saves it to
	 * preferences, moves guest carts and leaves the screen.
	 */
	private void doGetUserInfo(final WaiterProgressDialog dialog) {
		// This is the token saved in the register success callback. Changing that key there would
		// break this request.
		String accessToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		ServiceTask task = new ServiceTask(getActivity(), null, new MeAction(getActivity(), accessToken));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable e) {
				try {
					dialog.cancel();
				} catch (Exception ex) {
					Log.w(tag, ex.getMessage());
				}
				onFail(getActivity(), e);
			}

			@Override
			public void success(Context context, Result result) {
				final MeResult me = (MeResult)result;
				Log.i(tag, "Got the user response: " + me.toString());
				//here store the user details
				try {
					// The dialog is closed before the stores and navigation below. An error while
					// closing is only logged.
					dialog.cancel();
				} catch (Exception ex) {
					Log.w(tag, ex.getMessage());
				}

				// Numeric ids are saved as strings, and the balances are narrowed from their
				// getter type to float for storage.
				SessionStore.savePreferenceValue(getActivity(), "userId", String.valueOf(me.getUserId()));

				SessionStore.savePreferenceValue(getActivity(), "id", String.valueOf(me.getId()));

				SessionStore.savePreferenceValue(getActivity(), "firstName", me.getFirstName());
				SessionStore.savePreferenceValue(getActivity(), "lastName", me.getLastName());
				SessionStore.savePreferenceValue(getActivity(), "username", me.getUsername());
				SessionStore.savePreferenceValue(getActivity(), "email", me.getEmail());
				SessionStore.savePreferenceValue(getActivity(), "userPhone", me.getPhone());
				SessionStore.setIntPreferenceValue(getActivity(), "order_count_api", me.getOrder_count());


				Log.i(tag, "The waiterbucks balance is " + me.getWaiterbucks_balance());
				SessionStore.setFloatPreferenceValue(getActivity(), "waiterbucksBalance", (float)me.getWaiterbucks_balance());
				SessionStore.setFloatPreferenceValue(getActivity(), "waiterpoints", (float)me.getWaiterpoints_balance());

				try {
					// load saved carts for guest and add them to the new user should any exist
					List<Long> savedCarts = SessionStore.readList(context, "savedCarts", "guest");
					List<Long> restoIds = SessionStore.readList(context, "savedCartsRestoIds", "guest");
					// Cart ids and restaurant ids are read as parallel lists and paired by index.
					// Each cart is removed from the guest entry and added under the user id from
					// AppUtils.getUserId, which is called after userId is saved above.
					for (int i = 0; i < savedCarts.size(); i++) {
						Long oId = savedCarts.get(i);
						Long restoId = restoIds.get(i);
						SessionStore.removeSavedCart(getActivity(), oId, "guest");
						SessionStore.addSavedCart(getActivity(), oId, restoId, AppUtils.getUserId(getActivity()));
					}

				} catch (Exception ex) {
					// A failure in reading or moving carts is caught and printed, so the
					// navigation below still runs.
					ex.printStackTrace();
				}

				//to remove the registration fragment
				if (isRemoveOnLoginSuccesfull()) {
					// Pops the screen when the flag is set. Otherwise the fragment is removed as a
					// child using its tag, and the profile screen opens.
					getHomeActivity().onBackPressed();
				} else {
					getHomeActivity().deleteChildFragment(tag, 1);
					//this will go to a profile fragment
					goToProfile();
				}
			}
		});
		dialog.show();
		task.execute();
	}

	private boolean removeOnLoginSuccesfull;
	/**
	 * Holds the class's simple name. It is the log tag and is also the key passed to
	 * deleteChildFragment.
	 */
	private String tag = getClass().getSimpleName();

	public void setRemoveOnLoginSuccesfull(boolean removeOnLoginSuccesfull) {
		this.removeOnLoginSuccesfull = removeOnLoginSuccesfull;
	}

	public boolean isRemoveOnLoginSuccesfull() {
		return removeOnLoginSuccesfull;
	}
}
