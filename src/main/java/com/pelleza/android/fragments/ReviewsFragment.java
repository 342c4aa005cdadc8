/*
 * Shows the user's past carts as a paged list, lets each cart be marked favorite, and offers a
 * rate-the-app dialog. onActivityCreated prepares the image fetcher and listeners, then fetchCarts
 * asks for page 1 behind a progress dialog; its success callback builds the list through initList
 * on page 1 and appends on later pages, while the scroll listener asks for the next page once the
 * last row shows. mPage and mLoadingMoreDisabled are shared by fetchCarts, its callbacks and the
 * scroll listener: the flag is set before each request and cleared only by a failure or by a
 * response that shows more pages remain. Each page's carts are joined to their restaurants and
 * items from the same response before display.
 */
package com.pelleza.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;
import com.pelleza.android.adapters.ReviewsItemAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.CartFavoriteAction;
import com.pelleza.android.services.actions.GetHistoryCartsAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.wrappers.CartItemUpdate;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ReviewsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Sent as the per_page parameter of every cart request.
	 */
	public static final int RESULT_PER_PAGE = 400;
	
	private final String tag = getClass().getSimpleName();

	private Button vRateApp;
	private ListView vPreviousOrders;
	private View vListFooter;
	private View vNoResultsView;
	private ReviewsItemAdapter vRestaurantsAdapter;
	private ImageFetcher mWorkerRestoItems;
	private ServiceTask mTask;
	private ArrayList<Cart> vCartList;
	/**
	 * True while a request is in flight and after the last page; fetchCarts and the scroll
	 * listener both check it before asking for more.
	 */
	private boolean mLoadingMoreDisabled;
	/**
	 * One-based page last asked for; the scroll listener increments it before each fetch and the
	 * failure callback steps it back.
	 */
	private int mPage;
	/**
	 * Set to the most recent response that carried at least one cart.
	 */
	protected GetCartsResponse mCartResult;
	
	public ReviewsFragment() {
	}

	public static ReviewsFragment newInstance() {
		return new ReviewsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingMoreDisabled = false;
		mPage = 1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "-----onCreateView-----");
		
		View rootView = inflater.inflate(R.layout.fgmt_review_options, container, false);

		vPreviousOrders = (ListView) rootView.findViewById(R.id.previous_restos_list);
		vRateApp = (Button) rootView.findViewById(R.id.rateAppBtn);
		vNoResultsView = rootView.findViewById(R.id.ordersNoResults);
		
		((TextView) rootView.findViewById(R.id.actionbar_title)).setText("Review Options");

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(tag, "-----onActivityCreated-----");
		super.onActivityCreated(savedInstanceState);
		
		activityCreated(savedInstanceState);
		
		getImageLogo();
		
		vPreviousOrders.setOnItemClickListener(this);
		vRateApp.setOnClickListener(this);
		
		// Reset so that a new activity creation reloads from the first page, with the progress
		// dialog and a fresh initList, even after the last page had locked loading.
		mPage = 1;
		mLoadingMoreDisabled = false;
		
		Log.i(tag, "Getting the carts");
		fetchCarts(mPage);
		
	}
	
	@Override
	public void onResume() {
		Log.d(tag, "-----onResume-----");
		super.onResume();
	}
	
	/**
	 * Builds the list for page 1: joins carts to restaurants, adds the loading footer, sorts, then
	 * binds the adapter and the scroll listener. The footer is added before setAdapter, which
	 * older ListView versions require.
	 */
	public void initList(CartItemUpdate cartItemUpdate, ArrayList<Integer> carts) {
		vCartList = setRestaurantsToCarts(cartItemUpdate, carts);
		Log.i(tag, "Initing list with " + vCartList.size() + " elements");
		vListFooter = getActivity().getLayoutInflater().inflate(
				R.layout.resto_list_bottom, null);
		if (vPreviousOrders != null)
			vPreviousOrders.addFooterView(vListFooter);

		ReviewsItemAdapter.CartListListener adapterListener = new ReviewsItemAdapter.CartListListener() {

			@Override
			public void onFavoriteChanged(Cart resto, int pos, boolean favorite) {
				// When not logged in the toggle sends nothing to the server.
				if (AppUtils.isLoggedIn(getActivity()))
					doFavoriteRestaurant(resto, favorite, pos);
			}
		};
		// Sorted before the adapter is built so that positions in vCartList match the adapter
		// positions used by onItemClick and the favorite callback.
		vCartList = sortCartList(vCartList);
		vRestaurantsAdapter = new ReviewsItemAdapter(getActivity(),
				vCartList, mWorkerRestoItems, adapterListener);

		vPreviousOrders.setAdapter(vRestaurantsAdapter);
		vPreviousOrders.setOnScrollListener(mOnScrollListener);
	}

	/**
	 * Sorts in place, newest estimated delivery date first, and returns the same list; a cart due
	 * on the 12th comes before one due on the 10th.
	 */
	public ArrayList<Cart> sortCartList(ArrayList<Cart> cartList) {
        Collections.sort(cartList, new Comparator<Cart>() {
            // Latest estimated delivery date first
            @Override
            public int compare(Cart o1, Cart o2) {
                return o2.getEstimatedDeliveryDate().compareTo(o1.getEstimatedDeliveryDate());
            }
        });
        return cartList;
    }
    
    /**
     * Milliseconds from the given epoch time until now; a time one hour ago gives 3,600,000 and a
     * future time gives a negative value.
     */
    public long getDifferenceWithToday(long date) {
        Calendar calendar = Calendar.getInstance();
        return (calendar.getTimeInMillis() - date);
    }

	/**
	 * Keeps only carts whose id is in the given id list and whose service_id matches a restaurant
	 * in the same update; the rest are dropped, and an id listed twice adds the cart twice. A cart
	 * linked through snack_shak_cart_for_id has its tax, driver_support, tip and total added onto
	 * the main cart, so totals of 20 and 5 become 25; the sums are written into the response's own
	 * Cart objects.
	 */
	private ArrayList<Cart> setRestaurantsToCarts(CartItemUpdate cartItemUpdate, ArrayList<Integer> carts) {
		ArrayList<Cart> newCartList = new ArrayList<Cart>();
		for (Cart cart : cartItemUpdate.carts) {
			Cart snackyCart = mergeCarts(cart.id, cartItemUpdate);
			if (snackyCart != null) {
				cart.tax += snackyCart.tax;
				cart.driver_support += snackyCart.driver_support;
				cart.tip += snackyCart.tip;
				cart.total += snackyCart.total;
			}
			for (int i=0;i< carts.size(); i++) {
				
				if (cart.id == carts.get(i)) {
					Restaurant resto = findRestaurantById(cart.service_id, cartItemUpdate.services);
					if (resto != null) {
						cart.setResto(resto);
						cart.setMenuId(resto.menu_id);
						cart.setCartItems(setCartItemsToCarts(cartItemUpdate, cart));
						newCartList.add(cart);
					}
				}
			}
		}
		return newCartList;
	}
	
	/**
	 * Gathers the update's items whose cart_id equals this cart's id; a null update or one with no
	 * items gives an empty list.
	 */
	private ArrayList<CartItem> setCartItemsToCarts(CartItemUpdate cartItemUpdate, Cart cart) {
		ArrayList<CartItem> newCartItemsList = new ArrayList<CartItem>();
		if (cartItemUpdate != null && cartItemUpdate.cartItems.size() > 0) 
			for (CartItem cartItem : cartItemUpdate.cartItems) {
				if (cartItem.cart_id == cart.id)
					newCartItemsList.add(cartItem);
			}
		return newCartItemsList;
	}

	/**
	 * Returns the first cart in the update whose snack_shak_cart_for_id equals forCartId, or null
	 * when none does.
	 */
	private Cart mergeCarts(long forCartId, CartItemUpdate cartItemUpdate) {
		Cart snackCart = null;
		for (Cart cart : cartItemUpdate.carts) {
			if (cart.snack_shak_cart_for_id == forCartId) 
				return cart;
		}
		return snackCart;
	}
	
	/**
	 * Sends the new favorite flag using the cart id in place of a restaurant id; on success it
	 * sets the flag on the adapter item at the position captured when the toggle was tapped and
	 * redraws.
	 */
	private void doFavoriteRestaurant(final Cart cart, final boolean favorite, final int position) {
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		//Use the cart id as the resto id
		ServiceTask task = new ServiceTask(getActivity(), progressDialog,
				new CartFavoriteAction(getActivity(), favorite, String.valueOf(cart.id), SessionStore.getPreferenceValue(getActivity(), "accessToken")));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable fail) {
				onFail(context, fail);
			}

			@Override
			public void success(Context context, Result response) {
				ApiResponse apiResponse = (ApiResponse) response;
				Cart localCart = vRestaurantsAdapter.getItem(position);
				localCart.favorite = favorite;
				vRestaurantsAdapter.notifyDataSetChanged();
			}
		});
		task.execute();
	}
	
	/**
	 * While loading is locked it only drops the footer; otherwise it locks, cancels any earlier
	 * request and shows the progress dialog for page 1 alone.
	 */
	private void fetchCarts(final int page) {

		if (mLoadingMoreDisabled) {
			vPreviousOrders.removeFooterView(vListFooter);
			return;
		}

		// Locking before the request keeps repeated onScroll calls, made while the last row stays
		// visible, from starting more requests.
		mLoadingMoreDisabled = true;

		cancelWork(mTask);

		WaiterProgressDialog progressDialog = null;
		if (page == 1) {
			progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
			progressDialog.setMessage("Loading");
		}
		mTask = new ServiceTask(getActivity(), progressDialog,
				new GetHistoryCartsAction(getActivity()));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable fail) {
				onFail(context, fail);
				// Unlocking lets the next scroll to the end retry.
				mLoadingMoreDisabled = false;
				// The next scroll to the end asks for the failed page again.
				mPage = page - 1;
			}

			@Override
			public void success(Context context, Result response) {
				GetCartsResponse result = (GetCartsResponse)response;
				// An empty history shows the no-results view and returns with loading still
				// locked, so no further pages are asked for.
				if(result.num_records == 0){
					vNoResultsView.setVisibility(View.VISIBLE);
					vPreviousOrders.setVisibility(View.GONE);
					return;
				}
				int fetched = 0;

				if (result != null && result.updated != null && result.updated.carts != null) {
					if (result.updated.carts.size() > 0) {
						fetched = result.updated.carts.size();
						Log.i(tag, "Got the cart items list");
						vNoResultsView.setVisibility(View.GONE);
						vPreviousOrders.setVisibility(View.VISIBLE);
						mCartResult = result;
						// Later pages are appended in response order after the sorted first page.
						if (page == 1) {
							//set the restaurants
							initList(result.updated, result.results);
						} else {
							Log.i(tag, "Adding more items to cart list");
							vCartList.addAll(setRestaurantsToCarts(result.updated, result.results));
							vRestaurantsAdapter.notifyDataSetChanged();
						}
						
					}
				} else {
					Log.w(tag, "Error getting the carts");
				}

				// Loading stays locked when the server page size is larger than what came back or
				// than the total, when this page is the last, or when this page alone held the
				// whole total; with per_page 400 and 120 carts fetched, 400 > 120 locks it. Only a
				// full page with more pages left unlocks it.
				if (result.per_page > fetched || result.per_page > result.num_records || page >= result.num_pages || fetched >= result.num_records)
					mLoadingMoreDisabled = true;
				else
					mLoadingMoreDisabled = false;

				if (mLoadingMoreDisabled)
					vPreviousOrders.removeFooterView(vListFooter);
			}
		});

		// The include=service parameter brings the restaurants in updated.services that
		// setRestaurantsToCarts matches carts against.
		ArrayList<ApiParam> params = setAuthParams();
		params.addAll(Arrays.asList(
				ApiParam.makeParam("sort", OrdersFragment.Sorting.time.toString()),
				ApiParam.makeParam("page", page),
				ApiParam.makeParam("per_page", RESULT_PER_PAGE),
				ApiParam.makeParam("include", "service")));
		ApiParam[] apiParams = new ApiParam[params.size()];
		mTask.execute(params.toArray(apiParams));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rateAppBtn) {
			showCustomAlert();
		} 
	}

	/**
	 * Builds a three-button dialog: rate now opens the app's store listing through a market URI,
	 * and both other buttons only dismiss it.
	 */
	public void showCustomAlert() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.fgmt_alert_dialog_rate_app);
		dialog.setTitle("Rate Orderly.example");
		
		
		Button gotoStore = (Button) dialog.findViewById(R.id.rate_now);
		gotoStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id=com.pelleza.android"));
				startActivity(goToMarket);
			}
		});
		
		Button ratelater = (Button) dialog.findViewById(R.id.rate_later);
		ratelater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button noThanks = (Button) dialog.findViewById(R.id.no_thanks);
		noThanks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The footer row below the carts opens nothing.
		if (pos < vCartList.size())
			goToOrderReceiptReview(vCartList.get(pos));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * totalItemCount counts the footer, so the condition holds once the footer row comes into
	 * view.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (((firstVisibleItem + visibleItemCount) == totalItemCount)
				 && !mLoadingMoreDisabled) {
				fetchCarts(++mPage);
			}
		}
	};
	
	/**
	 * Sizes restaurant images to the list item dimensions and caches them under "restos"; the
	 * fetcher must exist before initList hands it to the adapter, which holds because initList
	 * runs only from a later callback.
	 */
	private void getImageLogo() {
		int mImageWidth = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_w);
		int mImageHeight = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_h);
		// Fetches the restaurant images, cached under "restos"
		mWorkerRestoItems = new ImageFetcher(getActivity(),
				mImageWidth, mImageHeight);
		mWorkerRestoItems.setImageCache(new ImageCache(getActivity(),
				"restos"));
		mWorkerRestoItems.setImageFadeIn(true);
	}
	
}
