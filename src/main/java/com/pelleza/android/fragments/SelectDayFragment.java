/*
 * Lists the days of the week for one meal instance at one site, shows its cutoff and delivery
 * time, and on a day tap opens the stores for that day's carts. newInstance packs the tab, site,
 * instance and both responses into the arguments bundle, and the rest of the class reads the site,
 * instance and carts through base-class getters. Taps on days already past the cutoff, or on days
 * with no cart for this site and instance, lead nowhere.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.adapters.DaysAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.GetStoreInventoryResult;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.CartResto;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectDayFragment extends BaseFragment implements View.OnClickListener {

	private String tag = getClass().getSimpleName();

	private ListView menuList;
	private View vSnackDisclaimer;

	private DaysAdapter mAdapter;

	private ArrayList<GetStoreInventoryResult> storeInventory;
	
	protected GetCartsResponse mCartResult;
	
	public SelectDayFragment() {
	}

	public static SelectDayFragment newInstance(int tab, VcsSite vcsSite, VcsInstance vcsInstance, VcsInstanceResponse vcsInstanceResponse, GetCartsResponse cartsResponse) {
		SelectDayFragment fragment = new SelectDayFragment();
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		args.putSerializable("vcsSite", vcsSite);
		args.putSerializable("vcsInstance", vcsInstance);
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

		View rootView = inflater.inflate(R.layout.fgmt_select_day_site, container, false);

		menuList = (ListView) rootView.findViewById(R.id.menuListView);
		vSnackDisclaimer = rootView.findViewById(R.id.daySelectionSnackText);
		return rootView;
	}

	@Override
	protected String getActionBarTitle() {
		// The action bar shows the meal name of the chosen instance.
		return getVcsInstance().meal_name;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initList();
		
		// The snack disclaimer shows only when the meal name is exactly "Snack", case included.
		if ("Snack".equals(getVcsInstance().meal_name)) {
			vSnackDisclaimer.setVisibility(View.VISIBLE);
		} else {
			vSnackDisclaimer.setVisibility(View.GONE);
		}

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
	
	private void initList() {

		// Taken once when the list is built, so later taps compare against this moment, not the
		// time of the tap.
		final Calendar today = Calendar.getInstance();

		final Calendar[] days = AppUtils.getDaysOfTheWeek();
		
		ArrayList<Calendar> daysArrayList = new ArrayList<Calendar>();
		
		for (Calendar day : days) {
			String dayName = DaysAdapter.sdf.format(day.getTime());
			daysArrayList.add(day);
		}

		TextView dayDesc = (TextView) getView().findViewById(R.id.menuSectionDesc);
		
		// A delivery range, when present, is shown in place of the single delivery time, as in
		// "<cutoff> Cutoff for a <range> Delivery".
		if (getVcsInstance().getRangeDelivery() != null)
			dayDesc.setText(getVcsInstance().getCutoffTime() + " Cutoff for a " + getVcsInstance().getRangeDelivery() + " Delivery");
		else
			dayDesc.setText(getVcsInstance().getCutoffTime() + " Cutoff for a " + getVcsInstance().getDeliveryTime() + " Delivery");
		
		mAdapter = new DaysAdapter(getActivity(), daysArrayList, getCartsResponse(), getVcsSite(), getVcsInstance());
		menuList.setAdapter(mAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Both lists are null when there is no carts response or it has no update.
				ArrayList<Restaurant> restaurants = getCartsResponse() != null && getCartsResponse().updated != null ? getCartsResponse().updated.services : null;

				Calendar selectedDay = mAdapter.getItem(position);
				
				ArrayList<Cart> carts = getCartsResponse() != null && getCartsResponse().updated != null ? getCartsResponse().updated.carts : null;
				
				// Once the cutoff has passed, days up to and including today by year and day-of-year
				// do nothing when tapped.
				if (AppUtils.isOnOrBeforeDay(selectedDay, today) && mAdapter.isCutedOff())
					return;

				// Only days that already have a cart for this site and instance open the store
				// list, built from that day's carts and the response's restaurants.
				if (AppUtils.cartForDayExists(selectedDay, getVcsSite(), getVcsInstance(), carts)) {
					if (carts != null && carts.size() > 0) {
						ArrayList<CartResto> restos = findRestos(selectedDay, getVcsInstance().id, carts, getCartsResponse().updated.services);
						// days[position] names the same day as the tapped item because the adapter
						// list was copied from days in the same order.
						goToVcsStores(0, getVcsSite(), getVcsInstance(), restos, days[position]);
					} else {
						Log.w(tag, "The get vcs carts returned empty");
					}
					
				}
			}
		});
	}

	/**
	 * Joins store ids with a comma after each one: ids 3 and 7 give "3,7,", and an empty list
	 * gives an empty string.
	 */
	private String getStoreIds(ArrayList<Restaurant> list) {
		String storeIds = "";
		for (Restaurant restaurant : list) {
			storeIds += restaurant.store_id + ",";
		}
		Log.d(tag, "Store ids: " + storeIds);
		return storeIds;
	}

}
