/*
 * Profile screen made of navigation buttons. onCreateView routes every button click to onClick,
 * and onClick calls the matching navigation helper inherited from BaseFragment. The overrides that
 * follow supply the action bar settings, with a right-hand button labelled Logout, and an
 * analytics screen name. onActivityCreated fills a help text whose embedded link can be tapped.
 * Clicks on ids not handled here fall through to the base class.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;

/**
 * Class for show information to user profile
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {
	
	public static ProfileFragment newInstance() {
		return new ProfileFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fgmt_profile, container, false);
		rootView.findViewById(R.id.profileBtnChangeEmail).setOnClickListener(this);
		rootView.findViewById(R.id.addressBtnAdd).setOnClickListener(this);
		rootView.findViewById(R.id.profileBtnEditName).setOnClickListener(this);
		rootView.findViewById(R.id.profileBtnManageAddresses).setOnClickListener(this);
		rootView.findViewById(R.id.profileBtnManageCreditCards).setOnClickListener(this);
		rootView.findViewById(R.id.profileBtnDeleteAccount).setOnClickListener(this);
		return rootView;
	}
	
	
	/**
	 * These overrides give BaseFragment the action bar title, the right-button text and the
	 * analytics name for this screen.
	 */
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	
	@Override
	protected String getActionBarTitle() {
		return "Profile";
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Logout";
	}
	
	@Override
	protected String getAnalyticsName() {
		return "Profile Screen";
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getView is non-null here because onCreateView has already returned the inflated root.
		TextView moreInfoTV = (TextView) getView().findViewById(R.id.profileMoreInfo);
		moreInfoTV.setText(Html.fromHtml("For more account managment tools and features, please login to <a href=\"http://www.foodorder.example\"><b>foodorder.example</b></a>"));
		// Without LinkMovementMethod the anchor from Html.fromHtml would be styled but not
		// clickable.
		moreInfoTV.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.profileBtnChangeEmail) {
			goToChangeEmail();
		} else if (id == R.id.addressBtnAdd) {
			goToChangePassword();
		} else if (id == R.id.profileBtnEditName) {
			goToEditName();
		} else if (id == R.id.profileBtnManageAddresses) {
			goToAddresses(1);
		} else if (id == R.id.profileBtnManageCreditCards) {
			goToCreditCards(1);
		} else if (id == R.id.profileBtnDeleteAccount) {
			goToDeleteAccount();
		} else if (id == R.id.actionbar_right_btn) {
			doLogout();
		} else {
			// Ids not listed here, such as other action bar buttons, are left to BaseFragment.
			super.onClick(v);
		}
	}
}
