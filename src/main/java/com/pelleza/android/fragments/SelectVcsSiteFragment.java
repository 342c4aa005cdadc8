/*
 * Lists the sites from the instance response and, on a tap, gathers that site's instances to
 * choose the next screen: day selection when there is exactly one instance, the meal-period list
 * otherwise. When the response holds exactly one site, that site is opened at once without waiting
 * for a tap. The site list, the instances and the carts come from the arguments bundle that
 * newInstance fills, read back through base-class getters.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alteria.utils.ToastUtils;
import com.pelleza.android.R;
import com.pelleza.android.adapters.VcsSiteAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;

import java.util.ArrayList;

public class SelectVcsSiteFragment extends BaseFragment implements View.OnClickListener {

	private String tag = getClass().getSimpleName();

	/**
	 * Stays true for the life of this instance, so a later onActivityCreated on it does not open
	 * the single site again.
	 */
	private boolean autoProcess = false;
	private ListView menuList;

	private VcsSiteAdapter mAdapter;

	public SelectVcsSiteFragment() {
	}

	public static SelectVcsSiteFragment newInstance(int tab, VcsInstanceResponse vcsInstanceResponse, GetCartsResponse cartsResponse) {
		SelectVcsSiteFragment fragment = new SelectVcsSiteFragment();
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		args.putSerializable("vcsInstanceResponse", vcsInstanceResponse);
		args.putSerializable("cartsResponse", cartsResponse);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fgmt_select_vcs_site, container, false);

		menuList = (ListView) rootView.findViewById(R.id.menuListView);
		return rootView;
	}

	@Override
	protected String getActionBarTitle() {
		return "Select a Site";
	}
	
	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		VcsInstanceResponse vcsInstanceResponse = getVcsInstanceResponse();
		// A null or empty site list shows a toast and leaves the list unbound.
		initList(vcsInstanceResponse.updated.vcsSites);

		// A single site is opened right away, only once
		if (vcsInstanceResponse.updated.vcsSites != null && vcsInstanceResponse.updated.vcsSites.size() == 1 && !autoProcess) {
			processVcsSiteClick(vcsInstanceResponse.updated.vcsSites.get(0));
			autoProcess = true;
		}
	}
	
	@Override
	protected String getAnalyticsName() {
		return "VCS Screen";
	}
	
	/**
	 * Every click is passed on to the base class.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			super.onClick(v);
			break;
		}
	}

	private void initList(ArrayList<VcsSite> vcsSites) {

		if (vcsSites == null || vcsSites.size() == 0) {
			ToastUtils.showToast(getActivity(), "There aren't any items");
			return;
		}

		mAdapter = new VcsSiteAdapter(getActivity(), vcsSites);
		menuList.setAdapter(mAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

				VcsSite vcsSite = mAdapter.getItem(i);
				processVcsSiteClick(vcsSite);
			}
		});
	}
	
	/**
	 * Only exactly one instance goes straight to day selection; none, like several, leads to the
	 * meal-period screen.
	 */
	private void processVcsSiteClick(VcsSite vcsSite) {
		ArrayList<VcsInstance> vcsInstances = getVcsInstancesForVcsSite(getVcsInstanceResponse().updated.vcsInstances, vcsSite);

		if (vcsInstances.size() == 1) {
			goToSelectDay(0, vcsSite, vcsInstances.get(0), getVcsInstanceResponse(), getCartsResponse());
		} else {
			goToMealPeriod(0, vcsSite, vcsInstances, getVcsInstanceResponse(), getCartsResponse());
		}
	}
}
