/*
 * Lets the user change their account email, starting from the value stored in session preferences
 * under "email". The action bar Save button validates the field and sends an UpdateUserAction with
 * the stored token and user id. When Facebook or Google sign-in data is present, the matching id,
 * token and email go with the request, Facebook taking precedence. On success the new email is
 * saved to preferences and the screen goes back.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import com.pelleza.android.services.actions.UpdateUserAction;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

public class ChangeEmailFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Holds the email field despite its name.
	 */
	private EditText firstNameEt;
	private String tag = getClass().getSimpleName();
	
	public static ChangeEmailFragment newInstance() {
		return new ChangeEmailFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_change_email, container, false);
		
		// Prefilled from the stored session email.
		firstNameEt = (EditText) view.findViewById(R.id.forgotPassEmail);
		String email = SessionStore.getPreferenceValue(getActivity(), "email");
		firstNameEt.setText(email);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Only the action bar button saves; other clicks go to the base class.
		if (v.getId() == R.id.actionbar_right_btn) {
			dismissKeyboard(v);
			boolean valid = validateField(firstNameEt, "Please insert your email address");
			// The text is read even when invalid, but only a valid value is sent.
			final String newEmail = firstNameEt.getText().toString();
			if(valid){
				doUpateName(newEmail);
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Builds and runs the update request; the callback saves newEmail only after the server
	 * reports success.
	 */
	private void doUpateName(final String newEmail) {
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(
				getActivity(), R.style.CustomDialogTheme);
		progressDialog.setMessage("Loading");

		String token = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		String userId = SessionStore.getPreferenceValue(getActivity(), "userId");

		ServiceTask task = new ServiceTask( getActivity(), progressDialog,
				new UpdateUserAction(getActivity(), token,userId));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable error) {
				onFail(context, error);
			}

			@Override
			public void success(Context context, Result result) {
				// The cast relies on UpdateUserAction yielding a MeResult.
				MeResult meResult = (MeResult) result;
				showToast(context,"Your email address has been updated");
				// Preferences change only on success, so a failed call leaves the old email
				// stored.
				SessionStore.savePreferenceValue(getActivity(), "email", newEmail);
				
				getHomeActivity().onBackPressed();
			}
		});

		// The new email is always the first parameter.
		ApiParam param1 = ApiParam.makeParam(ApiParam.Key.email, newEmail);
		
		ApiParam param2 = null;
		ApiParam param3 = null;
		ApiParam param4 = null;
		
		FacebookAccountSignIn facebookAccount = FacebookAccountSignIn.newInstance(getActivity());
		GoogleAccountSignIn googleAccount = GoogleAccountSignIn.newInstance(getActivity());
	    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
		
		// Facebook data is used only when its token, its stored email and its id are all present,
		// and then the Google branch is skipped.
		if(facebookAccount.getUserAccessToken() != null
				&& facebookAccount.retrieveData("email") != null
				&& facebookAccount.getUserFacebookId() != null){
			 param2 = ApiParam.makeParam("facebook_id", facebookAccount.getUserFacebookId());
			 param3 = ApiParam.makeParam("facebook_access_token", facebookAccount.getUserAccessToken());
			 param4 = ApiParam.makeParam("facebook_email", facebookAccount.retrieveData("email") );
		}else if(googleAccount != null && account != null){
			param2 = ApiParam.makeParam("google_id", account.getId());
			param3 = ApiParam.makeParam("google_access_token", account.getIdToken());
			param4 = ApiParam.makeParam("google_email", account.getEmail());
		}
		// param3 is not checked because it is set whenever param2 is; either one parameter or all
		// four are sent, so a Google account with no email falls back to the email alone.
		if( param2 == null || param4 == null ){
			task.execute(param1);
		}else{
			task.execute(param1, param2, param3, param4);
		}
	}

	@Override
	protected String getActionBarTitle() {
		return "Change Email";
	}
	
	@Override
	protected String getActionBarRightBtnText() {
		return "Save";
	}
	
	@Override
	protected boolean hasActionBar() {
		return true;
	}

}
