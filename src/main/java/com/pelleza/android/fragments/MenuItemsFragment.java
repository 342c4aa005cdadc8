/*
 * Shows the items of one menu section as a list, with empty-state panels for the favorites and
 * previous-items sections, and lets the user open an item's options or toggle it as a favorite.
 * The factory methods pack the section, restaurant, tab and date into the arguments, plus one of
 * address, location or cart, and the item-click handler later picks the matching
 * goToMenuItemOptions overload from whichever is present. initList runs once the activity exists:
 * it sorts the items by position and wires a MenuAdapter whose favorite callback either calls the
 * favorite service at once or, for a logged-out user, parks the call in mPostLoginRunnable until
 * onResume after login. The service callback then updates the adapter row and records in
 * preferences that favorites changed.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.adapters.MenuAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.actions.MenuItemFavoriteAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetStoreInventoryResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MenuItemsFragment extends BaseFragment implements View.OnClickListener {
    private MenuAdapter mAdapter;
    private TextView sectionDesc;
    private View noFavsView;
    private TextView noItemsTextView;
    private ListView menuList;
    private LinearLayout noPrevView;
    private LinearLayout headContainerAuxPrev;
    private String tag = getClass().getSimpleName();
    /**
     * Set when a favorite toggle sent the user to login; onResume only runs mPostLoginRunnable
     * while this is true, and the runnable clears it, so the deferred toggle fires once.
     */
    private boolean requestLogIn = false;
    /**
     * Deferred favorite toggle built in the list listener; it is not cleared after running, so
     * requestLogIn alone keeps it from repeating on later resumes.
     */
    private Runnable mPostLoginRunnable;
    
    /**
     * Optional stock data handed to the adapter; it is set on the instance by setInventory rather
     * than stored in the arguments, so a recreated fragment has none.
     */
    private ArrayList<GetStoreInventoryResult.Inventory> inventory;

    /**
     * Address variant: the address stored under "address" is what the click handler uses when
     * neither a cart nor a location is present.
     */
    public static MenuItemsFragment newInstance(int tab, Address address, Restaurant resto,
            MenuSection menuSection, Calendar selectedDate) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("resto", resto);
        args.putSerializable("menuSection", menuSection);
        args.putSerializable("address", address);
        args.putSerializable("date", selectedDate);
        MenuItemsFragment frg = new MenuItemsFragment();
        frg.setArguments(args);
        return frg;
    }

    /**
     * Location variant: the location is stored as a Parcelable under "location", and the click
     * handler prefers it over an address.
     */
    public static MenuItemsFragment newInstance(int tab, Location location,
                                                Restaurant resto, MenuSection menuSection, Calendar selectedDate) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("resto", resto);
        args.putSerializable("menuSection", menuSection);
        args.putParcelable("location", location);
        args.putSerializable("date", selectedDate);
        MenuItemsFragment frg = new MenuItemsFragment();
        frg.setArguments(args);
        return frg;
    }

    /**
     * Cart variant: when a cart is present, the click handler uses the cart overload of
     * goToMenuItemOptions whatever address or location exists; it is declared to return Fragment,
     * so callers needing MenuItemsFragment must cast.
     */
    public static Fragment newInstance(int tab, Restaurant resto, MenuSection menuSection,
            Calendar selectedDate, Cart cart) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("resto", resto);
        args.putSerializable("menuSection", menuSection);
        args.putSerializable("cart", cart);
        args.putSerializable("date", selectedDate);
        MenuItemsFragment frg = new MenuItemsFragment();
        frg.setArguments(args);
        return frg;
    }
    
    public static MenuItemsFragment newInstance(int tab, Address address, Restaurant resto,
            MenuSection menuSection, Calendar selectedDate, ArrayList<GetStoreInventoryResult.Inventory> inventory) {
    	// Builds through the address factory, then attaches the inventory to that same instance.
    	MenuItemsFragment frg = newInstance(tab, address, resto, menuSection, selectedDate);
    	frg.setInventory(inventory);
    	return frg;
	}
    
    public static MenuItemsFragment newInstance(int tab, Location location,
    		Restaurant resto, MenuSection menuSection, Calendar selectedDate, ArrayList<GetStoreInventoryResult.Inventory> inventory) 
    {
    	MenuItemsFragment frg = newInstance(tab, location, resto, menuSection, selectedDate);
    	frg.setInventory(inventory);
    	return frg;
    }
    
    public static Fragment newInstance(int tab, Restaurant resto, MenuSection menuSection,
			Calendar selectedDate, Cart cart, ArrayList<GetStoreInventoryResult.Inventory> inventory) 
    {
    	// The cast holds because the five-argument overload always constructs a MenuItemsFragment.
    	MenuItemsFragment frg = (MenuItemsFragment) newInstance(tab, resto, menuSection, selectedDate, cart);
    	frg.setInventory(inventory);
    	return frg;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fgmt_menu_items, container, false);
        this.sectionDesc = (TextView) v.findViewById(R.id.menuSectionDesc);
        this.menuList = (ListView) v.findViewById(R.id.menuListView);
        this.noFavsView = v.findViewById(R.id.menuNoItems);
        this.noPrevView = (LinearLayout) v.findViewById(R.id.menuNoPrevious);
        this.headContainerAuxPrev = (LinearLayout) v.findViewById(R.id.headContainerAuxPrev);
        this.noItemsTextView = (TextView) v.findViewById(R.id.previous_name);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the views bound in onCreateView from the menu section held in the arguments.
        initList(getMenuSection());
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView().post queues the stored toggle on the view's message queue. The runnable
        // re-checks login itself, so returning from the login screen without logging in only
        // clears the flag.
        if (requestLogIn && mPostLoginRunnable != null) {
            getView().post(mPostLoginRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        // No ids are handled here; every click goes to the base class.
        switch (v.getId()) {
            default:
                super.onClick(v);
        }
    }

    private void initList(MenuSection menuSection) {
        // Only a non-empty description is shown; otherwise the description view keeps its layout
        // visibility.
        if (menuSection.getDescription() != null && menuSection.getDescription().length() > 0) {
            this.sectionDesc.setText(menuSection.getDescription());
            this.sectionDesc.setVisibility(View.VISIBLE);
        }

        // With a null or empty item list, the section name picks the empty state: favorites shows
        // noFavsView, Previous Items shows noPrevView with explanatory text and hides its header,
        // and any other section just shows the empty list.
        if (menuSection.getItems() == null || menuSection.getItems().size() == 0) {
            if ("My Favorite Items".equals(menuSection.getName())) {
                noFavsView.setVisibility(View.VISIBLE);
                this.menuList.setVisibility(View.INVISIBLE);
            } else if ("Previous Items".equals(menuSection.getName())) {
                noPrevView.setVisibility(View.VISIBLE);
                this.menuList.setVisibility(View.INVISIBLE);
                headContainerAuxPrev.setVisibility(View.INVISIBLE);
                noItemsTextView.setText("You haven't ordered from this menu before, or the items you previously ordered are no longer available");
                noItemsTextView.setVisibility(View.VISIBLE);
                
            } else {
                noFavsView.setVisibility(View.INVISIBLE);
                this.menuList.setVisibility(View.VISIBLE);
            }
            
        } else {
            noFavsView.setVisibility(View.INVISIBLE);
            this.menuList.setVisibility(View.VISIBLE);
        	
            if (menuSection.getItems() == null || menuSection.getItems().size() == 0) {
                if ("Previous Items".equals(menuSection.getName())) {
                    noPrevView.setVisibility(View.VISIBLE);
                    this.menuList.setVisibility(View.INVISIBLE);
                } else {
                    noPrevView.setVisibility(View.INVISIBLE);
                    this.menuList.setVisibility(View.VISIBLE);
                }
            } else {
                noPrevView.setVisibility(View.INVISIBLE);
                this.menuList.setVisibility(View.VISIBLE);
                // Reorder the results
                if (!"Popular Items".equals(getActionBarTitle())) {
                	Log.v(tag,"Reordering menu items list...");
	                Comparator<MenuItem> comparator = new Comparator<MenuItem>() {
	
	                    @Override
	                    public int compare(MenuItem lhs, MenuItem rhs) {
	                        // Ascending by position: positions 3 and 1 give 2, so the item at
	                        // position 1 sorts first.
	                        return lhs.getPosition() - rhs.getPosition();
	                    }
	                };
	
	                // Sorts the section's own list in place, so the adapter built below receives
	                // the new order.
	                Collections.sort(menuSection.getItems(), comparator);
                }

                // Favorite toggles; asks for login first when the user isn't logged in
                MenuAdapter.MenuListListener listener = new MenuAdapter.MenuListListener() {

                    @Override
                    public void onFavoriteChanged(final MenuItem item, final int position,
                            final boolean favoriteOn) {

                        // If logged in, the toggle runs straight away; otherwise the item, row
                        // position and target state are captured in a runnable that onResume
                        // replays after the login screen returns.
                        if (AppUtils.isLoggedIn(getActivity())) {
                            doFavoriteMenuItem(item, favoriteOn, position);
                        } else {
                            requestLogIn = true;
                            mPostLoginRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    if (AppUtils.isLoggedIn(getActivity())) {
                                        doFavoriteMenuItem(item, favoriteOn, position);
                                    }

                                    requestLogIn = false;
                                }
                            };
                            goToLogin(getTab());
                        }
                    }

                };

                mAdapter = new MenuAdapter(getActivity(), menuSection.getItems(), listener);
                // The inventory reaches the adapter only when setInventory was called before this
                // point.
                if (inventory != null)
                {
                	mAdapter.setInventory(inventory);
                }
                menuList.setAdapter(mAdapter);
                menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Chooses the options screen from what the arguments carry: cart first,
                        // then location, then address, matching the three factory families.
                        MenuItem item = mAdapter.getItem(position);
                        if ( getCart() == null ) {
	                        if ( getLocation() == null ) {
	                        	goToMenuItemOptions(getTab(), getAddress(), getRestaurant(), getMenuSection(),
	                                item, getSelectedDate());
	                        } else {
	                        	goToMenuItemOptions(getTab(), getLocation(), getRestaurant(), getMenuSection(),
	                                item, getSelectedDate());
	                        }
                        } else {
                        	goToMenuItemOptions(getTab(), getRestaurant(), getMenuSection(), item,
                                    getSelectedDate(), getCart());
                        }
                    }

                });

            }
        }
    }

    /**
     * Sends the favorite on or off request for the item's id with the stored access token, showing
     * a progress dialog while the task runs. The location parameter is the adapter row position,
     * which the success handler uses to find the row.
     */
    private void doFavoriteMenuItem(final MenuItem item, final boolean favoriteOn, final int location) {
        WaiterProgressDialog pd = new WaiterProgressDialog(getActivity(),
                R.style.CustomDialogTheme);

        MenuItemFavoriteAction favoriteAction = new MenuItemFavoriteAction(getActivity(), favoriteOn, String
                .valueOf(item.getId()), SessionStore.getPreferenceValue(getActivity(),
                "accessToken"));

        ServiceTask task = new ServiceTask(getActivity(), pd, favoriteAction);
        task.setCallback(new TaskCallback<Result>() {

            @Override
            public void success(Context context, Result result) {

                final ApiResponse response = (ApiResponse) result;

                // Looks the row up again by position when the response arrives, instead of using
                // the item passed in.
                MenuItem item = mAdapter.getItem(location);
                item.setFavorite(favoriteOn);

                // In the favorites section, turning a favorite off removes its row, and removing
                // the last row shows the empty-favorites view; in other sections the list is only
                // redrawn.
                if ("My Favorite Items".equals(getMenuSection().getName()) && !favoriteOn) {
                    mAdapter.remove(item);
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.getCount() == 0) {
                        noFavsView.setVisibility(View.VISIBLE);
                    }

                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // Set after every successful toggle, whether turning a favorite on or off.
                SessionStore.setBoolPreferenceValue(getActivity(),
                        "favoritesChanged", true);
            }

            @Override
            public void fail(Context context, Throwable error) {
                // Failures go to the base class handler, and the model item's favorite flag is not
                // changed.
                onFail(context, error);
            }
        });

        task.execute();
    }

	/**
	 * Must run before onActivityCreated builds the list for the adapter to see it; each inventory
	 * factory calls it right after construction.
	 */
	public void setInventory(ArrayList<GetStoreInventoryResult.Inventory> inventory) {
		this.inventory = inventory;
	}
    
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        return getMenuSection().getName();
    }

    @Override
    protected String getAnalyticsName() {
        return "Menu Item Screen";
    }
    
}
