/*
 * Lets the user change the first and last name on their account, prefilled from the "firstName"
 * and "lastName" session preferences. The action bar Save button validates both fields and sends
 * an UpdateUserAction with the stored token and user id. When Facebook or Google sign-in data
 * exists, its id, token and email go with the request, Facebook taking precedence. On success both
 * names are saved to preferences and the screen goes back.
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

public class ChangeNameFragment extends BaseFragment implements View.OnClickListener{
	
	private EditText firstNameEt;
	private EditText lastNameEt;
	private String tag = getClass().getSimpleName();
	
	public static ChangeNameFragment newInstance() {
		return new ChangeNameFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_change_name, container, false);
		
		// Both fields are prefilled from stored session values.
		firstNameEt = (EditText) view.findViewById(R.id.changeNameName);
		lastNameEt = (EditText) view.findViewById(R.id.changeNameLastName);
		String name = SessionStore.getPreferenceValue(getActivity(), "firstName");
		firstNameEt.setText(name);
		String lastName = SessionStore.getPreferenceValue(getActivity(), "lastName");
		lastNameEt.setText(lastName);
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
			// Each check runs on its own before the two results are combined, so the last-name
			// check happens even when the first name fails.
			boolean validFirst = validateField(firstNameEt, "Please insert your first name");
			final String name = firstNameEt.getText().toString();
			// The request is sent when both name checks pass.
			boolean valid = validateField(lastNameEt,"Please insert your last name");
			final String lastName = lastNameEt.getText().toString();
			if(validFirst && valid){
				doUpateName(name,lastName);
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Builds and runs the update request; the stored names change only inside the success
	 * callback.
	 */
	private void doUpateName( final String name, final String lastName) {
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
				showToast(context,"Your name was successfully changed");
				// Both names are saved together, and only after the server accepts them.
				SessionStore.savePreferenceValue(getActivity(), "firstName", name);
				SessionStore.savePreferenceValue(getActivity(), "lastName", lastName);
				getHomeActivity().onBackPressed();
			}
		});

		// Both names are always sent, as the first two parameters.
		ApiParam param1 = ApiParam.makeParam("first_name", name);
		ApiParam param2 = ApiParam.makeParam("last_name", lastName);
		
		ApiParam param3 = null;
		ApiParam param4 = null;
		ApiParam param5 = null;

		FacebookAccountSignIn facebookAccount = FacebookAccountSignIn.newInstance(getActivity());
		GoogleAccountSignIn googleAccount = GoogleAccountSignIn.newInstance(getActivity());
	    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
		
		// Facebook data is used only when its token, its id and its stored email are all present;
		// otherwise a Google account is tried.
		if(facebookAccount.getUserAccessToken() != null
				&& facebookAccount.getUserFacebookId() != null
				&& facebookAccount.retrieveData("email") != null){
			 param3 = ApiParam.makeParam("facebook_id", facebookAccount.getUserFacebookId());
			 param4 = ApiParam.makeParam("facebook_access_token", facebookAccount.getUserAccessToken());
			 param5 = ApiParam.makeParam("facebook_email", facebookAccount.retrieveData("email") );
		}else if(googleAccount != null && account != null){
			param3 = ApiParam.makeParam("google_id", account.getId());
			param4 = ApiParam.makeParam("google_access_token", account.getIdToken());
			param5 = ApiParam.makeParam("google_email", account.getEmail());
		}
		// Either two parameters or all five are sent; if any social value is missing, only the
		// names go out.
		if( param3 == null || param4 == null || param5 == null ) {
			task.execute(param1,param2);
		}else{
			task.execute(param1,param2, param3, param4, param5);
		}
	}

	@Override
	protected String getActionBarTitle() {
		return "Change Name";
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
