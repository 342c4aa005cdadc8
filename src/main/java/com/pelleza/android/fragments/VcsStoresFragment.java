/*
 * Shows the restaurants of one VcsInstance as a list built from the restaurant and cart pairs
 * passed in the arguments, and opens a restaurant's ordering page when one is tapped.
 * onActivityCreated hands the pairs to initList. initList either jumps straight to the only
 * restaurant on tab 0 or fills the ListView through VcsRestaurantAdapter. A tapped row is matched
 * back to its cart by restaurant id. A cart that has hit its cap or has already been received from
 * the customer blocks navigation with a dialog.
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
import com.pelleza.android.adapters.VcsRestaurantAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.utils.CartResto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VcsStoresFragment extends BaseFragment implements View.OnClickListener {

	private String tag = this.getClass().getSimpleName();
	/**
	 * Set once the single-store shortcut has fired, so the same fragment instance does not
	 * redirect again when initList runs later.
	 */
	private boolean triggerAutoAction = false;
	private ListView menuList;
	private VcsRestaurantAdapter mAdapter;

	/**
	 * Packs the arguments into a Bundle so the framework can restore them if it recreates the
	 * fragment; everything except the tab must be Serializable.
	 */
	public static VcsStoresFragment newInstance(int tab, VcsSite vcsSite, VcsInstance instance,
			ArrayList<CartResto> restoCarts, Calendar date) {
		final Bundle args = new Bundle();
		args.putInt("tab", tab);
		args.putSerializable("vcsSite", vcsSite);
		args.putSerializable("vcsInstance", instance);
		args.putSerializable("date", date);
		args.putSerializable("restoCart", restoCarts);
		final VcsStoresFragment fragment = new VcsStoresFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public VcsStoresFragment() {
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "" + getVcsInstance().label;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmt_meal_period, container, false);
		menuList = (ListView) v.findViewById(R.id.menuListView);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initList(getRestoCarts());
	}

	@Override
	public void onClick(View v) {
		v.getId();
		super.onClick(v);
	}

	/**
	 * Collections.sort is stable and Boolean.compare orders false before true, so restaurants with
	 * isCheckout false come first and each group keeps its existing order.
	 */
	static private void sortByCheckout(List<Restaurant> of) {
		Collections.sort(of, new Comparator<Restaurant>() {
			public int compare(Restaurant r1, Restaurant r2) {
				return Boolean.compare(r1.isCheckout, r2.isCheckout);
			}
		});
	}

	/**
	 * Null or empty input only shows a toast. Exactly one non-null pair on tab 0, before the
	 * shortcut has fired, skips the list: its cart gets the current VcsInstance and the ordering
	 * page opens at once.
	 */
	private void initList(final ArrayList<CartResto> restoCarts) {
		if (restoCarts != null && restoCarts.size() != 0) {
			if (restoCarts.size() == 1 && getTab() == 0 && restoCarts.get(0) != null
					&& triggerAutoAction == false) {
				Restaurant restaurant = restoCarts.get(0).getResto();
				Cart cart = restoCarts.get(0).getCart();
				cart.setVcsInstance(getVcsInstance());
				//Have currently selected store. Will automatically go to application ordering page.
				goToRestaurant(getTab(), restaurant, getSelectedDate(), cart);
				triggerAutoAction = true;
				return;
			} else {
				ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();
				for (CartResto item : restoCarts) {
					// capped copies the cart's max_food, and isCheckout becomes true once
					// received_from_customer_at is positive; the checkout sort below reads
					// isCheckout.
					item.getResto().capped = item.getCart().max_food;

					item.getResto().isCheckout = item.getCart().received_from_customer_at > 0;
					restaurants.add(item.getResto());
				}
				// The natural sort must run first, because sortByCheckout only regroups by
				// checkout state and keeps this order within each group.
				Collections.sort(restaurants);
				sortByCheckout(restaurants);

				mAdapter = new VcsRestaurantAdapter(getActivity(), restaurants);
				menuList.setAdapter(mAdapter);

				menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The position indexes the sorted list, not restoCarts, so the cart is
						// looked up by restaurant id instead.
						Restaurant resto = mAdapter.getItem(position);
                      	Cart cart = findRestoCartPair(resto).getCart();
                      	cart.setVcsInstance(getVcsInstance());
                      	
                      	// Lineup notes are shown before the capacity check, so a blocked
                      	// restaurant can show both dialogs.
                      	if (cart.lineup_comments != null)
						{
                      		showMessageDialog(getActivity(), "Lineup Notes", cart.lineup_comments);
						}

						// Blocked when a positive max_food has been reached, for example max_food
						// 10 and food 10, or when the cart was already received; a max_food of 0
						// sets no cap.
						if((cart.max_food>0&&cart.max_food<=cart.food)||cart.received_from_customer_at>0)
						{
							showMessageDialog(getActivity(),"Choose Another Restaurant", "This order has reached the restaurant's capacity. Please select an item from one of the other choices or contact Customer Service at 1-800-555-0100 x1.");
						}
						else
							goToRestaurant(getTab(), resto, getSelectedDate(), cart);
					}
				});
			}
		} else {
			ToastUtils.showToast(getActivity(), "There aren't any items");
		}
	}

	/**
	 * Linear search over the argument list that compares ids with ==; returns the first match, or
	 * null when no pair has that id.
	 */
	private CartResto findRestoCartPair(Restaurant resto) {
		for (CartResto pair : getRestoCarts()) {
			if (resto.id == pair.getResto().id)
				return pair;
		}
		return null;
	}
}
