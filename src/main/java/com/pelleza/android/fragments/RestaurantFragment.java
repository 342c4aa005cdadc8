/*
 * Shows a restaurant's menu as a list of sections under a restaurant header. On first creation it
 * shows three empty built sections, then requests the menu through a ServiceTask. On success the
 * sections are filtered by delivery time and weekday, service type and deliverer, placed after
 * built favourite, previous and popular sections, and bound to the list. Store inventory is then
 * fetched when the restaurant enables it. The bound list is cached in mItems and the raw menu in
 * mSections, so a recreated view can rebind without a new request. Tapping a section opens its
 * items together with the current inventory.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.squareup.picasso.Picasso;
import com.pelleza.android.R;
import com.pelleza.android.adapters.MenuSectionAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.GetStoreInventoryAsyncTask;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.responses.GetStoreInventoryResult;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

public class RestaurantFragment extends BaseFragment implements View.OnClickListener {
	private MenuSection mPreviousSection;
	private MenuSection mFavoritesSection;
	private LayoutInflater mInflater;
	private ListView menuList;
	private ServiceTask mTask;
	private String tag = this.getClass().getSimpleName();
	private List<MenuSection> mItems; // for internal cache
	protected List<MenuSection> mSections;
	/**
	 * Stays null until the inventory request succeeds, and is passed as is to every item screen
	 * opened from this list.
	 */
	private ArrayList<GetStoreInventoryResult.Inventory> inventory;

	/**
	 * Each factory stores the restaurant, date and tab id. They differ only in adding an Address,
	 * a Cart or a Location. Those extras later choose the menu request parameters, header
	 * visibility and which goToMenuItems overload a tap uses.
	 */
	public static RestaurantFragment newInstance(int atId, Address address,
			Restaurant resto, Calendar date) {
		Bundle args = new Bundle();
		args.putSerializable("resto", resto);
		args.putSerializable("address", address);
		args.putSerializable("date", date);
		args.putInt("tab", atId);
		RestaurantFragment fmnt = new RestaurantFragment();
		fmnt.setArguments(args);
		return fmnt;
	}

	public static RestaurantFragment newInstance(int atId, Restaurant resto,
			Calendar date, Cart cart) {
		Bundle args = new Bundle();
		args.putSerializable("resto", resto);
		args.putSerializable("cart", cart);
		args.putSerializable("date", date);
		args.putInt("tab", atId);
		RestaurantFragment fmnt = new RestaurantFragment();
		fmnt.setArguments(args);
		return fmnt;
	}

    public static RestaurantFragment newInstance(int atId, Location location,
                                                 Restaurant resto, Calendar date) {
        Bundle args = new Bundle();
        args.putSerializable("resto", resto);
        args.putSerializable("date", date);
        args.putInt("tab", atId);
        args.putParcelable("location", location);
        RestaurantFragment fmnt = new RestaurantFragment();
        fmnt.setArguments(args);
        return fmnt;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unused")
		int imgWidth = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_w);
		@SuppressWarnings("unused")
		int imgHeight = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_h);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fgmt_resto, container, false);
		menuList = (ListView) view.findViewById(R.id.listView1);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mSections is only set by a successful menu request, so null means the menu has not
		// loaded yet for this instance. Otherwise the view was recreated, and the new ListView
		// needs its header again before the cached sections are rebound.
		if (mSections == null) {
			initList();
			doGetMenu();
		} else {
			// mItems already holds the built and filtered sections, so it is preferred over the
			// raw mSections.
			if (mItems!=null) {
				bindList(mItems,true);
			}else{
				bindList(mSections,true);	
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_right_custom_btn) {
			showConfimationDialog(this.getActivity(), "Do you want to call?", " 1-800-555-0100?", new ConfirmationCallback() {
				
				@Override
				public void onConfirm() {
					AppUtils.makeCall(getActivity(), "18005550100");
				}
			});
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Builds the menu request from the cart or the restaurant and runs it with client credentials
	 * or the session token. It binds the result and may chain the inventory request.
	 */
	private void doGetMenu() {

		WaiterProgressDialog d = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		Restaurant r = this.getRestaurant();
		List<ApiParam> params = new ArrayList<ApiParam>();
		// A cart takes precedence: with a cart only cart_id is sent; otherwise the store id and
		// the estimated delivery time, as a Unix timestamp, are sent.
		if (getCart() != null) {
			params.add(ApiParam.makeParam("cart_id", Long.valueOf(getCart().id)));
		} else if (r != null) {
			params.add(ApiParam.makeParam("store_id", Integer.valueOf(r.store_id)));
			params.add(ApiParam.makeParam("time", Long.valueOf(AppUtils.convertToUnixTimeStamp(r.getEstimatedDeliveryDate()))));
		}
		mTask = new ServiceTask(getActivity(), d, new MenuAction(getActivity(),
				getRestaurant().menu_id, params.toArray(new ApiParam[] {})));
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context ctx, Throwable t) {
				onFail(ctx, t);
			}

			@Override
			public void success(Context ctx, Result result) {
				Log.i(tag, "Got the menu list");
				
				// The menu action's result is cast to MenuResult, so the callback relies on
				// MenuAction producing that type.
				List<MenuSection> sections = ((MenuResult) result).getSections();
				
				// Binding happens before mSections is stored, so mSections still refers to this
				// same list after bindList has filtered it in place.
				bindList(sections, false);
				mSections = sections;
				if (getRestaurant().inventory_enabled) {
					doGetInventory();
				}
			}
		});
		ServiceParam clientId;
		ServiceParam clientSecret;
		ServiceParam accessToken;
		// A logged-in user is identified by the stored access token with empty client fields; a
		// guest sends the client id and secret with an empty token. All three parameters are
		// always sent.
		if(AppUtils.isLoggedIn(getActivity())){
			accessToken = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));			
			clientId = ApiParam.makeParam("client_id", (String) null);
			clientSecret = ApiParam.makeParam("client_secret", (String) null); 
		}else{
			accessToken = ApiParam.makeParam("oauth_token", (String) null);			
			clientId = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
			clientSecret = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET"); 
		}

		mTask.execute(new ServiceParam[] {
				clientId,
				clientSecret,
				accessToken});
	}
	
	/**
	 * Requests inventory for this store at the single instant of the estimated delivery time,
	 * since start and end periods are equal. It stores the matching store's inventory for later
	 * item screens.
	 */
	private void doGetInventory() {
		final Restaurant restaurant = getRestaurant();
		WaiterProgressDialog progress = new WaiterProgressDialog(getActivity(),
	               R.style.CustomDialogTheme);
	            progress.setMessage("Loading");
	            
	         GetStoreInventoryAsyncTask getStoreInventoryAsyncTask = new GetStoreInventoryAsyncTask(getActivity(), progress);
			 getStoreInventoryAsyncTask.setCallback(new GetStoreInventoryAsyncTask.ResultCallback() {
				
				@Override
				public void success(Context ctx, ArrayList<GetStoreInventoryResult> result) {
					Log.d(tag, "Store inventory got successfully");
					int i = 0;
					if (!result.isEmpty()) {
						// With several results, the entry whose store_id matches this restaurant
						// is taken, using i as its index. If several match, the last one wins. A
						// single result is used without checking its store id.
						if (result.size() > 1) {
							for (GetStoreInventoryResult item: result) {
								if (item.store_id == restaurant.store_id) {
									inventory = result.get(i).inventory;
								}
								i++;
							}
						} else {
							inventory = result.get(0).inventory;
						}
					}
				}
				
				@Override
				public void fail(Context ctx, String message) {
					Log.w(tag, message);
				}
			 });
			 getStoreInventoryAsyncTask.setStoreIds(new String[] {String.valueOf(restaurant.store_id)});
			 
			 // The current time is only a fallback for when there is neither a cart nor a
			 // restaurant; otherwise the cart's date wins over the restaurant's.
			 Calendar date = Calendar.getInstance();
			 if (getCart() != null) {
			   date = getCart().getEstimatedDeliveryDate();
			 } else if (restaurant != null) {
	           date = restaurant.getEstimatedDeliveryDate();
	         }
			 long timeToUse = AppUtils.convertToUnixTimeStamp(date);
			 Log.d(tag, "The time period is: " + timeToUse + " to " + timeToUse);
			 
			 getStoreInventoryAsyncTask.setStartPeriodParam(timeToUse);
			 getStoreInventoryAsyncTask.setEndPeriodParam(timeToUse);
			 progress.show();
			 getStoreInventoryAsyncTask.execute();
			
	}
	
	/**
	 * Shows a placeholder list of three empty built sections while the menu loads, since
	 * favourites and previous items are gathered from an empty list.
	 */
	private void initList() {
		addRestoHeader(getRestaurant()); // the header must be added before the adapter is set
		
		List<MenuSection> initialSections = new LinkedList<MenuSection>();
		mFavoritesSection = getFavoritesMenuSection(initialSections);
		initialSections.add(mFavoritesSection);
		mPreviousSection = getPreviousMenuSection(initialSections);
		initialSections.add(mPreviousSection);
		initialSections.add(new MenuSection("Popular Items"));
		
		
		MenuSectionAdapter adapter = new MenuSectionAdapter(getActivity(), initialSections);
		menuList.setAdapter(adapter);
	}
	
	/**
	 * Removes, in place, sections whose time window or weekday range excludes the estimated
	 * delivery moment, and returns the same list.
	 */
	private List<MenuSection> hideItemsUnavailableAtEDT(List<MenuSection> items) {
		// first find time unavailable menu
		Restaurant r = this.getRestaurant();
		Calendar date = Calendar.getInstance();
		if (getCart() != null) {
			date = getCart().getEstimatedDeliveryDate();
		} else if (r != null) {
			date = r.getEstimatedDeliveryDate();
		}
		
		// %tT yields HH:MM:SS, so splitting on colons gives hour and minute strings; concatenating
		// them yields the HHMM number compared below.
		Formatter fmt = new Formatter();
		fmt.format("%tT\n", date);
		String[] parts = fmt.toString().split(":");
		fmt.close();
		Integer hour = Integer.valueOf(parts[0]);
		Integer minutes = Integer.valueOf(parts[1]);
		List<MenuSection> toRemove = new ArrayList<MenuSection>();
		for (MenuSection section : items) {
			int start = section.getStartTime();
			int end = section.getEndTime();
			// delivery time as HHMM
			int currentTime = Integer.valueOf(parts[0]+parts[1]);	
			Log.d(tag, "Estimated delivery time: " + currentTime);
			Log.d(tag, "Start time: " + start);
			Log.d(tag, "End time: " + end);
			// A zero start or end means that side is open. For example, delivery at 14:30 gives
			// 1430. A section running 1100 to 1500 is kept, one running 1700 to 2200 is dropped,
			// and one with start 0 and end 1200 is dropped because 1430 is after 1200.
			if (start!=0 && end!=0 && (currentTime<start || currentTime>end)) {
				toRemove.add(section);
			}

			if (start==0 && end!=0 && currentTime>end) {
				toRemove.add(section);
			}
			
			if (start!=0 && end==0 && currentTime<start) {
				toRemove.add(section);
			}
			
			int dStart = section.getStartDay();
			int dEnd = section.getEndDay();
			Calendar selDate = getSelectedDate();
			if(selDate!=null){
				// DAY_OF_WEEK is 1 for Sunday, so subtracting one maps Sunday to 0 through
				// Saturday to 6, matching the modulo-7 day numbers built below.
				int dayOfWeek = selDate.get(Calendar.DAY_OF_WEEK)-1;		
				if(dStart>0||dEnd>0){
					// collect the days from start to end, wrapping around the week
					List<Integer> dates = new ArrayList<Integer>();
					int c;
					// Collects days from start to end, wrapping past Saturday. For example, start
					// 5 and end 1 gives 5, 6, 0, 1, so a Tuesday (2) selection removes the
					// section.
					do{
						c = dStart%7;
						dates.add(c);
						dStart=c+1;
					}while (c!=dEnd);
					if (!dates.contains(dayOfWeek)) {
						toRemove.add(section);
					}		
				}
			}
							
		}
		items.removeAll(toRemove);
		return items;
	}
	
	/**
	 * Rebuilds the displayed list from the menu sections and installs a new adapter and click
	 * listener. It also rewrites mItems and the favourite and previous section fields.
	 */
	private void bindList(List<MenuSection> items,boolean isHeaderNeeded) {
		
		if(isHeaderNeeded)
			addRestoHeader(getRestaurant()); // the header must be added before the adapter is set
		
		// After an earlier bind, the list passed in is expected to begin with the three built
		// sections, so they are dropped here before being rebuilt from the remaining sections.
		if (mItems!=null) {
			Log.i(tag, "Removing sections ...");
			items.remove(0);
			items.remove(0);
			items.remove(0);
		}
		List<MenuSection> sections = new LinkedList<MenuSection>();	
		// Favourites, previous and popular items are gathered before filtering, so they can
		// include items from sections that are hidden below.
		mFavoritesSection = getFavoritesMenuSection(items); 
		sections.add(mFavoritesSection);
		mPreviousSection = getPreviousMenuSection(items);
		sections.add(mPreviousSection);
		sections.add(getPopularMenuSection(items));
		// The time filter runs first, then service type, then deliverer. Each removes entries from
		// the same list in place.
		sections.addAll(hideSextionsByDeliverer(hideSectionsByServiceType(hideItemsUnavailableAtEDT(items))));						
		mItems = sections;
		final MenuSectionAdapter adapter = new MenuSectionAdapter(getActivity(), mItems);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View v, int position,
					long id) {
				
				boolean isLoggedIn = AppUtils.isLoggedIn(getActivity());
				// Position 0 is the restaurant header added before the adapter, so adapter indexes
				// are shifted by one.
				if (position >= 1) {
					MenuSection section = adapter.getItem(position-1);
					String name = section.getName();
					// Favourites and previous items are tied to an account, so a guest tapping
					// them is sent to login instead.
					if ((name.equals("My Favorite Items") || name.equals("Previous Items")) && !isLoggedIn) {
						goToLogin(0);
					} else {
						if (section.getItems() == null) {
							Log.d(tag, "Null item");
						} else if (getCart() == null) {
							// Without a cart, a stored Location takes precedence over the Address
							// when opening the item screen.
							if (getLocation()!=null){
								goToMenuItems(getTab(), getLocation(), getRestaurant(), section,
										getSelectedDate(),inventory);
							}else{
								goToMenuItems(getTab(), getAddress(), getRestaurant(), section,
										getSelectedDate(),inventory);
							}							
						} else {
							goToMenuItems(getTab(), getRestaurant(), section,
									getSelectedDate(), getCart(),inventory);
						}
					}
				} else {
					Log.w(tag, "click on header view?");
				}
				
			}
		});
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Drops sections whose service-type list exists but lacks the restaurant's service type.
	 * Sections with no list are kept for every type.
	 */
	private List<MenuSection> hideSectionsByServiceType(List<MenuSection> items) {
		List<MenuSection> toRemove = new ArrayList<MenuSection>();
		for (MenuSection section : items) {
			
		    if (section.getServiceTypes() != null) {
		    	List<String> s= Arrays.asList(section.getServiceTypes());
		    	
				if (!s.contains(getRestaurant().service_type)) {
					toRemove.add(section);
				}
		    }
		}
		items.removeAll(toRemove);
		
		return items;
	}
	
	/**
	 * Applies a rule per service type. For vcs, only sections whose deliverer mentions waiter are
	 * kept. For takeout, sections mentioning waiter or restaurant are dropped. For delivery, only
	 * sections mentioning restaurant are kept. Sections without a deliverer, or other service
	 * types, are left alone.
	 */
	private List<MenuSection> hideSextionsByDeliverer(List<MenuSection> items) {
		List<MenuSection> toRemove = new ArrayList<MenuSection>();
		for (MenuSection section : items) {			
		    if (section.getDeliverer() != null) {		    	
		    	if (getRestaurant().service_type.equals("vcs")) {
		    		if(!section.getDeliverer().contains("waiter"))
		    			toRemove.add(section);			        
		        }
		    	if (getRestaurant().service_type.equals("takeout")) {
		    		if(section.getDeliverer().contains("waiter")||section.getDeliverer().contains("restaurant"))
		    			toRemove.add(section);			        
		        }
		    	if (getRestaurant().service_type.equals("delivery")) {
		    		if(!section.getDeliverer().contains("restaurant"))
		    			toRemove.add(section);
		        }
		    }
		}
		items.removeAll(toRemove);
		return items;
	}
	
	/**
	 * Collects favourite items across all sections, skipping sections with no item list. An empty
	 * result still yields a section.
	 */
	private MenuSection getFavoritesMenuSection(List<MenuSection> items) {
		MenuSection favsSection = new MenuSection("My Favorite Items");
		List<MenuItem> favs = new ArrayList<MenuItem>();
		for (MenuSection item : items) {
			if (item.getItems() != null) {
				for (MenuItem favItem : item.getItems()) {
					if (favItem.isFavorite()) {
						favs.add(favItem);
					}
				}
			}
		}
		favsSection.setItems(favs);
		return favsSection;
	}
	
	private MenuSection getPreviousMenuSection(List<MenuSection> items) {
		MenuSection section = new MenuSection("Previous Items");
		List<MenuItem> previous = new ArrayList<MenuItem>();
		for (MenuSection item : items) {
			if (item.getItems() != null) {
			  for (MenuItem previousItem : item.getItems()) {
				  if (previousItem.isPrevious()) {
					  previous.add(previousItem);
				  }
			  }
			}
		}
		section.setItems(previous);
		return section;
	}

	/**
	 * Takes up to the five most popular items across all sections. Items with negative popularity
	 * are excluded.
	 */
	private  MenuSection getPopularMenuSection(List<MenuSection> items) {
		MenuSection section = new MenuSection("Popular Items");
		List<MenuItem> popular = new ArrayList<MenuItem>();
		for(MenuSection item:items){
			if (item.getItems() != null) {
				  for (MenuItem popularItem : item.getItems()) {
					  if(popularItem.getPopularity()>=0){
						  popular.add(popularItem);
					  }
				  }
				}
		}
		
		// The comparator uses o2 against o1, so the order is descending. For example, popularities
		// 0.9, 0.2 and 0.5 sort as 0.9, 0.5, 0.2, and all three are kept since there are fewer
		// than five.
		Collections.sort(popular, new Comparator<MenuItem>() {
			   public int compare(MenuItem o1, MenuItem o2) {
			      return Double.valueOf(o2.getPopularity()).compareTo(Double.valueOf(o1.getPopularity()));
			   }
			});
		if(popular.size()>=5){
			List<MenuItem> top = new ArrayList<MenuItem>();
			for(int j=0;j<5;j++){
				top.add(popular.get(j));
			}
			section.setItems(top);
		}else{
			section.setItems(popular);
		}
		
		return section;
	}
	
	/**
	 * Inflates a fresh header for each call and adds it to the list, filling in the logo, address,
	 * cuisines and an estimated time label.
	 */
	private void addRestoHeader(Restaurant resto) {
		ViewGroup header = (ViewGroup) mInflater.inflate(
				R.layout.resto_header, null, false);
		ImageView logo = (ImageView) header.findViewById(R.id.resto_item_img);
		TextView desc = (TextView) header.findViewById(R.id.resto_item_desc);
		TextView deliveryTime = (TextView) header.findViewById(R.id.resto_item_delivery);
		TextView address = (TextView) header.findViewById(R.id.resto_item_address);
		if (resto.logo_url != null) {
			Picasso.with(getActivity().getApplicationContext())
			.load(resto.logo_url)
			.into(logo);
		}
		address.setText(resto.address);
		desc.setText(resto.getCuisineTypes());
		// Takeout shows a ready time; delivery and every other service type share the delivery
		// label.
		if (Service.ServiceType.delivery.toString().equals(resto.service_type)) {
			deliveryTime.setText("Est. Delivery: " + resto.getEstimatedDeliveryString());
		} else if (Service.ServiceType.takeout.toString().equals(resto.service_type)) {
			deliveryTime.setText("Ready at: " + resto.getEstimatedDeliveryString());
		} else {
			deliveryTime.setText("Est. Delivery: " + resto.getEstimatedDeliveryString());
		}
		// The time is shown only when the tab is not 3 and an address or location was supplied. It
		// is made invisible rather than gone, so its space remains.
		if (getTab()!=3) {
			if(getAddress()!= null || getLocation()!=null){
				deliveryTime.setVisibility(View.VISIBLE);
			}else{
				deliveryTime.setVisibility(View.INVISIBLE);
			}
		} else {
			deliveryTime.setVisibility(View.INVISIBLE);
		}
		menuList.addHeaderView(header, null, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the menu request when the view goes away, so its callback does not bind into a
		// list that no longer exists.
		this.cancelWork(mTask);
	}

	@Override
	protected boolean hasCustomRightButton() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return getRestaurant().name;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getAnalyticsName() {
		return "Menu Screen";
	}
}
