/*
 * Shows the cart tab: when session preferences hold a cart id it fetches that cart with its items,
 * renders one row per item and fills the totals panel, and otherwise it shows the empty-cart
 * state. reloadCart is the shared entry point, reached from show(), onResume() and, when show()
 * came before the fragment was attached, from onActivityCreated(). A successful non-empty fetch is
 * kept in mResponse. Most click handlers, and the cancel callback, read the first cart and first
 * service from it, so they expect such a fetch to have completed. Edit mode adds delete controls
 * to the rendered rows, and a delete triggers a fresh reload. Both network tasks are cancelled in
 * onDestroyView.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Promotion;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.CancelCartAction;
import com.pelleza.android.services.actions.GetCartAction;
import com.pelleza.android.services.responses.GetCartResult;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registers itself as the click listener for the cart's buttons. onClick dispatches on view id and
 * passes any unmatched id to the base fragment's handler.
 */
public class CartFragment extends BaseFragment implements Serializable {

	/**
	 * Resolved at runtime to the concrete class's simple name, so a subclass logs under its own
	 * name.
	 */
	protected final String tag = getClass().getSimpleName();

	/**
	 * True while item rows show their delete controls; the action bar's right button flips it
	 * through toggleEditMode.
	 */
	private boolean mEditMode = false;

	/**
	 * Fetch task for the cart contents; it and mCancelTask are both passed to cancelWork when the
	 * view is destroyed.
	 */
	private ServiceTask mTask;
	private ServiceTask mCancelTask;

	/**
	 * The empty and content containers are switched so that only one of them is visible at a time.
	 */
	private LinearLayout vCartEmptyContainer;
	private LinearLayout vCartContentContainer;
	/**
	 * Its last child is the "add more" row. Item rows are inserted in front of it and removed up
	 * to it, so that trailing child must always be present.
	 */
	private LinearLayout vCartItemsContainer;

	/**
	 * Set only by a fetch that returned at least one item; an empty fetch leaves the previous
	 * value in place.
	 */
	protected GetCartResult mResponse;
	
	private View rootView;
	/**
	 * Driver-support tooltip, created on first use and then toggled on and off.
	 */
	private ToolTipView mRedToolTipView;
	private ToolTipView mTooltipView;
	private ToolTip mSmallOrderTooltip;
  
	/**
	 * Tooltip host layouts are looked up in onActivityCreated, so both tooltip methods depend on
	 * that callback having run.
	 */
	private ToolTipRelativeLayout mToolTipFrameLayout;
	private ToolTipRelativeLayout mToolTipFrameLayoutSmallOrder;

	/**
	 * Set when checkout is tapped while logged out; the runnable is posted after the next
	 * non-empty cart fetch and clears the flag itself.
	 */
	private boolean requestLogIn;
	private Runnable mPostLoginRunnable;

	private Long mCartId;

	/**
	 * Records that show() ran before an activity was attached, so onActivityCreated performs the
	 * reload instead.
	 */
	private boolean toggleReload = false;

	public CartFragment() {
		super();
	}

	/**
	 * Stores tab index 2 in the arguments, which is the same index this class passes to its
	 * navigation helpers.
	 */
	public static CartFragment newInstance() {
		CartFragment fragment = new CartFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tab", 2);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fgmt_cart, container, false);
		this.rootView = rootView;

		vCartEmptyContainer = (LinearLayout) rootView.findViewById(R.id.cartEmptyCartContainer);
		vCartContentContainer = (LinearLayout) rootView.findViewById(R.id.cartContentContainer);
		vCartItemsContainer = (LinearLayout) rootView.findViewById(R.id.cartMenuItemsContainer);

		// Every id registered here except cartSmallOrderContainer has its own branch in onClick;
		// clicks on that container fall through to super.onClick.
		rootView.findViewById(R.id.cartGratuityBtn).setOnClickListener(this);
		rootView.findViewById(R.id.cartCancelBtn).setOnClickListener(this);
		rootView.findViewById(R.id.cartBtnAddMoreItems).setOnClickListener(this);
		rootView.findViewById(R.id.menuItemPromotionCode).setOnClickListener(this);
		rootView.findViewById(R.id.menuItemSpecialInstructions).setOnClickListener(this);
		rootView.findViewById(R.id.cartCheckoutBtn).setOnClickListener(this);
		rootView.findViewById(R.id.driverSupTooltip).setOnClickListener(this);
		rootView.findViewById(R.id.smallOrderTooltip).setOnClickListener(this);
		rootView.findViewById(R.id.cartSmallOrderContainer).setOnClickListener(this);

		Log.d(tag, "onCreateView");

		return rootView;
	}


	/**
	 * Cancels the stored cart on the server behind a progress dialog. On success it clears the
	 * cart preferences, drops the saved cart for the current user, reloads and switches to tab 0.
	 * The success path reads mResponse, so it expects a cart to have been loaded first.
	 */
	private void doCancelCart() {

		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		mCancelTask = new ServiceTask(getActivity(), dialog, new CancelCartAction(getActivity(), String.valueOf(mCartId)));
		mCancelTask.setCallback(new TaskCallback<Result>() {
			
			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "Cart has been cancelled");			
				
				// The cart id is removed before reloadCart runs, so the reload takes the no-cart
				// branch instead of fetching the cancelled cart again.
				SessionStore.removePreference(getActivity(), "cartId");
				SessionStore.removePreference(getActivity(), "cartServiceId");
				SessionStore.removeSavedCart(getActivity(), mResponse.updated.carts.get(0), AppUtils.getUserId(getActivity()));
				reloadCart();
				getHomeActivity().selectTab(0);
			}
			
			@Override
			public void fail(Context context, Throwable error) {
				onFail(context, error);
			}
			
		});

		// The auth parameters are copied into an array because execute takes varargs.
		ArrayList<ApiParam> params = setAuthParams();
		ApiParam[] pArr = params.toArray(new ApiParam[params.size()]);
		mCancelTask.execute(pArr);
	}

	/**
	 * Fetches one cart with its items, then either shows the empty state or stores the response
	 * and binds its rows.
	 */
	private void doGetCartItem(long cartId) {

		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

		mTask = new ServiceTask(getActivity(), dialog, new GetCartAction(getActivity(), String.valueOf(cartId)));
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "Got the cart items list");
				// Remove all cart items except the trailing "add more" row
				vCartItemsContainer.removeViews(0, vCartItemsContainer.getChildCount() - 1);	

				GetCartResult response = (GetCartResult) result;

				// A null or empty item list shows the empty state; mResponse keeps whatever it
				// held before.
				if (response.updated.cartItems == null || response.updated.cartItems.size() <= 0) {
					// Empty Cart
					showEmptyCart();


				} else {
					mResponse = response;
					// post queues the runnable, so it runs only after bindList below has finished
					// binding synchronously.
					if(requestLogIn && mPostLoginRunnable!=null) {
						rootView.post(mPostLoginRunnable);
					}
					bindList(mResponse.updated);
				}
			}

			@Override
			public void fail(Context context, Throwable error) {
				// The empty state is shown only when onFail returns false.
				if(!onFail(context, error)) {
					showEmptyCart();				
				}
			}



		});
		
		ArrayList<ApiParam> params = setAuthParams();
		// include_items=1 is added to the auth parameters so that the response carries cartItems.
		params.addAll(Arrays.asList(new ApiParam[] {
				ApiParam.makeParam("include_items", 1)
		}));

		ApiParam[] pArr = params.toArray(new ApiParam[params.size()]);
		mTask.execute(pArr);
	}

	@Override
	public void show() {
		super.show();
		if (getActivity() != null) {
			Log.i(tag, "CartFragment show");
			reloadCart();
		} else
			toggleReload = true;
	}
	
	@Override
	public void onResume() {
				
		super.onResume();
		Log.d(tag, "CartFragment onResume()");
		reloadCart();
	}

	/**
	 * Takes one of three paths: with a stored cartId it shows the content container and fetches
	 * the cart; when logged out it shows the empty state; when logged in with no cartId it shows
	 * the empty state and asks for the user's carts.
	 */
	private void reloadCart() {
		try {
			Log.i(tag, "reloading cart");
			// The pending deferred reload is cleared here because this call covers it.
			toggleReload = false;
			if (SessionStore.isPreferenceSet(getActivity(), "cartId")) {
				
				// The content container is shown before the fetch returns; the callback may switch
				// back to the empty state.
				vCartEmptyContainer.setVisibility(View.GONE);
				vCartContentContainer.setVisibility(View.VISIBLE);
				mCartId = SessionStore.getLongPreferenceValue(getActivity(), "cartId");
				Log.d(tag, "reloading cart id>> "+mCartId);
				doGetCartItem(mCartId);
			} else {
				// Check for a previous/saved cart
				if (!AppUtils.isLoggedIn(getActivity())) {
					showEmptyCart();
				} else {
					// On success the response is kept in mCartResult only when its carts list has
					// at least one entry; nothing in this callback changes the views.
					TaskCallback<Result> callback = new TaskCallback<Result>() {
						private GetCartsResponse mCartResult;
						
						@Override
						public void success(Context context, Result result) {
							Log.i(tag, "Got the cart items list");
							GetCartsResponse response = (GetCartsResponse) result;

							if (response.updated != null && response.updated.carts != null && response.updated.carts.size() > 0) {
								mCartResult = response;
							}
						}

						@Override
						public void fail(Context context, Throwable error) {
							onFail(context, error);

						}
					};

					// SET EMPTY CART
					showEmptyCart();
					getVcsCarts(getActivity(), false, callback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Also hides the action bar's Edit button, since an empty cart has no rows to edit.
	 */
	private void showEmptyCart() {
		vCartEmptyContainer.setVisibility(View.VISIBLE);
		vCartContentContainer.setVisibility(View.GONE);
		((Button) rootView.findViewById(R.id.actionbar_right_btn)).setVisibility(View.GONE);
	}

	/**
	 * Inflates one row per cart item, sums quantities and prices, then fills the totals panel. The
	 * subtotal is the plain sum of each item's price field; for example, items with prices 4.50
	 * and 6.00 give a subtotal of 10.50.
	 */
	private void bindList(final GetCartResult.GetCartItemUpdate cartObj) {

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		double amount = 0.0;
		int qty = 0;
		int incExt = 0;

		((Button) rootView.findViewById(R.id.actionbar_right_btn)).setVisibility(View.VISIBLE);

		for (final CartItem i : cartObj.cartItems) {

			final View vRow = inflater.inflate(R.layout.lst_edit_menu_item, null);

			final View vBackground = vRow.findViewById(R.id.lstEditAddressItem);

			// The first row gets the top-edge background and every later row gets the middle one.
			if (incExt == 0) {
				vBackground.setBackgroundResource(R.drawable.btn_menu_top);
			} else {
				vBackground.setBackgroundResource(R.drawable.btn_menu_middle);
			}

			final TextView tvName = (TextView) vRow.findViewById(R.id.menu_item_name);
			final TextView vPrice = (TextView) vRow.findViewById(R.id.menuItemPrice);
			final TextView vQuantity = (TextView) vRow.findViewById(R.id.menuItemCounter);

			vPrice.setText("$" + formatPrice(i.price));
			vQuantity.setText(String.valueOf(i.quantity));

			qty += i.quantity;
			amount += i.price;

			final TextView vDescription = (TextView) vRow.findViewById(R.id.menu_item_desc);

			// Splits a description at its first '(' when the item has option prices. For "Burger
			// (Cheese)", the name becomes "Burger " and the description becomes "(Cheese)". With
			// no '(', indexOf returns -1, substring throws, and the catch puts the whole text in
			// the description while the name is never set.
			if (i.getOption_choice_prices() != null && i.getOption_choice_prices().size() > 0) {
				vDescription.setVisibility(View.VISIBLE);
				try {
					// Split "name (options)" into name and option description
					String tName = i.description.substring(i.description.indexOf('('));
					tvName.setText(i.description.substring(0, i.description.indexOf('(')));
					vDescription.setText(tName);
				} catch (Exception e) {
					e.printStackTrace();
					vDescription.setText(i.description);
				}
			} else
				tvName.setText(i.description);

			// The row's CartItem is kept as its tag so that edit mode can hand it to doDeleteItem.
			vRow.setTag(i);

			vRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final CartItem ci = i;
					Log.i(tag, "onCartItem Click");
					// Opens the item for editing with the first service and first cart from
					// mResponse.
					doGetMenu(2, mResponse.updated.services.get(0), ci, mResponse.updated.carts.get(0));
				}
			});

			// Inserting at childCount - 1 keeps the "add more" row last and leaves the items in
			// response order.
			vCartItemsContainer.addView(vRow, vCartItemsContainer.getChildCount() - 1);

			incExt++;
		}

		Log.d(tag, "setCartInfo");
		setCartInfo(cartObj, amount, qty, cartObj.services);
	}

	/**
	 * Fills the totals panel from the first cart and, when promotions is non-null, its first
	 * promotion. Each fee row is shown only when its amount is positive.
	 */
	private void setCartInfo(GetCartResult.GetCartItemUpdate cartUpdate, double amount, int qty, ArrayList<Restaurant> restaurants) {

		final Cart c = cartUpdate.carts.get(0);
		Promotion promotion = null;
		if(cartUpdate.promotions!=null)
			promotion = cartUpdate.promotions.get(0);
		
		final Restaurant r = findRestaurantById(c.service_id, restaurants);
		TextView tvSubTotal = (TextView) rootView.findViewById(R.id.cartSubTotalTv);
		TextView tvDelivery = (TextView) rootView.findViewById(R.id.cartDeliveryTv);
		TextView tvDriverSup = (TextView) rootView.findViewById(R.id.cartDriverSupTv);
		TextView tvFuelC = (TextView) rootView.findViewById(R.id.cartFuelSurchargeTv);
		TextView tvTax = (TextView) rootView.findViewById(R.id.cartTaxTv);
		TextView tvGratuity = (TextView) rootView.findViewById(R.id.cartGratuityTv);
		TextView tvTotal = (TextView) rootView.findViewById(R.id.cartTotalTv);
		TextView tvSmallOrder = (TextView) rootView.findViewById(R.id.cartSmallOrderTv);
		
		TextView tvPromoAmmount = (TextView) rootView.findViewById(R.id.cartDiscountTv);
		
		TextView tvBalAmmount = (TextView) rootView.findViewById(R.id.cartBalanceTv);
		
		View vTax = rootView.findViewById(R.id.cartTaxContainer);
		View vSmallOrder = rootView.findViewById(R.id.cartSmallOrderContainer);
		View vFuelSurcharge = rootView.findViewById(R.id.cartFuelSurcharge);
		View vGratuityBtn = rootView.findViewById(R.id.cartGratuityBtn);
		View vDriverSup = rootView.findViewById(R.id.cartDriverContainer);
		View vDelivery = rootView.findViewById(R.id.cartDelivery);
		
		View vPromoAmmountLayout = rootView.findViewById(R.id.cartDiscount);

		View layoutBalAmm = rootView.findViewById(R.id.cartBalance);
		
		RelativeLayout layoutTotal = (RelativeLayout) rootView.findViewById(R.id.cartTotal);

		
		// Takeout hides the delivery, driver support and gratuity views. The delivery and driver
		// support rows are set again further down from their amounts, so those later checks decide
		// their final visibility; only the gratuity button keeps this setting.
		if (Service.ServiceType.takeout.toString().equals(r.service_type)) {
			vDelivery.setVisibility(View.GONE);
			vDriverSup.setVisibility(View.GONE);
			vGratuityBtn.setVisibility(View.GONE);
		} else {
			vDelivery.setVisibility(View.VISIBLE);
			vDriverSup.setVisibility(View.VISIBLE);
			vGratuityBtn.setVisibility(View.VISIBLE);
		}

		if (c.tax > 0) {
			vTax.setVisibility(View.VISIBLE);
			tvTax.setText("$" + formatPrice(c.tax));
		} else {
			vTax.setVisibility(View.GONE);
		}

		if (c.surcharge > 0) {
			vSmallOrder.setVisibility(View.VISIBLE);
			tvSmallOrder.setText("$" + formatPrice(c.surcharge));
		} else {
			vSmallOrder.setVisibility(View.GONE);
		}

		if (c.fuel_surcharge > 0) {
			vFuelSurcharge.setVisibility(View.VISIBLE);
			tvFuelC.setText("$" + formatPrice(c.fuel_surcharge));
		} else {
			vFuelSurcharge.setVisibility(View.GONE);
		}

		RelativeLayout specialInstLayout =  (RelativeLayout)rootView.findViewById(R.id.menuItemSpecialInstructions);
		
		TextView tvSpecialInstructions = (TextView)specialInstLayout.findViewById(R.id.menuItemOptionSpecialInstructionsTextV);

		// The subtotal is the sum computed in bindList, not a field of the cart.
		tvSubTotal.setText("$" + formatPrice(amount));
		if (c.delivery > 0) {
			vDelivery.setVisibility(View.VISIBLE);
			tvDelivery.setText("$" + formatPrice(c.delivery));
		} else {
			vDelivery.setVisibility(View.GONE);
		}
		if (c.driver_support > 0) {
			vDriverSup.setVisibility(View.VISIBLE);
			tvDriverSup.setText("$" + formatPrice(c.driver_support));
		} else {
			vDriverSup.setVisibility(View.GONE);
		}
		tvTotal.setText("$" + formatPrice(c.total));
		((TextView) rootView.findViewById(R.id.cartRestaurantName)).setText(c.getLabelBeforeComma());

		// Both branches display c.tip. When the percentage tip and fixed tip are both zero, the
		// text is left as it already was.
		if (c.percentage_tip != 0) {
			tvGratuity.setText("$" + formatPrice(c.tip));
		} else if (c.fixed_tip != 0) {
			tvGratuity.setText("$" + formatPrice(c.tip));
		}

		if (c.food_comments != null) {
			tvSpecialInstructions.setText(c.food_comments);
			tvSpecialInstructions.setVisibility(View.VISIBLE);
		} else
			tvSpecialInstructions.setVisibility(View.GONE);


		
		// Shows the discount only when the subtotal meets the promotion's minimum. For example,
		// with a minimum of 15, a subtotal of 12 skips this block and reaches the hide block
		// below.
		if(c.isPromoCode() && promotion !=null && amount >= promotion.minimum_order){			
			Log.d(tag, "promo_ammount > 0 and minOrder "+c.minimum_order);
			layoutTotal.setBackgroundResource(R.drawable.btn_menu_middle);
			vPromoAmmountLayout.setVisibility(View.VISIBLE);
			tvPromoAmmount.setText("$" + formatPrice(c.promo_amount));
		}
		
		// Subtotal dropped below the promotion's minimum: hide the discount and drop the code
		if(promotion !=null && amount < promotion.minimum_order && vPromoAmmountLayout.getVisibility()==View.VISIBLE ){
			Log.d(tag, "hide disccount ammount");
			vPromoAmmountLayout.setVisibility(View.GONE);
			vPromoAmmountLayout.refreshDrawableState();

			layoutBalAmm.setVisibility(View.GONE);
			layoutBalAmm.refreshDrawableState();

			Log.d(tag, "promo < minOrder "+promotion.minimum_order);			
			quitPromotionCode(c);
		}
		
		Log.d(tag,"BALANCE:"+c.balance);
		
		// The balance row changes only when the balance differs from the total. When the two are
		// equal, the row keeps its earlier state.
		if(c.balance != c.total){
			
			Log.d(tag, "Balance distinct total: "+c.total + " c.isPromoCode() "+c.isPromoCode() +" subtotal "+amount+" min order "+c.minimum_order);
			
			// This test uses the cart's minimum_order, not the promotion's. A zero balance shows
			// total minus promo_amount; for example, a total of 20 with a promotion of 5 shows 15.
			if(c.isPromoCode() && promotion != null && amount >= c.minimum_order){
				layoutTotal.setBackgroundResource(R.drawable.btn_menu_middle);
				layoutBalAmm.setVisibility(View.VISIBLE);
				tvBalAmmount.setText("$" + formatPrice((c.balance == 0.0)? (c.total - c.promo_amount) : c.balance ));
			}
			else if(c.use_waiterbucks && c.use_waiterbucks_amount == 0.0 && c.balance == 0.0){
				layoutBalAmm.setVisibility(View.GONE);
				layoutBalAmm.refreshDrawableState();
			}

		}		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cartBtnAddMoreItems) {
			doAddMoreItemsToCart();
		} else if (v.getId() == R.id.cartCancelBtn) {
			// The cancel request is sent only after the user confirms the dialog.
			showConfimationDialog(getActivity(), "Message", "Are you sure you want to cancel this cart?", new ConfirmationCallback() {

				@Override
				public void onConfirm() {
					doCancelCart();
				}
			});
		} else if (v.getId() == R.id.cartCheckoutBtn) {
			// A logged-in user is stopped with a message when the cart's food amount is below the
			// service minimum; for example, food of 8 against a minimum of 10 shows the minimum. A
			// logged-out user is sent to login, and the post-login runnable is armed first.
			if (AppUtils.isLoggedIn(getActivity())) {
				Restaurant service = mResponse.updated.services.get(0);
				// Writes the restaurant name into the service object held inside mResponse, so
				// later reads of that service see the change.
				service.analyticsName = mResponse.updated.restaurants.get(0).name;
				Log.i(tag, "The restaurant analytics code is: " + service.analyticsName);
				Cart checkedCart = mResponse.updated.carts.get(0);
				if (checkedCart.food < service.minimum_order) {
					String message = "The minimum order amount is $" + formatPrice(service.minimum_order);
					showMessageDialog(getActivity(), "Message", message);
				} else
					goToCheckout(2, mResponse.updated.carts.get(0), service, getLatestUsedAddresss(), null);
			} else {
				requestLogIn = true;
				mPostLoginRunnable = new Runnable() {

					@Override
					public void run() {
						// The return value of getLatestUsedAddresss is discarded here;
						// requestLogIn is cleared whether or not the user is logged in.
						if (AppUtils.isLoggedIn(getActivity())) {
							getLatestUsedAddresss();
						} 
						requestLogIn = false;
					}

				};
				goToLogin(2);
			}
		}

		else if (v.getId() == R.id.actionbar_right_btn) {
			// EDIT MODE
			toggleEditMode(mEditMode ? false : true);
		}

		else if (v.getId() == R.id.cartBtnAddMoreItemsEdit) {
			doAddMoreItemsToCart();
		} else if(v.getId() == R.id.menuItemPromotionCode){
			Log.d(tag, "click in "+R.id.menuItemPromotionCode);			
			goToPromotionCode(2,mResponse.updated.carts.get(0));
		} else if(v.getId() == R.id.menuItemSpecialInstructions){
			goToSpecialInstructions(2,mResponse.updated.carts.get(0));
		} else if(v.getId() == R.id.cartGratuityBtn){
			goToGratuity(mResponse.updated.carts.get(0));
		} else if(v.getId() == R.id.driverSupTooltip){
			addDriverSupportTooltip(v);
		} else if(v.getId() == R.id.smallOrderTooltip){
			addSmallOrderTooltip(v);
		} else {
			super.onClick(v);
		}

	}

	/**
	 * Opens the cart's restaurant so more items can be added. It copies next_available from the
	 * cart onto the service object, then uses the latest used address, or a Location built from
	 * the latest latitude and longitude when no address is available.
	 */
	private void doAddMoreItemsToCart() {

		Cart cart = mResponse.updated.carts.get(0);

		Restaurant service = findRestaurantById(cart.service_id, mResponse.updated.services);

		service.next_available = cart.next_available;

		Address address = getLatestUsedAddresss();

		if (address != null) {

			// launch restaurants
			goToRestaurant(2, service, address, null);
		} else {

			// use coordinates
			Location location = new Location("foodorders.example");

			// Only the coordinates are set on this Location; the provider string passed to its
			// constructor is just a label.
			location.setLatitude(getLatestUsedLatitude());
			location.setLongitude(getLatestUsedLongitude());

			// launch restaurants
			goToRestaurant(2, service, location, null);
		}
	}

	/**
	 * Looks up the tooltip hosts and runs a reload that show() deferred because it was called
	 * before the activity existed.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mToolTipFrameLayout = (ToolTipRelativeLayout) rootView.findViewById(R.id.activity_main_tooltipframelayout);	
		mToolTipFrameLayoutSmallOrder = (ToolTipRelativeLayout) rootView.findViewById(R.id.activity_main_tooltipframelayout_smallorder);
		
		Log.d(tag, "onActivityCreated toggleReload " + toggleReload);
		
		if (toggleReload) {
			reloadCart();
		}
	}

	/**
	 * Turning edit mode on reveals the edit variant of the add-more button in the last row and a
	 * delete toggle in every other row. Turning it off hides them again. The action bar button
	 * text follows the mode.
	 */
	private void toggleEditMode(boolean mode) {

		if (mode) {
			// MAKE ITEM EDITABLE
			mEditMode = true;

			for (int i = 0; i < vCartItemsContainer.getChildCount(); i++) {
				final View vRow = vCartItemsContainer.getChildAt(i);

				if (i == vCartItemsContainer.getChildCount() - 1) {
					View vBtnAdd = vRow.findViewById(R.id.cartBtnAddMoreItemsEdit);
					vBtnAdd.setVisibility(View.VISIBLE);
					// Routes this button to the cartBtnAddMoreItemsEdit branch of onClick.
					vBtnAdd.setOnClickListener(this);

				} else {
				
					final View vBtnEdit = vRow.findViewById(R.id.addressesBtnDelete);
					vBtnEdit.setVisibility(View.VISIBLE);
					// The row's CartItem is copied onto the toggle button as its tag.
					vBtnEdit.setTag(vRow.getTag());

					final View vBtnDeleteFull = vRow.findViewById(R.id.addressBtnDeleteFull);					

					vBtnDeleteFull.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							TaskCallback<Result> callback = new TaskCallback<Result>() {
								
								@Override
								public void success(Context context, Result result) {
									Log.i(tag, "Cart has been updated");
									
									// Edit mode is reset, including the Edit label, before
									// reloadCart rebuilds the rows from the updated cart.
									toggleEditMode(false);
																		
									reloadCart();
								}
								
								@Override
								public void fail(Context context, Throwable error) {
									onFail(context, error);
								}
							};

							doDeleteItem((CartItem) vRow.getTag(), callback);
						}
					});

					vBtnEdit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// isShown also checks ancestor visibility. Each tap shows or hides the
							// full delete button, and the toggle's rotation animation goes in the
							// matching direction.
							if (!vBtnDeleteFull.isShown()) {
								vBtnDeleteFull.setVisibility(View.VISIBLE);
								vBtnEdit.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_90));
								vBtnDeleteFull.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));

							} else {
								vBtnDeleteFull.setVisibility(View.GONE);
								vBtnEdit.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_back));
								vBtnDeleteFull.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right));

							}
						}
					});
				}
			}

			((Button) rootView.findViewById(R.id.actionbar_right_btn)).setText("Done");

		} else {
			// DONE
			mEditMode = false;

			// Hides both delete controls on every item row and the edit add-more button on the
			// last row.
			for (int i = 0; i < vCartItemsContainer.getChildCount(); i++) {
				final View vRow = vCartItemsContainer.getChildAt(i);

				if (i == vCartItemsContainer.getChildCount() - 1) {

					View vBtnEdit = vRow.findViewById(R.id.cartBtnAddMoreItemsEdit);
					vBtnEdit.setVisibility(View.GONE);
				} else {
					final View vBtnEdit = vRow.findViewById(R.id.addressesBtnDelete);
					final View vBtnDeleteFull = vRow.findViewById(R.id.addressBtnDeleteFull);
					vBtnEdit.setVisibility(View.GONE);
					vBtnDeleteFull.setVisibility(View.GONE);
					vBtnEdit.setTag(vRow.getTag());
				}
			}

			((Button) rootView.findViewById(R.id.actionbar_right_btn)).setText("Edit");
		}

	}


	/**
	 * The first tap builds the tooltip with a click-to-dismiss listener. Later taps remove it when
	 * the host has any child, or show it again otherwise. A tooltip shown again in that branch
	 * gets no click listener, so the next anchor tap is what hides it.
	 */
	private void addDriverSupportTooltip(View anchor){		
			
			ToolTip toolTip = new ToolTip()			                  
            	.withText("While not a tip per se, "+
        		"Driver Support charges are pooled and used to pay our drivers base wages "+
        		"and mileage as they use their own vehicles. Driver Gratuity may be optionally added, "+
        		"and is in no way required, but goes directly to your Driver, and is always appreciated")
            	.withColor(getResources().getColor(R.color.white))
				.withShadow();			
			
			 if (mRedToolTipView == null) {
		            mRedToolTipView =  mToolTipFrameLayout.showToolTipForView(toolTip, anchor);
		            ToolTipView.OnToolTipViewClickedListener listenerRed = new ToolTipView.OnToolTipViewClickedListener() {
		                @Override
		                public void onToolTipViewClicked(ToolTipView toolTipView) {
		                    toolTipView.remove();
		                }
		            };
		           mRedToolTipView.setOnToolTipViewClickedListener(listenerRed);		           
		        } 
			 else {
		           	// A non-empty host layout is treated as meaning the tooltip is currently
		           	// showing.
		           	if(mToolTipFrameLayout.getChildCount()>0){
		           		mRedToolTipView.remove();		           		
		           	}
		            else {
		            	mRedToolTipView =  mToolTipFrameLayout.showToolTipForView(toolTip, anchor);
		            }
		        }
			
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any in-flight fetch or cancel request once the views they update are gone.
		cancelWork(mTask);
		cancelWork(mCancelTask);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uses the same toggle scheme as the driver-support tooltip, but keeps the ToolTip object in
	 * mSmallOrderTooltip so later taps show it again without rebuilding it.
	 */
	private void addSmallOrderTooltip(View anchor) {
		if (mTooltipView == null) {
			mSmallOrderTooltip = new ToolTip().withText("Foodorders.example allows you to order below our normal minimum order size by accessing a small order surcharge. This charge will diminish/disappear as you apprach/exceed our minimum order size.").withColor(getResources().getColor(R.color.white))
					.withShadow();

			mTooltipView = mToolTipFrameLayoutSmallOrder.showToolTipForView(mSmallOrderTooltip, anchor);
			ToolTipView.OnToolTipViewClickedListener listener = new ToolTipView.OnToolTipViewClickedListener() {
				@Override
				public void onToolTipViewClicked(ToolTipView toolTipView) {
					toolTipView.remove();
				}
			};
			mTooltipView.setOnToolTipViewClickedListener(listener);
		} else {
			if (mToolTipFrameLayoutSmallOrder.getChildCount() > 0) {
				mTooltipView.remove();
			} else {
				mTooltipView = mToolTipFrameLayoutSmallOrder.showToolTipForView(mSmallOrderTooltip, anchor);
			}
		}

	}
    
	/**
	 * Configures the base fragment's action bar with the title "Cart" and a right button first
	 * labelled "Edit", which toggleEditMode relabels.
	 */
	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "Cart";
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Edit";
	}

	@Override
	protected String getAnalyticsName() {
		return "Cart Screen";
	}
		
}
