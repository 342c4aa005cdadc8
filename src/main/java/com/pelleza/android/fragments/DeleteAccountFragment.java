/*
 * Shows a delete-account screen with one button that sends a delete-user request for the signed-in
 * user. On tap it reads the access token and user id from session preferences and runs a
 * DeleteUserAction through a ServiceTask that shows a progress dialog while it works. On success
 * it shows a toast and calls doLogout. On failure it shows an alert dialog and leaves the session
 * as it is. Clicks on any other view go to the base fragment.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.services.actions.DeleteUserAction;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

public class DeleteAccountFragment extends BaseFragment implements OnClickListener {

	/**
	 * Set to the runtime class's simple name in the constructor and used only as the log tag.
	 */
	private String tag;

	public static DeleteAccountFragment newInstance() {
		return new DeleteAccountFragment();
	}

	public DeleteAccountFragment() {
		tag = getClass().getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_delete_account, container,
				false);
		// The fragment is the button's listener, so taps arrive in onClick and are told apart by
		// view id.
		view.findViewById(R.id.deleteButton).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// The fragment's onClick also receives clicks for views it does not own, so only the
		// delete button starts the request.
		if (v.getId() == R.id.deleteButton) {
			final String accessToken = SessionStore.getPreferenceValue(
					getActivity(), "accessToken");
			final String userId = SessionStore.getPreferenceValue(
					getActivity(), "userId");
			Log.i(tag, "Deleting user");
			WaiterProgressDialog dialog = new WaiterProgressDialog(
					getActivity(), R.style.CustomDialogTheme);
			// The task bundles the activity, the dialog and the action; nothing is sent until
			// execute is called below.
			ServiceTask task = new ServiceTask(getActivity(), dialog,
					new DeleteUserAction(getActivity(), accessToken, String.valueOf(userId)));
			task.setCallback(new TaskCallback<Result>() {
				@Override
				public void fail(Context ctx, Throwable t) {
					AppUtils.showAlertDialog("Error",
							"Failed to delete your account. Please contact waiter support.", getActivity());
				}

				@Override
				public void success(Context ctx, Result result) {
					Toast.makeText(ctx,
									"Successfully deleted your account", Toast.LENGTH_SHORT)
							.show();
					// Logging out only in the success branch keeps the stored session when the
					// server did not confirm the deletion.
					doLogout();
				}
			});
			task.execute();
		} else {
			// Any other id is handed to BaseFragment's handler.
			super.onClick(v);
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "Delete Account";
	}
}
