/*
 * Lists the user's VCS carts grouped by site and delivery day. From the list the user can open a
 * cart item's menu, delete an item, or open a site's meal period. doGetData starts two requests,
 * one for carts and one for VCS instances. Each success handler stores its response in a field and
 * builds the list only if the other field is already set, so whichever response arrives second
 * triggers initList. show starts the load, or, when there is no activity yet, defers it through
 * toggleReload until onActivityCreated. The action bar button switches the adapter in and out of
 * edit mode.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.ToastUtils;
import com.pelleza.android.R;
import com.pelleza.android.adapters.SectionListAdapter;
import com.pelleza.android.adapters.VcsAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.SectionListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class VcsFragment extends BaseFragment implements View.OnClickListener{
	
	private String tag = getClass().getSimpleName();
		
	//The actual call
	private ServiceTask mTask;
	
	//Inflater
	private LayoutInflater inflater;
	
	//UI Elements
	private ListView menuList;
	
	/**
	 * Set by the instance request's success handler or by setResponse; initList reads its updated
	 * instances, so it must hold a response with updated data before the list is built.
	 */
	protected VcsInstanceResponse mResponse;
	/**
	 * Stored only when it contains at least one cart; initList sorts its cart list in place and
	 * attaches items and instances to those carts.
	 */
	protected GetCartsResponse mCartResult ;
	
	//Adapter
	private VcsAdapter mAdapter;
	
	//Specifies if we are showing deletable icons 
	private boolean mEditMode = false;
	/**
	 * Set when show runs before the fragment has an activity, so that onActivityCreated performs
	 * the load instead; doGetData clears it.
	 */
	private boolean toggleReload = false;
	
	public static VcsFragment newInstance(){
		Bundle b = new Bundle();
		VcsFragment f = new VcsFragment();
		b.putInt("tab", 3);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.inflater = inflater;
		
		View v = inflater.inflate(R.layout.fgmt_vcs, container, false);
		// The fragment handles the right button itself, and onClick turns that press into the
		// edit-mode toggle.
		v.findViewById(R.id.actionbar_right_btn).setOnClickListener(this);
		menuList = (ListView)v.findViewById(R.id.menuListView);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(toggleReload){
			doGetData();
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		if(getActivity() != null)
		{
			// Exceptions thrown while starting the requests are logged and dropped, so show itself
			// does not fail because of the load.
			try{
				doGetData();
				
			}catch(Exception e){
				Log.w(tag, "Error when trying to get data on, onShow");
			}
		}else{
			toggleReload = true;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Gets the data to populate the list
	 */
	private void doGetData(){
		
		// Cleared first, so a load deferred from show is not repeated by a later
		// onActivityCreated.
		toggleReload = false;
		
		//Task
		TaskCallback vcsCartCallback = new TaskCallback<Result>(){

			@Override
			public void success(Context context, Result res) {
				Log.i(tag, "Got the cart items list");
				final GetCartsResponse rs = (GetCartsResponse)res;
				
				// A response with no carts is only logged, and mCartResult keeps its previous
				// value.
				if(rs.updated != null && rs.updated.carts != null && rs.updated.carts.size() > 0){
					mCartResult = rs;
					//Now we try to init the lis
					if(mResponse != null) 
						initList(mResponse);
					else Log.i(tag, "VCS response not ready yet. Waiting...");
				}
				else 
				{
					Log.e(tag, "Got a null carts response");
				}
			}
			
			@Override
			public void fail(Context context, Throwable e) {
				onFail(context, e);
			}
			
		};
		
		// Both requests are started one after the other without waiting, and each success handler
		// checks whether the other response has arrived, so either may finish first.
		getVcsCarts(getActivity(), true, vcsCartCallback, true, true);
		
		//Task
		TaskCallback vcsCallback = new TaskCallback<Result>(){

			@Override
			public void success(Context context, Result res) {
				final VcsInstanceResponse rs = (VcsInstanceResponse)res;
				Log.i(tag, "Got the user response: "+rs.toString());
				
				// An empty instance result is only logged, leaving mResponse as it was.
				if(rs.results != null && rs.results.size() > 0){
					mResponse = rs;
					//Now we have to initialize the list
					if(mCartResult != null)
						initList(mResponse);
					else Log.i(tag, "Cart response not ready yet. Waiting...");
				}
				else 
				{
					Log.e(tag, "Got a null vcs response");
				}
			}
			
			@Override
			public void fail(Context context, Throwable e) {
				onFail(context, e);
			}
			
		};
		
		doGetVcs(vcsCallback, true, true);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.actionbar_right_btn){
			// Before the list is built there is nothing to edit.
			if (mAdapter != null)
				toggleEditMode(!mEditMode);
		}
		else super.onClick(v);
	}

	/**
	 * Lets a caller hand over an already loaded instance response; if it is set, the next cart
	 * success builds the list without waiting for the instance request.
	 */
	public void setResponse(VcsInstanceResponse vcsResponse) {
		mResponse = vcsResponse;
		
	}
	
	/**
	 * Both branches keep mEditMode, the adapter's edit flag and the button label in step: true
	 * shows "Done" and false shows "Edit". notifyDataSetInvalidated makes the list redraw its rows
	 * in the new mode. mAdapter must already exist, which onClick checks.
	 */
	private void toggleEditMode(boolean newVal){
		if(newVal){
			mEditMode = true;
			mAdapter.setEditMode(newVal);
			mAdapter.notifyDataSetInvalidated();
			Button b = (Button)getView().findViewById(R.id.actionbar_right_btn);
			b.setText("Done");
		}else{
			mEditMode = false;
			mAdapter.setEditMode(newVal);
			mAdapter.notifyDataSetInvalidated();
			Button b = (Button)getView().findViewById(R.id.actionbar_right_btn);
			b.setText("Edit");
		}
	}
	
	/**
	 * Groups the carts by delivery day and site and sets up the list
	 * @param res
	 */
	private void initList(final VcsInstanceResponse res){
		// An empty instance list shows a toast and returns, so any list shown earlier stays
		// untouched.
		if (res.updated == null || res.updated.vcsInstances.size() == 0){
			ToastUtils.showToast(getActivity(), "There aren't any items");
			return;
		}
		
		LinkedHashMap<Integer, ArrayList<Cart>> cartsByDay = new LinkedHashMap<Integer, ArrayList<Cart>>();
		ArrayList<Integer> dates = new ArrayList<Integer>();
			//Sort the carts by delivery time
			Comparator<Cart> comp = new Comparator<Cart>(){
				@Override
				public int compare(Cart arg0, Cart arg1) {
					if(arg0.delivery_requested_at == arg1.delivery_requested_at) return 0;
					return arg0.delivery_requested_at < arg1.delivery_requested_at?-1:1;
				}
			};
			
			// The sort works in place on the list inside mCartResult, so within each day below the
			// carts follow delivery time.
			Collections.sort(mCartResult.updated.carts, comp);
			
			for(Cart c : mCartResult.updated.carts)
			{   
				//Get the cart items in this cart and add them
				ArrayList<CartItem> CartItemsInThisCart = cartHasItems(c);
				if(CartItemsInThisCart.size() > 0)
				{
					c.setCartItems(CartItemsInThisCart);
					c.setVcsInstance(AppUtils.findVcsInstance(c.vcs_instance_id, mResponse.updated.vcsInstances));
				}
				//separate by day first
				Calendar delivery_date = AppUtils.convertUnixTimeStampToCalendar(c.delivery_requested_at);
				
				// The key is DAY_OF_YEAR alone, with no year, so deliveries on the same day number
				// of different years share a key. Because the carts are sorted and the map is a
				// LinkedHashMap, days come out in order of their earliest cart.
				if(!dates.contains(delivery_date.get(Calendar.DAY_OF_YEAR)))
				{
					cartsByDay.put(delivery_date.get(Calendar.DAY_OF_YEAR), new ArrayList<Cart>());
					dates.add(delivery_date.get(Calendar.DAY_OF_YEAR));
					cartsByDay.get(delivery_date.get(Calendar.DAY_OF_YEAR)).add(c);
				}
				else{
					cartsByDay.get(delivery_date.get(Calendar.DAY_OF_YEAR)).add(c);	
				}
			}
		
			//Create the list
			ArrayList<SectionListItem> menu = new ArrayList<SectionListItem>();
			// Sections are ordered by site first and then by day. One section is made for each
			// site-and-day pair that has at least one cart. For example, two sites each with carts
			// on two days give four sections, each titled with its site name.
			for(VcsSite vcss : res.updated.vcsSites)
			{
				for(Integer day: cartsByDay.keySet())
				{
					//First we wanna get all the carts by day
					ArrayList<Cart> carts = cartsByDay.get(day);
					//Now we want to only carts that belong to this site
					ArrayList<Cart> siteCarts = new ArrayList<Cart>();
					for(Cart c: carts){
						//Now we have to grab the site for this cart
						VcsInstance vcsIs = AppUtils.findVcsInstance(c.vcs_instance_id, mResponse.updated.vcsInstances);
						if(vcsIs != null)
						{ 
							if(vcsIs.vcs_site_id == vcss.id)
							{
								siteCarts.add(c);
							}
						}
					}
					
					if(siteCarts.size() > 0){
						menu.add(new SectionListItem(siteCarts, vcss.name));
					}
					else Log.v(tag, "Not adding "+vcss.name+" because there are no carts");
			 }
				
		}
			
        VcsAdapter.CartItemSelected cartItemSelectedListener = new VcsAdapter.CartItemSelected(){

			@Override
			public void onCartItemSelected(Cart cart, CartItem ci) {
				// Looks up the cart's restaurant among the services in the carts response; if none
				// matches, the tap is only logged.
				Restaurant r = findRestaurantById(cart.service_id, mCartResult.updated.services);
				if(r != null){
					doGetMenu(3, r, ci,  cart);
				}else Log.w(tag, "There was an error gettting the restaurant");
			}

			@Override
			public void onCartItemDeleted(Cart cart, CartItem cartItem) {
				TaskCallback cb = new TaskCallback<Result>(){

					@Override
					public void success(Context context, Result result) {
						 // After a delete succeeds, both requests run again and the list is
						 // rebuilt from fresh data.
						 doGetData();
					}

					@Override
					public void fail(Context context, Throwable e) {
						onFail(context, e);
					}
					
				};
				doDeleteItem(cartItem, cb);
			}
     
        };
        
		//Add the adapter to the list
		mAdapter = new VcsAdapter(getActivity(), menu, cartItemSelectedListener);
		
		//Click Listeners
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int pos,
					long id) {
				
				// The row id is used as an index into menu; ids at or beyond its size are only
				// logged.
				if (id < (long) menu.size())
				{
					SectionListItem sli = menu.get((int) id);
					Log.i(tag, "Clicked on vcsSite with pos " + pos +" section "+sli.section);
					VcsSite vcss = findVcsSiteByName(sli.section, res);
					// The section's first cart, which is its earliest delivery after sorting,
					// supplies the auto-checkout time and the delivery day. The meal period opens
					// only while the current time is before that auto_checkout_at.
					Cart c = ((ArrayList<Cart>) sli.item).get(0);
					//Now
					Calendar checkoutDate = Calendar.getInstance();
					//Checkout date of this cart
                	Calendar cCheckoutDate = AppUtils.convertUnixTimeStampToCalendar(c.auto_checkout_at);
                	/**
                	 * Must not be able to edit meal periods once the autocheckout date is passed
                	 */
					if(checkoutDate.before(cCheckoutDate))
					{   
						//Delivery date
						Calendar deliveryDate = AppUtils.convertUnixTimeStampToCalendar(c.delivery_requested_at);
						
						// findVcsSiteByName matches on the section title, so when two sites share
						// a name, the first of them is used.
						if(vcss != null)
							goToMealPeriod(vcss, deliveryDate, res.updated.vcsInstances, mCartResult.updated.services, mCartResult);
						else{
							Log.w(tag, "Vcs site is null");
						}
					}
					else 
					{
						Log.w(tag, "This day is already passed auto checkout");
					}
				}
				else
				{
					Log.d(tag, "Click on an invalid item.");
				}
			}
		});
		
		
		// A new item adapter and section wrapper are created on every rebuild, replacing the
		// previous list contents.
		SectionListAdapter mSectionAdapter = new SectionListAdapter(inflater, mAdapter);
		menuList.setAdapter(mSectionAdapter);
        try{
        	// Posting defers the selection until the list has processed the new adapter; selecting
        	// row 1 and then row 0 leaves the list at its first row.
        	menuList.post(new Runnable(){
        	 
			public void run() {
				menuList.setSelection(1);
				menuList.setSelection(0);
			}
        	  
        });
        }catch(Exception e2){Log.e(tag, e2.getMessage());}
	}
	
	
    /**
     * Returns a new list holding every item whose cart_id equals the cart's id, or an empty list
     * when mCartResult has no cart items; it scans all items once for each cart.
     */
    private ArrayList<CartItem> cartHasItems(Cart cart) {
    	ArrayList<CartItem> items = new ArrayList<CartItem>();
    	
    	if(mCartResult != null && mCartResult.updated != null && mCartResult.updated.cartItems != null && mCartResult.updated.cartItems.size() > 0)
    	{
    		for(CartItem cartItem : mCartResult.updated.cartItems){
    			if(cartItem.cart_id == cart.id){
    				items.add(cartItem);
    			}
    		}
    	}
		
		return items;
	}

	/**
     * Finds the VCS site with the given name
     * @param id
     * @param r
     * @return
     */
    private VcsSite findVcsSiteByName(String id, VcsInstanceResponse r) {
    	// A null name matches only a site whose name is also null; otherwise equals is used, the
    	// first matching site is returned, and null is returned when none match.
    	for(VcsSite w: r.updated.vcsSites){
			if(id == null){
				if(w.name == null) return w;
			}else if(id.equals(w.name))
				return w;
		}
    	
    	Log.w(tag, "Didn't find the site in question "+id);
		
    	return null;
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelWork(mTask);
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Edit";
	}

	@Override
	protected String getActionBarTitle() {
		return "VCS Cart(s)";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getAnalyticsName() {
		return "VCS Cart Screen";
	}


}
