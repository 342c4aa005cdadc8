/*
 * Shows a paged list of carts loaded from the carts service, lets the user sort or search them,
 * and lets the user mark a cart's restaurant as a favorite. onActivityCreated sets up the image
 * fetcher and listeners, then asks for page 1. fetchCarts builds the request from the selected tab
 * button, the page and the search text. Its success callback builds the list through initList for
 * page 1, or appends rows through bindList for later pages. The fields mPage and
 * mLoadingMoreDisabled are shared by the fetch callbacks, the scroll listener, the tab buttons and
 * the search handlers. The scroll listener only fetches the next page while the flag is clear.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;
import com.pelleza.android.adapters.OrdersAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetCartsAction;
import com.pelleza.android.services.actions.RestaurantFavoriteAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.wrappers.CartItemUpdate;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrdersFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, Serializable {

	/**
	 * Log tag; getClass() gives the runtime class, so a subclass logs under its own name.
	 */
	private String tag = getClass().getSimpleName();
	/**
	 * Bottom padding row, inflated again by each initList and removed once no more pages will
	 * load.
	 */
	private View vListFooter;
	private View vNoResultsView;
	private EditText vSearchView;

	/**
	 * The fetch in progress; fetchCarts replaces it, and it is passed to cancelWork before each
	 * new fetch and when the view or fragment is destroyed.
	 */
	private ServiceTask mTask;
	private OrdersAdapter vRestaurantsAdapter;
	private Button vBtnCuisine;
	private Button vBtnOrderAZ;
	private Button vBtnFavorites;
	private ListView vRestosList;

	private ImageFetcher mWorkerRestoItems;
	/**
	 * True while a fetch is running and after the last page; fetchCarts returns at once while it
	 * is set, so a caller that resets paging must clear it first.
	 */
	private boolean mLoadingMoreDisabled;
	/**
	 * Last page requested; the scroll listener increments it before fetching and the fail callback
	 * steps it back.
	 */
	private int mPage;
	/**
	 * Last response that had carts; the tab buttons empty its lists before refetching.
	 */
	protected GetCartsResponse mCartResult;

	/**
	 * Sent as the per_page parameter and compared with the server's per_page when deciding whether
	 * more pages exist.
	 */
	public static final int RESULT_PER_PAGE = 400;

	protected boolean requestLogIn = false;
	protected Runnable mPostLoginRunnable;

	public static OrdersFragment newInstance() {
		OrdersFragment fgmt = new OrdersFragment();
		Bundle args = new Bundle();
		fgmt.setArguments(args);
		return fgmt;
	}

	public OrdersFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new fragment starts at page 1 with loading allowed.
		mLoadingMoreDisabled = false;
		mPage = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only looks up the views here; the list and tab listeners are attached in
		// onActivityCreated, but the cancel button is wired now.
		View rootView = inflater.inflate(R.layout.fgmt_orders, container, false);

		vRestosList = (ListView) rootView.findViewById(R.id.restos_list);
		vBtnCuisine = (Button) rootView.findViewById(R.id.actionbar_cuisine);
		vBtnOrderAZ = (Button) rootView.findViewById(R.id.actionbar_orderaz);
		vBtnFavorites = (Button) rootView.findViewById(R.id.actionbar_favorites);
		vNoResultsView = rootView.findViewById(R.id.ordersNoResults);
		vSearchView = (EditText) rootView.findViewById(R.id.restosSearch);
		View cancelBtn = rootView.findViewById(R.id.restosCancelSearchBtn);
		cancelBtn.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Prepare image worker
		int imgW = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
		int imgH = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);
		// The fetcher is sized to the restaurant item image and backed by a cache named "restos";
		// initList hands it to the adapter, so it must exist before the first response arrives.
		mWorkerRestoItems = new ImageFetcher(getActivity(),imgW, imgH);
		mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
		mWorkerRestoItems.setImageFadeIn(true);

		vRestosList.setOnItemClickListener(this);
		vBtnCuisine.setOnClickListener(this);
		vBtnOrderAZ.setOnClickListener(this);
		vBtnFavorites.setOnClickListener(this);

		// for the action bar menu
		vBtnCuisine.setSelected(true);

		// Paging is reset again because onActivityCreated runs each time a view is built, which
		// can happen without onCreate running again.
		mLoadingMoreDisabled = false;
		mPage = 1;
		fetchCarts(mPage);
	}

	/**
	 * Builds the list for page 1 from the filtered carts; fetchCarts passes response.updated and
	 * response.results.
	 */
	public void initList(CartItemUpdate items, ArrayList<Integer> cartIds) {

		ArrayList<Cart> carts = setRestaurantsToCarts(items, cartIds);
		
		// Bottom padding view as a footer
		Log.i(tag, "Initing list with " + carts.size() + " elements");
		// The footer is added before setAdapter, which older ListView versions require. A footer
		// from an earlier list is removed first.
		if (vRestosList != null && vListFooter != null) {
			vRestosList.removeFooterView(vListFooter);
		}
		vListFooter = getActivity().getLayoutInflater().inflate(
				R.layout.resto_list_bottom, null);
		if (vRestosList != null) {
			vRestosList.addFooterView(vListFooter);
		}

		OrdersAdapter.CartListListener restoListener = new OrdersAdapter.CartListListener() {

			@Override
			public void onFavoriteChanged(Cart cart, int positionInList, boolean isFav) {
				// When the user is not logged in, the toggle sends nothing.
				if (AppUtils.isLoggedIn(getActivity())) {
					doFavoriteRestaurant(cart, isFav, positionInList);
				}
			}

		};

		// setup the adapter
		vRestaurantsAdapter = new OrdersAdapter(getActivity(), carts,
				mWorkerRestoItems, restoListener);
		vRestosList.setAdapter(vRestaurantsAdapter);
		// The scroll listener is attached only once the first page is in the adapter, so paging by
		// scroll starts after that.
		vRestosList.setOnScrollListener(mOnScrollListener);

		// setup search view hit event
		vSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Other editor actions return false, so their default handling still runs.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// start new search
					dismissKeyboard(v);
					// A search restarts at page 1; the flag is cleared first, because fetchCarts
					// would otherwise return without fetching.
					mPage = 1;
					mLoadingMoreDisabled = false;
					fetchCarts(mPage);

					handled = true;
				}
				return handled;
			}
		});
		vSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The cancel button shows while the box has focus, and stays visible after focus
				// leaves only if text remains.
				if (hasFocus) {
					getView().findViewById(R.id.restosCancelSearchBtn)
							.setVisibility(View.VISIBLE);
				} else {
					if (vSearchView.getText().toString() != null && vSearchView.getText().toString().length() > 0) {
						getView().findViewById(R.id.restosCancelSearchBtn)
							.setVisibility(View.VISIBLE);
					} else {
						getView().findViewById(R.id.restosCancelSearchBtn)
							.setVisibility(View.GONE);
					}
				}
			}

		});
	}

	/**
	 * For each cart in items.carts, adds in the total of the linked cart found by mergeCarts, then
	 * keeps the cart only if its id is in cartIds, setting its resto from items.services. Example:
	 * cart 7 with total 10 and a cart whose snack_shak_cart_for_id is 7 with total 3 gives cart 7
	 * a total of 13; it is kept if cartIds holds 7.
	 */
	private ArrayList<Cart> setRestaurantsToCarts(CartItemUpdate items, ArrayList<Integer> cartIds) {
		ArrayList<Cart> carts = new ArrayList<Cart>();
		
		for (Cart c : items.carts) {
			Cart extraCart = mergeCarts(c.id, items);
			if (extraCart != null) {
				c.total = c.total + extraCart.total;
			}
			
			for (int i = 0; i < cartIds.size(); i++) {
				// The Integer is unboxed and widened to match the long id; if an id appears twice
				// in cartIds, the cart is added twice.
				if (c.id == cartIds.get(i)) {
					c.setResto(findRestaurantById(c.service_id, items.services));
					carts.add(c);
				}
			}
		}
		
		return carts;
	}
	
	/**
	 * Linear scan that returns the first cart whose snack_shak_cart_for_id equals cartId, or null
	 * when none does.
	 */
	private Cart mergeCarts(long cartId, CartItemUpdate items) {
		Cart mergeCart = null;
		
		for (Cart c : items.carts) {
			if (c.snack_shak_cart_for_id == cartId) {
				mergeCart = c; 
				break;
			}
		}
		
		return mergeCart;
	}
	
	public void bindList(List<Cart> items) {
		Log.i(tag, "Binding list with more items");
		// The scroll listener is detached while rows are added so that no onScroll call reaches
		// fetchCarts while the adapter is changing.
		vRestosList.setOnScrollListener(null);
		for (Cart item : items) {
			vRestaurantsAdapter.add(item);
		}

		vRestaurantsAdapter.notifyDataSetChanged();
		if (mPage == 1) {
			vRestosList.setSelection(0);
		}
		vRestosList.setOnScrollListener(mOnScrollListener);
	}

	/*
	 * +----------------------------------------------------------------------
	 * | Events
	 * +----------------------------------------------------------------------
	 */

	private void doFavoriteRestaurant(Cart restoItem, final boolean doFav, int listPosition) {
		// Shows a progress dialog and sends the favorite change with the restaurant id and the
		// stored access token.
		final int my_pos = listPosition;
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ServiceTask favTask = new ServiceTask(getActivity(), dialog, new RestaurantFavoriteAction(getActivity(), doFav, String.valueOf(restoItem.getResto().id), SessionStore.getPreferenceValue(
				getActivity(), "accessToken")));
		favTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context cxt, Throwable error) {
				// On failure the base class handles the error and the item's favorite flag stays
				// as it was.
				onFail(cxt, error);
			}

			@Override
			public void success(Context cxt, Result result) {
				ApiResponse resp = (ApiResponse) result;
				// The flag is set on the row at the position captured when the toggle fired, and
				// only after the server accepts the change.
				vRestaurantsAdapter.getItem(my_pos).favorite = doFav;
				vRestaurantsAdapter.notifyDataSetChanged();
			}
		});
		favTask.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.actionbar_cuisine) {

			// The three tab buttons act as one exclusive choice; tapping the one already selected
			// does nothing.
			if (!vBtnCuisine.isSelected()) {
				vBtnCuisine.setSelected(true);
				vBtnOrderAZ.setSelected(false);
				vBtnFavorites.setSelected(false);
				
				if (mCartResult != null && mCartResult.updated != null && mCartResult.updated.carts != null) {
					// clear the list
					cancelWork(mTask);
					vRestosList.removeFooterView(vListFooter);
					mCartResult.updated.carts.clear();
					mCartResult.results.clear();
					vRestaurantsAdapter.notifyDataSetChanged();		
				}
				
				// The flag must be cleared before fetchCarts, or it would return early while a
				// fetch is marked as running.
				mPage = 1;
				mLoadingMoreDisabled = false;
				fetchCarts(mPage);
			}

		} else if (id == R.id.actionbar_orderaz) {

			if (!vBtnOrderAZ.isSelected()) {
				vBtnCuisine.setSelected(false);
				vBtnOrderAZ.setSelected(true);
				vBtnFavorites.setSelected(false);
				
				if (mCartResult != null && mCartResult.updated != null && mCartResult.updated.carts != null) {
					// clear the list
					cancelWork(mTask);
					vRestosList.removeFooterView(vListFooter);
					mCartResult.updated.carts.clear();
					mCartResult.results.clear();
					vRestaurantsAdapter.notifyDataSetChanged();		
				}
				
				mPage = 1;
				mLoadingMoreDisabled = false;
				fetchCarts(mPage);
			}

		} else if (id == R.id.actionbar_favorites) {

			if (!vBtnFavorites.isSelected()) {
				vBtnCuisine.setSelected(false);
				vBtnOrderAZ.setSelected(false);
				vBtnFavorites.setSelected(true);
				
				if (mCartResult != null && mCartResult.updated != null && mCartResult.updated.carts != null) {
					// clear the list
					cancelWork(mTask);
					vRestosList.removeFooterView(vListFooter);
					mCartResult.updated.carts.clear();
					mCartResult.results.clear();
					vRestaurantsAdapter.notifyDataSetChanged();		
				}

				mPage = 1;
				mLoadingMoreDisabled = false;
				fetchCarts(mPage);
			}

		} else if (id == R.id.restosCancelSearchBtn) {
			// Acts only when there is text: it clears the text, hides itself and refetches page 1
			// with an empty query.
			if (vSearchView.getText().toString() != null && vSearchView.getText().toString().length() > 0) {
				vSearchView.setText("");
				getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(View.GONE);
				mPage = 1;
				mLoadingMoreDisabled = false;
				fetchCarts(mPage);
			}
		}
		else {
			// Any other view id is handed to BaseFragment.
			super.onClick(v);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row sits at the index equal to the adapter count, so a tap on it is ignored.
		if (position < vRestaurantsAdapter.getCount()) {
			Cart cart = vRestaurantsAdapter.getItem(position);
			goToReplayOrder(0, cart);

		}
	}

	/**
	 * Enum names are sent as the sort value through toString(), so renaming a constant changes the
	 * request; this fragment uses only time, name and favorites.
	 */
	public enum Sorting {
		cuisine_type, name, popularity, time, favorites
	}

	private void fetchCarts(final int page) {
		// A set flag means either a fetch is running or the last page was reached; both paths also
		// drop the footer.
		if (mLoadingMoreDisabled) {
			vRestosList.removeFooterView(vListFooter); // remove pad view
			return; // hit the end

		} else {
			mLoadingMoreDisabled = true;
		}

		// stop previous
		cancelWork(mTask);

		WaiterProgressDialog progress = null;
		// Only page 1 shows a blocking dialog; later pages pass null and load silently.
		if (page == 1) { // only block UI for 1st page dialog
			progress = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
			progress.setMessage("Loading");
		}

		mTask = new ServiceTask(getActivity(), progress, new GetCartsAction(
				getActivity()));

		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context cxt, Result result) {
				GetCartsResponse response = (GetCartsResponse) result;
				
				// With no records, the no-results view replaces the list and the flag stays set,
				// so scrolling fetches nothing until a tab, search or cancel resets it.
				if (response.num_records == 0) {
					vNoResultsView.setVisibility(View.VISIBLE);
					vRestosList.setVisibility(View.GONE);
					
				} else { 
					int resultsReturned = 0;
					
					// If updated.carts is empty or missing, resultsReturned stays 0, so the check
					// below stops paging.
					if (response != null && response.updated != null && response.updated.carts != null) { 
						if (response.updated.carts.size() > 0) {
							resultsReturned = response.updated.carts.size();
							
							Log.i(tag, "Got the cart items list (" + resultsReturned + ")");
							vNoResultsView.setVisibility(View.GONE);
							vRestosList.setVisibility(View.VISIBLE);
	
							mCartResult = response;
							
							// Page 1 rebuilds the whole list with a new adapter and footer; later
							// pages append to the current adapter.
							if (page == 1) {
								initList(response.updated, response.results);
							} else {
								Log.i(tag, "Adding more items to cart list");
								ArrayList<Cart> newCartList = setRestaurantsToCarts(response.updated, response.results);
								bindList(newCartList);
							}
						} 
					} else {
						Log.w(tag, "Error getting the carts");
					}
					
					// More is loaded only when a full page came back and pages remain. Example:
					// per_page 400, 400 returned, num_records 900, num_pages 3, page 1 gives true,
					// so the flag clears. On page 3 with 100 returned, 400 <= 100 fails, so paging
					// stops.
					if ((response.per_page <= resultsReturned) 
							&& (response.per_page <= response.num_records) 
							&& (page < response.num_pages) 
							&& (resultsReturned < response.num_records)) {
						// unlocks the load more
						mLoadingMoreDisabled = false;
					} else {
						mLoadingMoreDisabled = true; // works as flag to stop automatic fetching
						vRestosList.removeFooterView(vListFooter);
					}
				}
			}
			
			@Override
			public void fail(Context cxt, Throwable error) {
				onFail(cxt, error);
				// Clearing the flag after a failure lets the next scroll to the end retry, and
				// stepping the page back makes that retry ask for the failed page again.
				mLoadingMoreDisabled = false;
				mPage = page - 1;
			}
		});

		// cuisine selected means sort by time
		ArrayList<ApiParam> loadParams = setAuthParams();
		Sorting sort = Sorting.time;
		if (vBtnCuisine.isSelected())
			sort = Sorting.time;
		if (vBtnOrderAZ.isSelected())
			sort = Sorting.name;
		// Favorites also adds a favorites=1 filter ahead of the sort, page, per_page and query
		// parameters.
		if (vBtnFavorites.isSelected())  {
			sort = Sorting.favorites;
			loadParams.add(ApiParam.makeParam("favorites", 1)); //only favorite carts
		}
		// setup service call params
		loadParams.addAll(Arrays.asList(
				ApiParam.makeParam("sort", sort.toString()),
				ApiParam.makeParam("page", page),
				ApiParam.makeParam("per_page", RESULT_PER_PAGE),
				ApiParam.makeParam("query", vSearchView.getText().toString())
				));
		ApiParam[] requestParams = new ApiParam[loadParams.size()];
		// The list is copied into an array sized to fit, because execute takes varargs.
		requestParams = loadParams.toArray(requestParams);
		mTask.execute(requestParams);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The end counts the footer row in totalItemCount. Example: first 10 plus 5 visible
			// equals 15 total, which starts the next page.
			boolean endReached = firstVisibleItem + visibleItemCount == totalItemCount;
			if (endReached && !mLoadingMoreDisabled) {
				// mPage is incremented before the call; fetchCarts sets the flag, so further
				// onScroll calls at the end start no second fetch.
				fetchCarts(++mPage);
			}
		}
	};

	/*
	 * +----------------------------------------------------------------------
	 * | lifecycle events
	 * +----------------------------------------------------------------------
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending fetch, whose callbacks would otherwise touch this fragment's views.
		cancelWork(mTask);
		
	}
	
	/*
	 * +----------------------------------------------------------------------
	 * | ActionBar functions
	 * +----------------------------------------------------------------------
	 */

	@Override
	protected String getActionBarTitle(){ return ""; }

	@Override
	protected String getAnalyticsName(){ return "Replay Screen";}

	@Override
	protected boolean hasActionBar() {
		// The base action bar is off for this fragment; the title above is left empty.
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelled here as well, since a response arriving after the view is gone would use the
		// list and no-results views.
		cancelWork(mTask);
	}
}
