package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;

/**
 * Shown in a tab when the server can't be reached; back returns to the page beneath.
 */
public class NoInternetFragment extends BaseFragment {

	public static NoInternetFragment newInstance() {
		return new NoInternetFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fgmt_no_internet, container, false);
	}
}
