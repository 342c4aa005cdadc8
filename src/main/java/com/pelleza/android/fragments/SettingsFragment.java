/*
 * Shows the server address and the app's version name and code, and saves an edited address. All
 * three fields are filled once the activity exists, in onActivityCreated. Pressing the action
 * bar's right button, labelled Save, checks the address field with the base class's validator. If
 * the check passes, it stores the text under the "waiterApiUrl" preference key through
 * SessionStore and then leaves the screen through the home activity's back handling. Clicks on any
 * other view go to the base class.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;

public class SettingsFragment extends BaseFragment implements View.OnClickListener{
	
	private String tag = getClass().getSimpleName();

	public static SettingsFragment newInstance(){
		return new SettingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fgmt_settings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EditText vUrl = (EditText)getView().findViewById(R.id.settingsServerUrl);
		vUrl.setText(AppUtils.getServerDomain(getActivity()));
		
		//Version name
		TextView vEnv = (TextView)getView().findViewById(R.id.settingsVersionName);
		vEnv.setText(AppUtils.getAppVersionName(getActivity()));
		
		//Version code
		TextView vVers = (TextView)getView().findViewById(R.id.settingsVersionNumber);
		// The version code is an int, so String.valueOf turns it into text first; passing the int
		// itself to setText would make TextView treat it as a string resource id.
		vVers.setText(String.valueOf(AppUtils.getAppVersionCode(getActivity())));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.actionbar_right_btn){
			dismissKeyboard(v);
			EditText vServerUrl = (EditText)getView().findViewById(R.id.settingsServerUrl);
			// The text is read whether or not the check passed, but it is stored only when
			// validateField returns true; otherwise nothing is saved and the screen stays open.
			boolean passed = validateField(vServerUrl, "Please insert a valid server url");
			String serverUrl = vServerUrl.getText().toString();
			
			// The value is saved before onBackPressed, so it is already stored by the time the
			// fragment is left.
			if(passed){
				//Save the value on the shared prefs
				SessionStore.savePreferenceValue(getActivity(), "waiterApiUrl", serverUrl);
				//Go back
				getHomeActivity().onBackPressed();
			}
				
		}else super.onClick(v);
	}

	@Override
	protected String getActionBarTitle() {
		return "Settings";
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
