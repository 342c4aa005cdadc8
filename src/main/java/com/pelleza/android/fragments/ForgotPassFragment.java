/*
 * Handles the forgot-password screen. The Send button in the action bar validates the email field
 * and, if it is valid, sends a reset request through a ServiceTask with a progress dialog. When
 * the response carries a message, the fragment shows it as a toast and goes back. When there is no
 * message, it logs a warning and stays on screen. Failures go to the base fragment's onFail.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.ResetPasswordAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.widgets.WaiterProgressDialog;

public class ForgotPassFragment extends BaseFragment implements OnClickListener {

	private String tag;

	public static ForgotPassFragment newInstance() {
		return new ForgotPassFragment();
	}

	public ForgotPassFragment() {
		tag = getClass().getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fgmt_forgot_pass, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_right_btn) {
			// do request password
			dismissKeyboard(v);
			EditText edtExisting = (EditText) getView().findViewById(
					R.id.forgotPassEmail);
			boolean valid = validateField(edtExisting,
					"Please insert a valid email address");
			// The text is read even when validation fails, but it is used only in the valid
			// branch.
			String email = edtExisting.getText().toString();
			if (valid) {
				doRequestPass(email);
			}
		} else {
			super.onClick(v);
		}
	}

	private void doRequestPass(String email) {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		ServiceTask task = new ServiceTask(getActivity(), dialog,
				new ResetPasswordAction(getActivity()));

		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context ctx, Throwable t) {
				onFail(ctx, t);
			}

			@Override
			public void success(Context ctx, Result result) {
				// The cast relies on ResetPasswordAction producing an ApiResponse as its result.
				ApiResponse response = (ApiResponse) result;
				Log.i(tag, "Got the register response: " + response.toString());
				// go back to the previous screen once the message is shown
				if (response.getMessage() != null) {
					showToast(ctx, response.getMessage());
					getHomeActivity().onBackPressed();
				} else {
					// The screen stays open here, so the user can send again.
					Log.w(tag, "The message param was null");
				}
			}

		});
		// Three parameters go with the request: the client_id and client_secret pair, and the
		// email under ApiParam.Key.email.
		task.execute(
				ApiParam.makeParam("client_id",
						"YOUR_CLIENT_ID"),
				ApiParam.makeParam("client_secret",
						"YOUR_CLIENT_SECRET"),
				ApiParam.makeParam(ApiParam.Key.email, email));

	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "Forgot Password";
	}

	@Override
	protected String getActionBarRightBtnText() {
		// This label is on the action bar button that onClick handles as actionbar_right_btn.
		return "Send";
	}
}
