/*
 * Base class for the app's screens: it reads screen inputs from the fragment arguments, builds and
 * starts REST calls, routes navigation into tab containers, and turns failures into toasts,
 * dialogs or a logout. Each web call follows the same path: make a progress dialog, wrap an action
 * object in a ServiceTask, attach the caller's TaskCallback, build the parameter list starting
 * from setAuthParams, then execute. Several calls are kept in fields so onDestroy can cancel them,
 * and a newer call replaces the reference to an older one in the same field. Navigation goes
 * through showChildFragmentInTab or showDialog on HomeActivity, so nearly every goTo method
 * requires a HomeActivity host. Subclasses change the action bar and analytics by overriding the
 * protected hook methods near the end.
 */
package com.pelleza.android.fragments.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.CommentsActivity;
import com.pelleza.android.HomeActivity;
import com.pelleza.android.R;
import com.pelleza.android.fragments.AddAddressFragment;
import com.pelleza.android.fragments.AddCreditCardFragment;
import com.pelleza.android.fragments.AddressesFragment;
import com.pelleza.android.fragments.ChangeEmailFragment;
import com.pelleza.android.fragments.ChangeNameFragment;
import com.pelleza.android.fragments.ChangePasswordFragment;
import com.pelleza.android.fragments.CheckoutConfirmationFragment;
import com.pelleza.android.fragments.CheckoutFragment;
import com.pelleza.android.fragments.CoporateAccountsFragment;
import com.pelleza.android.fragments.CreditCardsFragment;
import com.pelleza.android.fragments.DeleteAccountFragment;
import com.pelleza.android.fragments.DeliveryAddressFragment;
import com.pelleza.android.fragments.DeliveryFragment;
import com.pelleza.android.fragments.DeliveryTimeFragment;
import com.pelleza.android.fragments.ForgotPassFragment;
import com.pelleza.android.fragments.GratuityFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.MealPeriodFragment;
import com.pelleza.android.fragments.MenuItemsFragment;
import com.pelleza.android.fragments.MenuItemsOptionsChoserFragment;
import com.pelleza.android.fragments.MenuItemsOptionsFragment;
import com.pelleza.android.fragments.MoreSortsFragment;
import com.pelleza.android.fragments.NoInternetFragment;
import com.pelleza.android.fragments.OptionChooserFragment;
import com.pelleza.android.fragments.OrderReceiptReviewsFragment;
import com.pelleza.android.fragments.OrdersFragment;
import com.pelleza.android.fragments.PhotoEditionFragment;
import com.pelleza.android.fragments.ProfileFragment;
import com.pelleza.android.fragments.PromotionCodeFragment;
import com.pelleza.android.fragments.RegisterFragment;
import com.pelleza.android.fragments.ReplayOrderFragment;
import com.pelleza.android.fragments.RestaurantFragment;
import com.pelleza.android.fragments.RestaurantsFilterFragmentNew;
import com.pelleza.android.fragments.RestaurantsFragmentNew;
import com.pelleza.android.fragments.ReviewsFragment;
import com.pelleza.android.fragments.SelectDayFragment;
import com.pelleza.android.fragments.SelectVcsSiteFragment;
import com.pelleza.android.fragments.SettingsFragment;
import com.pelleza.android.fragments.SpecialInstructionsFragment;
import com.pelleza.android.fragments.TakeoutFragment;
import com.pelleza.android.fragments.TextEntryDialogFragment;
import com.pelleza.android.fragments.VcsStoresFragment;
import com.pelleza.android.fragments.WaiterbucksFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.CreditCard;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.model.GoogleAccountSignIn;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.PostalCode;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service.ServiceType;
import com.pelleza.android.model.UserProfile;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.AddAddressAction;
import com.pelleza.android.services.actions.AddCreditCardAction;
import com.pelleza.android.services.actions.GetCartAction;
import com.pelleza.android.services.actions.GetCartsAction;
import com.pelleza.android.services.actions.GetCorporateAccountsAction;
import com.pelleza.android.services.actions.GetCreditCardsAction;
import com.pelleza.android.services.actions.GetVcsInstancesAction;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.actions.RemoveItemFromCartAction;
import com.pelleza.android.services.actions.SearchRestaurantsAction;
import com.pelleza.android.services.actions.UpdateCartAction;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.GetStoreInventoryResult;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.CartResto;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every screen inherits the click listener so action bar buttons can be wired to this; subclasses
 * override onClick to react to them.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, Serializable {
	/**
	 * Evaluated per instance, so log lines carry the concrete subclass name, not "BaseFragment".
	 */
	private String tag = getClass().getSimpleName();

	/**
	 * Shared by doGetMenu, doGetCreditCards and doGetCorporateAccounts, so starting one of them
	 * drops the reference to the previous task and onDestroy can cancel only the latest.
	 */
	private ServiceTask mTask;
	private ServiceTask mTaskSearchRestos;
	/**
	 * Holds the last waiter bucks fetch or update; updateCart and the delivery update methods use
	 * local tasks instead.
	 */
	private ServiceTask mUpdateTask;
	private ServiceTask mDeleteTask;
    private ServiceTask mVcsTask;
    private ServiceTask mGetCartsTask;
    
    /**
     * Only logs the name from getAnalyticsName; the default null return logs nothing.
     */
    @Override
    public void onStart() {
		super.onStart();

        // Log analytics event
        String analyticsName = getAnalyticsName();
        if (analyticsName != null) {
            Log.i(tag, "Pushing event to analytics: " + analyticsName);
        }
    }

	/**
	 * Each argument getter reads one key from the arguments Bundle; the ones with a null check
	 * return null (or 0 or -1) on a fragment created without arguments, while the others throw in
	 * that case.
	 */
	public Address getAddress() {
		return getArguments() != null ? (Address)getArguments().get("address") : null;
	}

	public Calendar getSelectedDate()
	{
		return getArguments() != null ? (Calendar)getArguments().getSerializable("date") : null;
	}

	public ServiceType getServiceType()
	{
		return getArguments() != null ? (ServiceType)getArguments().getSerializable("type") : null;
	}

	public Location getLocation()
	{
		return getArguments() != null ? (Location)getArguments().getParcelable("location") : null;
	}

    /**
     * Bundle.getInt also returns 0 when the "tab" key is missing, so tab 0 is the fallback both
     * with and without arguments.
     */
    public int getTab()
    {
        return getArguments() != null ? getArguments().getInt("tab") : 0;
    }

	/**
	 * No null check on getArguments, so the fragment must have been created with arguments; a
	 * missing "resto" key gives null.
	 */
	public Restaurant getRestaurant() {
		return (Restaurant)getArguments().get("resto");
	}

	public MenuSection getMenuSection() {
		return (MenuSection)getArguments().get("menuSection");
	}

	/**
	 * The unchecked cast trusts whatever list was stored under "vcsInstances"; a wrong element
	 * type only fails later, when an element is read.
	 */
	public ArrayList<VcsInstance> getVcsInstances() {
		return (ArrayList<VcsInstance>)getArguments().get("vcsInstances");
	}

	public VcsInstanceResponse getVcsInstanceResponse() {
		return (VcsInstanceResponse)getArguments().get("vcsInstanceResponse");
	}

	public ArrayList<CartResto> getRestoCarts() {
		return (ArrayList<CartResto>)getArguments().get("restoCart");
	}

	public ArrayList<Restaurant> getRestos() {
		return (ArrayList<Restaurant>)getArguments().get("restos");
	}

	public VcsSite getVcsSite() {
		return (VcsSite)getArguments().get("vcsSite");
	}

	public VcsInstance getVcsInstance() {
		return (VcsInstance)getArguments().get("vcsInstance");
	}

	public MenuItem getMenuItem() {
		return (MenuItem)getArguments().get("menuItem");
	}

	public Cart getCart() {
        return getArguments() != null ? (Cart) getArguments().getSerializable("cart") : null;
    }

	public ArrayList<Cart> getCarts() {
		return getArguments() != null ? (ArrayList<Cart>) getArguments().getSerializable("carts") : null;
	}

    /**
     * Action bar setup runs only when the host is HomeActivity; on any other host the method
     * returns right after the super call.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		
		if (!HomeActivity.class.isInstance(getActivity())) {
			return;
		}

        // Any failure in the block below, such as a layout without the action bar ids, is caught
        // and logged, so a screen with a partial action bar still opens.
        if (hasActionBar()) {
            try {
                ((TextView)getView().findViewById(R.id.actionbar_title)).setText(getActionBarTitle());
                // A null text from the hook keeps the right text button hidden; a drawable id of
                // -1 means no left icon.
                if (getActionBarRightBtnText() != null) {
                    Button btn = (Button)getView().findViewById(R.id.actionbar_right_btn);
                    btn.setText(getActionBarRightBtnText());
                    btn.setContentDescription(btn.getText());

                    if (getActionBarRightBtnDrawableLeft() != -1) {
                        btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getActionBarRightBtnDrawableLeft()), null, null, null);
                    }

                    btn.setVisibility(View.VISIBLE);
                    // Both right buttons send their clicks to this fragment's onClick, which
                    // subclasses override to handle them.
                    btn.setOnClickListener(this);
                }

                if (hasCustomRightButton()) {
					ImageButton btn = (ImageButton)getView().
							findViewById(R.id.actionbar_right_custom_btn);
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(this);
                }
            } catch (Exception exception) {
            	Log.w(tag, "Could not update action bar title");
            }
        }
    }

	/**
	 * Not a lifecycle callback: a fragment hosted by CommentsActivity has to call this itself; it
	 * repeats the action bar setup of onActivityCreated for that host.
	 */
	public void activityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		
		if (!CommentsActivity.class.isInstance(getActivity())) {
			return;
		}

        if (hasActionBar()) {
            try {
                ((TextView)getView().findViewById(R.id.actionbar_title)).setText(getActionBarTitle());
                if (getActionBarRightBtnText() != null) {
                    Button btn = (Button)getView().findViewById(R.id.actionbar_right_btn);
                    btn.setText(getActionBarRightBtnText());
                    btn.setContentDescription(btn.getText());

                    if (getActionBarRightBtnDrawableLeft() != -1) {
                        btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getActionBarRightBtnDrawableLeft()), null, null, null);
                    }

                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(this);
                }

                if (hasCustomRightButton()) {
					ImageButton btn = (ImageButton)getView().
							findViewById(R.id.actionbar_right_custom_btn);
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(this);
                }
            } catch (Exception exception) {
            	Log.w(tag, "Could not update action bar title");
            }
        }
    }

    /**
     * Fetches the user's carts, including checked out ones.
     * @param context
     * @param vcsOnly
     * @param success
     */
    protected void getVcsCarts(Context context, boolean vcsOnly,
                               TaskCallback<Result> success) {
		// Defaults: run on the serial AsyncTask executor and show a progress dialog.
		getVcsCarts(context, vcsOnly, success, false, true);
	}

	/**
	 * Fetches the user's carts, including checked out ones.
	 * @param context
	 * @param vcsOnly
	 * @param success
	 * @param async
	 * @param showProgress
	 */
    protected void getVcsCarts(Context context, boolean vcsOnly,
                               TaskCallback<Result> success, boolean async, boolean showProgress)
    {
		// Invoke carts service
        if (context != null) {
			// Show progress dialog
			WaiterProgressDialog progressDialog = null;
			// Without progress the dialog stays null and is handed to ServiceTask that way.
			if (showProgress) {
				progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
			}

			// Create task
			mGetCartsTask = new ServiceTask(getActivity(), progressDialog,
					new GetCartsAction(getActivity()));
			mGetCartsTask.setCallback(success);

			ArrayList<ApiParam> params = setAuthParams();
			// The flag asks for checked-out carts too; vcsOnly adds a second flag that narrows the
			// list.
			params.add(ApiParam.makeParam("include_checked_out", Integer.valueOf(1)));

			if (vcsOnly) {
				params.add(ApiParam.makeParam("vcs", Integer.valueOf(1)));
			}

			// Execute
			if (async) {
				startMyTask(mGetCartsTask, params.toArray(new ApiParam[params.size()]));
			} else {
				mGetCartsTask.execute(params.toArray(new ApiParam[params.size()]));
			}
        } else {
            // With a null context nothing is requested and the callback is never called.
            Log.e(tag, "can't get the vcs carts, context is null");
        }
    }

	/**
	 * Searches by street address; address.postal_code must be non-null because its name is read
	 * directly, while a missing city or state just sends a null value.
	 */
	protected void doSearchRestaurants(Address address, ServiceType type,
			Calendar time, double radius, TaskCallback<Result> callback)
	{
		// Build progress dialog
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		progressDialog.setMessage("Loading");
		
		mTaskSearchRestos = new ServiceTask(getActivity(), progressDialog, 
				new SearchRestaurantsAction(getActivity()));
		mTaskSearchRestos.setCallback(callback);

		// Build params
		ApiParam ap1, ap2, ap3;
		// Same credential choice as setAuthParams: a logged-in user sends the session token and
		// null client credentials, a guest sends the client credentials and a null token.
		if(AppUtils.isLoggedIn(getActivity()))
		{
			ap1 = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
			ap2 = ApiParam.makeParam("client_id", (String) null);
			ap3 = ApiParam.makeParam("client_secret", (String) null);
		}
		else
		{
			ap1 = ApiParam.makeParam("oauth_token", (String) null);
			ap2 = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
			ap3 = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
		}

		ApiParam ap4 = ApiParam.makeParam("address1", address.address1);
		ApiParam ap5 = ApiParam.makeParam("city", address.city != null ? address.city.name : null);
		ApiParam ap6 = ApiParam.makeParam("state", address.state != null ? address.state.name : null);
		ApiParam ap7 = ApiParam.makeParam("zip_code", address.postal_code.name);
		ApiParam ap8 = ApiParam.makeParam("type", type.toString());
		// One page of up to 400 results is requested, so no further pages are fetched.
		ApiParam ap9 = ApiParam.makeParam("sort", SearchRestaurantsAction.SortSearchRestaurants.default_sort.toString());
		ApiParam ap10 = ApiParam.makeParam("page", Integer.valueOf(1));
		ApiParam ap11 = ApiParam.makeParam("per_page", Integer.valueOf(400));
		// -1.0 means no radius, and the parameter then carries null; for example 5.0 is sent as
		// "5.0".
		ApiParam ap13 = ApiParam.makeParam("radius", radius!= -1.0 ? String.valueOf(radius) : null);

		// Invoke Web Service
		if(time != null)
		{
			Log.i(tag, "Searching for a later date ");
			// Unix time in seconds, truncated to int; for example a Calendar at 1,700,000,000,500
			// ms sends 1700000000.
			ApiParam ap12 = ApiParam.makeParam("time", Integer.valueOf((int) (time.getTimeInMillis() / 1000L)));
			// Both branches pass the client credentials and token first; the two calls differ only
			// by the time parameter.
			mTaskSearchRestos.execute(ap2, ap3, ap1, ap4, ap5, ap6, ap7, ap8, ap9, ap10, ap11, ap12, ap13);
		}
		else
			mTaskSearchRestos.execute(ap2, ap3, ap1, ap4, ap5, ap6, ap7, ap8, ap9, ap10, ap11, ap13);
	}

    /**
     * Searches by coordinates instead of address; type is sent with name() here, where the address
     * variant uses toString().
     */
    protected void doSearchRestaurants(Location location, ServiceType type,
                                       Calendar time, double radius, TaskCallback<Result> callback)
    {
        // Build progress dialog
        WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        progressDialog.setMessage("Loading");

        mTaskSearchRestos = new ServiceTask(getActivity(), progressDialog,
                new SearchRestaurantsAction(getActivity()));
        mTaskSearchRestos.setCallback(callback);

        // Build params
        ApiParam ap1, ap2, ap3;
        if(AppUtils.isLoggedIn(getActivity()))
        {
            ap1 = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
            ap2 = ApiParam.makeParam("client_id", (String) null);
            ap3 = ApiParam.makeParam("client_secret", (String) null);
        }
        else
        {
            ap1 = ApiParam.makeParam("oauth_token", (String) null);
            ap2 = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
            ap3 = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
        }

		ApiParam ap4 = ApiParam.makeParam("latitude", Double.valueOf(location.getLatitude()));
		ApiParam ap5 = ApiParam.makeParam("longitude", Double.valueOf(location.getLongitude()));
		ApiParam ap6 = ApiParam.makeParam("type", type.name());
		ApiParam ap7 = ApiParam.makeParam("sort", SearchRestaurantsAction.SortSearchRestaurants.default_sort.toString());
		ApiParam ap8 = ApiParam.makeParam("page", Integer.valueOf(1));
		ApiParam ap9 = ApiParam.makeParam("per_page", Integer.valueOf(400));

		// Takeout searches use a minimum radius of 15
		if(type.toString().equals(ServiceType.takeout.toString()))
		{
			// Any radius up to 10, including the -1 "no radius" value, is raised to 15; for
			// example 8 gives 15 and 12 stays 12, so a takeout search always sends a radius.
			if(radius <= 10.0) radius = 15.0;
		}

		ApiParam ap11 = ApiParam.makeParam("radius", radius!= -1.0 ? String.valueOf(radius) : null);

		// Invoke Web Service
		if(time != null)
		{
			ApiParam ap10 = ApiParam.makeParam("time", Integer.valueOf((int) (time.getTimeInMillis() / 1000L)));
			mTaskSearchRestos.execute(ap2, ap3, ap1, ap4, ap5, ap6, ap7, ap8, ap9, ap10, ap11);
		}
		else
			mTaskSearchRestos.execute(ap2, ap3, ap1, ap4, ap5, ap6, ap7, ap8, ap9, ap11);
	}
	
	/**
	 * Clears the code on the cart object itself before the request, so the local cart shows no
	 * promo even if the call fails; failures go through onFail.
	 */
	public void quitPromotionCode(Cart cart)
	{
		if (cart == null)
		{
			Log.d(tag, "cart == null");
			return;
		}

		cart.promo_code = "";
		updateCartPromoCode(cart, new TaskCallback<Result>() {

			@Override
			public void success(Context context, Result result) {
				CreateCartResult avResult = (CreateCartResult) result;
			}

			@Override
			public void fail(Context context, Throwable error) {
				onFail(context, error);
			}
		});
	}

	/**
	 * Works on the cart from the arguments; after success its promo_amount is taken from the first
	 * cart in the response's updated list.
	 */
	public void quitPromotionCode()
	{
		if (getCart() == null)
		{
			Log.d(tag, "getCart == null");
			return;
		}
		
		getCart().promo_code = "";
		updateCartPromoCode(getCart(), new TaskCallback<Result>() {

			@Override
			public void success(Context context, Result result) {
				CreateCartResult avResult = (CreateCartResult) result;
				getCart().promo_amount = avResult.updated.carts.get(0).promo_amount;
			}

			@Override
			public void fail(Context context, Throwable error) {
				onFail(context, error);
			}
		});
	}
	
	/**
	 * Sends the food comments and both tip values for this cart; a null cart is logged and no
	 * request is made.
	 */
	public void updateCart(Cart cart, TaskCallback<Result> callback)
    {
		if (cart == null)
		{
			Log.e(tag, "The cart pointer is null");
			return;
		}
		
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ArrayList<ApiParam> apList = setAuthParams();
		// The action receives the auth-only array built here, and the full list, with the cart
		// fields appended, is passed again to execute.
		ServiceTask updateTask = new ServiceTask(getActivity(), progressDialog, new UpdateCartAction(getActivity(), String.valueOf(cart.id), apList.toArray(new ApiParam[apList.size()])));
		updateTask.setCallback(callback);
		
		ApiParam ap3 = ApiParam.makeParam(ApiParam.Key.foodComments, cart.food_comments);
		// Both tips are sent even when zero, as 0.0.
		ApiParam ap4 = ApiParam.makeParam(ApiParam.Key.fixedTip, Double.valueOf(cart.fixed_tip != 0.0 ? cart.fixed_tip : 0.0));
		ApiParam ap5 = ApiParam.makeParam(ApiParam.Key.percentageTip, Double.valueOf(cart.percentage_tip != 0.0 ? cart.percentage_tip : 0.0));
		
		apList.addAll(Arrays.asList(ap3, ap4, ap5));
		updateTask.execute(apList.toArray(new ApiParam[apList.size()]));
	}
	
	/**
	 * Sends only the promo_code; an empty string is what quitPromotionCode uses to remove a code.
	 */
	public void updateCartPromoCode(Cart cart, TaskCallback<Result> callback)
    {
		if (cart == null)
		{
			Log.e(tag, "The cart pointer is null");
			return;
		}
		
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ArrayList<ApiParam> apList = setAuthParams();
		ServiceTask updateTask = new ServiceTask(getActivity(), progressDialog, new UpdateCartAction(getActivity(), String.valueOf(cart.id), apList.toArray(new ApiParam[apList.size()])));
		updateTask.setCallback(callback);

		ApiParam ap6 = ApiParam.makeParam("promo_code", cart.promo_code);

		apList.addAll(Arrays.asList(ap6));
		updateTask.execute(apList.toArray(new ApiParam[apList.size()]));
	}
	
	/**
	 * Despite the name, a plain cart fetch by id with auth parameters; the task is kept in
	 * mUpdateTask so onDestroy can cancel it.
	 */
	public void getCartWaiterBucks(Cart cart, TaskCallback<Result> callback)
    {
		if (cart == null)
		{
			Log.e(tag, "The cart pointer is null");
			return;
		}
		
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ArrayList<ApiParam> apList = setAuthParams();
		mUpdateTask = new ServiceTask(getActivity(), progressDialog, new GetCartAction(getActivity(), String.valueOf(cart.id), apList.toArray(new ApiParam[apList.size()])));
		mUpdateTask.setCallback(callback);
		ApiParam[] params = apList.toArray(new ApiParam[apList.size()]);
		mUpdateTask.execute(params);
	}

	/**
	 * isSwitched chooses between turning waiter bucks on with an amount and turning them off with
	 * only the flag.
	 */
	public void updateCartWaiterBucks(Cart cart, boolean isSwitched, double amount, TaskCallback<Result> callback ) {
		if (cart == null) {
			Log.e(tag, "The cart pointer is null");
			return;
		}

		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ArrayList<ApiParam> apList = setAuthParams();
		mUpdateTask = new ServiceTask(getActivity(), progressDialog, new UpdateCartAction(getActivity(), String.valueOf(cart.id), apList.toArray(new ApiParam[apList.size()])));
		mUpdateTask.setCallback(callback);
		
		if(isSwitched)
		{
			ApiParam ap1 = ApiParam.makeParam(ApiParam.Key.useWaiterbucks, Boolean.valueOf(true));
			double waiterBucksAmount = getCart().waiterBucksAmount;
			// Without a stored amount, use the requested one capped at the cart total
			ApiParam ap2 = ApiParam.makeParam(ApiParam.Key.waiterbucksAmount, Double.valueOf(cart.waiterBucksAmount == 0.0 ? (cart.total < amount ? cart.total : amount) : cart.waiterBucksAmount));

			apList.addAll(Arrays.asList(ap1, ap2));
		} 
		else
		{
			ApiParam ap1 = ApiParam.makeParam(ApiParam.Key.useWaiterbucks, Boolean.valueOf(false));
			apList.add(ap1);
		}
		
		ApiParam[] params = apList.toArray(new ApiParam[apList.size()]);
		mUpdateTask.execute(params);
	}

	/**
	 * A null address sends time 0 and no address fields; otherwise address1 and postal_code are
	 * added only when present.
	 */
	public void updateCartDeliveryAddress(Cart cart, TaskCallback<Result> callback, final Address address) {
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ArrayList<ApiParam> apList = setAuthParams();
		ServiceTask updateTask = new ServiceTask(getActivity(), progressDialog, new UpdateCartAction(getActivity(), String.valueOf(cart.id), apList.toArray(new ApiParam[apList.size()])));
		updateTask.setCallback(callback);

		ApiParam time = null;

		if (address == null) {
			Log.w(tag, "updating cart delivery address with null address, using current time");
			time = ApiParam.makeParam("time", Long.valueOf(0L));
		}
		else
		{
			if(address.address1 != null) apList.add(ApiParam.makeParam("address1", address.address1));
			if(address.postal_code != null) apList.add(ApiParam.makeParam("postal_code", address.postal_code.name));
		}

		apList.addAll(Arrays.asList(time));
		updateTask.execute(apList.toArray(new ApiParam[apList.size()]));
	}

	/**
	 * Takes the cart id directly, not a Cart; a given time is rounded to five minutes and sent as
	 * a Unix timestamp.
	 */
	public void updateCartDelivery(Long id, TaskCallback<Result> callback, final Calendar time)
    {
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ArrayList<ApiParam> apList = setAuthParams();
		ServiceTask updateTask = new ServiceTask(getActivity(), progressDialog, new UpdateCartAction(getActivity(), String.valueOf(id), apList.toArray(new ApiParam[apList.size()])));
		updateTask.setCallback(callback);

        ApiParam timeParam = null;

        // A null time sends 0 in place of a timestamp.
        if (time == null)
        {
            Log.w(tag, "updating cart delivery date with null date, using current time");
            Calendar.getInstance();
            timeParam = ApiParam.makeParam("time", Long.valueOf(0L));
        }
        else
        {
            timeParam = ApiParam.makeParam("time", Long.valueOf(AppUtils.convertToUnixTimeStamp(AppUtils.roundDateToFiveMinutes(time))));
        }

        apList.addAll(Arrays.asList(timeParam));
        updateTask.execute(apList.toArray(new ApiParam[apList.size()]));
	}

	/**
	 * Plain cast: calling it from a fragment hosted elsewhere throws ClassCastException, and every
	 * HomeActivity navigation helper below depends on it.
	 */
	public HomeActivity getHomeActivity()
    {
        return (HomeActivity) getActivity();
    }

	public CommentsActivity getCommentsActivity()
    {
        return (CommentsActivity) getActivity();
    }

	/**
	 * The base class handles no ids; subclasses override this to react to the action bar buttons
	 * wired in onActivityCreated.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
    	default:
    		break;
		}
	}

	/**
	 * These three screens always open in tab 0's container, whatever tab the caller is in.
	 */
	protected void goToDeliveryFragment() {
		DeliveryBaseFragment fragment = DeliveryFragment.newInstance();
		getHomeActivity().showChildFragment(fragment,
				"tag0", R.id.content_0);
	}

	protected void goToTakeoutFragment() {
		TakeoutFragment fragment = TakeoutFragment.newInstance();
		getHomeActivity().showChildFragment(fragment,
				"tag0", R.id.content_0);
	}

	protected void goToReviewsFragment() {
		ReviewsFragment fragment = ReviewsFragment.newInstance();
		getHomeActivity().showChildFragment(fragment,
				"tag0", R.id.content_0);
	}

    public void goToOrderReceiptReview(Cart cart) {
        OrderReceiptReviewsFragment fragment = OrderReceiptReviewsFragment.newInstance(cart);
        getHomeActivity().showChildFragment(fragment,
                "tag0", R.id.content_0);
    }

	/**
	 * Callers implement both forms; the no-argument one carries no item.
	 */
	public interface OnReorderSelected {
		public void onReorderSelected(MenuItem reorderItem);
        public void onReorderSelected();
	}
	
	/**
	 * Both note overloads only forward to HomeActivity; this one starts from a menu item, the next
	 * from an existing cart item.
	 */
	protected void goToAddNoteFragment(MenuItem item, int qty, String instructions, OnReorderSelected callback) {
		getHomeActivity().goToComments(item, qty, instructions, callback);
	}

	protected void goToAddNoteFragment(CartItem targetItem, int qty, OnReorderSelected callback) {
		getHomeActivity().goToAddNotes(targetItem, qty, callback);
	}

	/**
	 * Needs a CommentsActivity host, unlike the other navigation helpers.
	 */
	protected void goToPhotoEditorFragment(Bitmap bitmap,
			PhotoEditionFragment.OnUseSelected selected) {
		PhotoEditionFragment fragment = PhotoEditionFragment.newInstance(bitmap, selected);
		getCommentsActivity().showChildFragment(fragment,
                "tag0", R.id.container);
	}

	protected void goToRestaurantsFragment(ServiceType type,
                                           Calendar calendar, double radius, Address address, SearchRestaurantsResult response) {
		RestaurantsFragmentNew fragment = RestaurantsFragmentNew.newInstance(type, calendar,
				radius, address, response);
		getHomeActivity().showChildFragment(fragment,
				"tag0", R.id.content_0);
	}

	protected void goToRestaurantsFragment(ServiceType type,
                                           Calendar calendar, double radius, Location location, SearchRestaurantsResult response) {
		RestaurantsFragmentNew fragment = RestaurantsFragmentNew.newInstance(type, calendar,
				radius, location, response);
		getHomeActivity().showChildFragment(fragment,
				"tag0", R.id.content_0);
	}
	

	/**
	 * When a cart argument exists it also reads getRestaurant(), so a screen with a "cart" but no
	 * "resto" argument fails here; the target fragment and request code let the dialog report
	 * back.
	 */
	protected void goToOptionChooser(String title,
			List<String> items, OptionChooserFragment.OnItemSelected callback, Fragment mTargetFragment, int mRequestCode) {
		OptionChooserFragment optionChooserFragment = OptionChooserFragment.newInstance();
		optionChooserFragment.setItems(title, items, callback);
		if(getCart() != null)
		{
			optionChooserFragment.setPromoCode(getCart().isPromoCode());
			optionChooserFragment.setWddOrder(getRestaurant().isWddOrder());
			optionChooserFragment.setIsWaiterBiller(getRestaurant().isWaiterBiller());
		}
		optionChooserFragment.setTargetFragment(mTargetFragment, mRequestCode);
		// Both option chooser overloads use the "paymentMethod" dialog tag, whatever the chooser
		// lists.
		getHomeActivity().showDialog("paymentMethod",
				optionChooserFragment);
	}

	protected void goToOptionChooser(String title,
			List<String> items, OptionChooserFragment.OnItemSelected callback) {
		OptionChooserFragment optionChooserFragment = OptionChooserFragment.newInstance();
		optionChooserFragment.setItems(title, items, callback);
		if(getCart() != null)
		{
			optionChooserFragment.setPromoCode(getCart().isPromoCode());
		}
		getHomeActivity().showDialog("paymentMethod",
				optionChooserFragment);
	}

	protected void goToEnterTextDialog(String title, String hintText, OptionChooserFragment.OnItemSelected selected) {
		TextEntryDialogFragment optionChooserFragment = TextEntryDialogFragment.newInstance();
		optionChooserFragment.setItems(title, hintText, selected);
		getHomeActivity().showDialog("billingCode",
				optionChooserFragment);
	}

	protected void goToFilters(List<CuisineType> types, ServiceType mFilterServiceType,
                               Calendar mFilterTime, double radius, RestaurantsFilterFragmentNew.OnFilterSelected callback, boolean waitings) {
		RestaurantsFilterFragmentNew fragment = RestaurantsFilterFragmentNew.newInstance();
		fragment.setFilterTypes(types, mFilterServiceType, mFilterTime, callback, waitings);
		fragment.setRadius(radius);
		getHomeActivity().showDialog("filters",
				fragment);
	}

    protected void goToSort(String sort, ServiceType type, MoreSortsFragment.OnSortSelected callback) {
        MoreSortsFragment fragment = MoreSortsFragment.newIntance();
        fragment.setServiceType(type);
        fragment.setSortsType(callback, sort);
        getHomeActivity().showDialog("Sorts",fragment);
    }

	/**
	 * The tab id both picks the container and is passed into LoginFragment.
	 */
	protected void goToLogin(int tabId) {
		showChildFragmentInTab(tabId, LoginFragment.newInstance(tabId, true));
	}

    protected void goToNoInternet(int tabId) {
        showChildFragmentInTab(tabId, NoInternetFragment.newInstance());
    }

    protected void goToWaiterbucks(int tabId, Cart cart) {
		showChildFragmentInTab(tabId, WaiterbucksFragment.newInstance(cart));
	}

	/**
	 * Tab 0 carries the search context (type, time, radius) into the address list; tab 1 opens a
	 * plain list; any other tab does nothing.
	 */
	protected void goToAddresses(int tabId, ServiceType type, Calendar calendar, double radius) {
		switch (tabId) {
		case 0:
			AddressesFragment f = AddressesFragment.newInstance(tabId, type, calendar, radius);
			getHomeActivity().showChildFragment(f,
					"tag0", R.id.content_0);
			break;
		case 1:
			showChildFragmentInTab(tabId, AddressesFragment.newInstance(tabId));
			break;
		default:
			break;
		}
	}
	
	protected void goToAddresses(int tabId) {
		showChildFragmentInTab(tabId, AddressesFragment.newInstance(tabId));
	}

	protected void goToDeliveryAddress(Address address) {
		showChildFragmentInTab(2, DeliveryAddressFragment.newInstance(address));
	}

	public GetCartsResponse getCartsResponse() {
		return (GetCartsResponse)getArguments().getSerializable("cartsResponse");
	}

	/**
	 * The tabId goes into the fragment, but the screen is always placed in tab 0.
	 */
	protected void goToSelectVcsSite(int tabId, VcsInstanceResponse vcsInstanceResponse,
                                     GetCartsResponse cartsResponse)
    {
		showChildFragmentInTab(0, 
				SelectVcsSiteFragment.newInstance(tabId, vcsInstanceResponse, cartsResponse));
	}

	protected void goToSelectDay(int tabId, VcsSite site,
                                 VcsInstance vcsInstance, VcsInstanceResponse vcsInstanceResponse,
                                 GetCartsResponse cartsResponse)
    {
		showChildFragmentInTab(0, 
				SelectDayFragment.newInstance(tabId, site, vcsInstance, vcsInstanceResponse, cartsResponse));
	}

	/**
	 * Keeps the instances whose vcs_site_id equals the site's id, then sorts them by cutoff_time,
	 * earliest first; for example cutoffs 300, 100, 200 come out as 100, 200, 300.
	 */
	protected ArrayList<VcsInstance> getVcsInstancesForVcsSite(
            ArrayList<VcsInstance> vcsInstances, VcsSite site)
    {
		ArrayList<VcsInstance> newVcsInstances = new ArrayList<VcsInstance>();
		for (VcsInstance vcsInstance : vcsInstances) {
			if (vcsInstance.vcs_site_id == site.id) {
				newVcsInstances.add(vcsInstance);
			}
		}
		Collections.sort(newVcsInstances, new Comparator<VcsInstance>() {
			@Override
			public int compare(VcsInstance instance1, VcsInstance instance2) {
				return (int) (instance1.cutoff_time - instance2.cutoff_time);
			}
		});
		return newVcsInstances;
	}

	public void goToProfile() {
		ProfileFragment form = ProfileFragment.newInstance();
		getHomeActivity().showChildFragment(form, "tag1", R.id.content_1);
	}

	/**
	 * Back cannot dismiss it; only "Ok" closes it.
	 */
	public void showMessageDialog(Context context, String title, String message)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setMessage(message)
    	.setCancelable(false)
    	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
	
	public interface ConfirmationCallback {
		public void onConfirm();
	}

	public interface ConfirmationCancelCallback {
		public void onConfirm();
		public void onCancel();
	}
	
	/**
	 * "No" only closes the dialog; the callback is told of "Yes" alone.
	 */
	public void showConfimationDialog(Context context, String title, String message, final ConfirmationCallback callback)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setMessage(message)
    	.setCancelable(false)
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			callback.onConfirm();
    		}
    	})
    	.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
	
	/**
	 * Labels are supplied by the caller, and the negative button closes the dialog before calling
	 * onCancel.
	 */
	public void showConfimationDialog(Context context, String title, String message, String posText, String negText, final ConfirmationCancelCallback callback)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setMessage(message)
    	.setCancelable(false)
    	.setPositiveButton(posText, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			callback.onConfirm();
    		}
    	})
    	.setNegativeButton(negText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				callback.onCancel();
			}
		});
    	AlertDialog alert = builder.create();
    	alert.show();
    }

	protected void goToAddCreditCard(int tabId) {
		showChildFragmentInTab(tabId, AddCreditCardFragment.newInstance());
	}

	protected void goToEditCreditCard(int tabId, CreditCard creditCard) {
		showChildFragmentInTab(tabId, 
				AddCreditCardFragment.newInstance(creditCard));
	}

	protected void goToAddAddress(int tabId, Address address) {
		showChildFragmentInTab(tabId, AddAddressFragment.newInstance(address));
	}

	protected void goToAddAddress(int tabId) {
		showChildFragmentInTab(tabId, AddAddressFragment.newInstance());
	}

	/**
	 * Bundle.getDouble gives 0.0 for a missing key, so a fragment with arguments but no radius
	 * returns 0, not -1.
	 */
	public double getRadius()
	{
		return (getArguments() != null ? getArguments().getDouble("radius") : -1.0);
	}
	
	/**
	 * A stored radius of 10 returns 15, 20 returns 20; without arguments it returns -1.
	 */
	public double getRadiusToFilter()
	{
		return (getArguments() != null ? getArguments().getDouble("radius") > 15.0 ? getArguments().getDouble("radius") : 15.0 : -1.0);
	}

	/**
	 * Tab 0 opens the form with the search context and tab 1 with none; other tabs do nothing.
	 */
	protected void goToAddAddress(int tabId, ServiceType type,
                                  Calendar calendar, double radius) {
		switch (tabId) {
		case 0:
			AddAddressFragment f = AddAddressFragment.newInstance(type, calendar, radius);
			getHomeActivity().showChildFragment(f,
					"tag0", R.id.content_0);
			break;
		case 1:
			AddAddressFragment f2 = AddAddressFragment.newInstance();
			getHomeActivity().showChildFragment(f2,
					"tag1", R.id.content_1);
			break;
		}
	}

	/**
	 * Delivery time, delivery address, gratuity and checkout confirmation always open in tab 2.
	 */
	protected void goToDeliveryTime(Cart cart) {
		showChildFragmentInTab(2, DeliveryTimeFragment.newInstance(cart));
	}

	protected void goToCreditCards(int tabId) {
		showChildFragmentInTab(tabId, CreditCardsFragment.newInstance(tabId));
	}

	protected void goToCreditCards(int tabId,
			CreditCardsFragment.OnCreditCardSelected onCreditCardSelected, Restaurant resto) {
		CreditCardsFragment creditCardsFragment = CreditCardsFragment.newInstance(tabId);
		creditCardsFragment.setCallback(onCreditCardSelected);
		creditCardsFragment.setRestaurant(resto);
		showChildFragmentInTab(tabId, creditCardsFragment);
	}
	
	protected void goToCorporateAccounts(int tabId,
			CoporateAccountsFragment.OnAccountSelected onCreditCardSelected) {
		CoporateAccountsFragment corpAccountsFragment = CoporateAccountsFragment.newInstance(tabId);
		corpAccountsFragment.setCallback(onCreditCardSelected);
		showChildFragmentInTab(tabId, corpAccountsFragment);
	}

	protected void goToEditName() {
		ChangeNameFragment fragment = ChangeNameFragment.newInstance();
		getHomeActivity().showChildFragment(fragment, "tag1", R.id.content_1);
	}

	protected void goToChangePassword() {
		ChangePasswordFragment fragment = ChangePasswordFragment.newInstance();
		getHomeActivity().showChildFragment(fragment, "tag1", R.id.content_1);
	}

	protected void goToChangeEmail() {
		ChangeEmailFragment fragment = ChangeEmailFragment.newInstance();
		getHomeActivity().showChildFragment(fragment, "tag1", R.id.content_1);
	}

	protected void goToSpecialInstructions(int tabId, MenuItem menuItem, SpecialInstructionsFragment.SpecialInstructionChanged callback) {
		showChildFragmentInTab(tabId, SpecialInstructionsFragment.newInstance(menuItem, callback));
	}

	protected void goToPromotionCode(int tabId, Cart cart) {
		showChildFragmentInTab(tabId, PromotionCodeFragment.newInstance(cart));
	}

	protected void goToSpecialInstructions(int tabId, Cart cart) {
		showChildFragmentInTab(tabId, SpecialInstructionsFragment.newInstance(cart));
	}

	protected void goToGratuity(Cart cart) {
		GratuityFragment fragment = GratuityFragment.newInstance(cart);
		getHomeActivity().showChildFragment(fragment, "tag2", R.id.content_2);
	}

	protected void goToDeleteAccount() {
		DeleteAccountFragment fragment = DeleteAccountFragment.newInstance();
		getHomeActivity().showChildFragment(fragment, "tag1", R.id.content_1);
	}

	protected void goToRestaurant(int tabId, Restaurant resto, Calendar calendar, Cart cart) {
        showChildFragmentInTab(tabId, RestaurantFragment.newInstance(tabId, resto, calendar, cart));
	}

	protected void goToRestaurant(int tabId, Restaurant resto, Address address, Calendar calendar) {
        showChildFragmentInTab(tabId, RestaurantFragment.newInstance(tabId, address, resto, calendar));
	}

    /**
     * Reverse geocodes the location to a postal code so the restaurant can be opened by address;
     * with no code found, or the geocoder throwing IOException, it opens by raw location.
     */
    protected void goToRestaurant(int tabId, Restaurant resto, Location location, Calendar calendar) {
        try {
            Address address = new Address();
            address.postal_code = AppUtils.getPostalCodeByLocation(getHomeActivity(), location);
            if (address.postal_code == null) {
                Log.w(tag, "postal code not found, using location");
                showChildFragmentInTab(tabId, RestaurantFragment.newInstance(tabId, location, resto, calendar));
            }
            else {
                showChildFragmentInTab(tabId, RestaurantFragment.newInstance(tabId, address, resto, calendar));
            }
        }
        catch (IOException e) {
            Log.e(tag, "Geocoder service is not available, using current location...");
            showChildFragmentInTab(tabId, RestaurantFragment.newInstance(tabId, location, resto, calendar));
        }
    }

	/**
	 * A null inventory list selects the factory without inventories; the three overloads differ
	 * only in the place source: current cart, address or location.
	 */
	public void goToMenuItems(int tabId, Restaurant resto, MenuSection menuSection,
                              Calendar calendar, Cart currentCart, ArrayList<GetStoreInventoryResult.Inventory> inventories) {
		showChildFragmentInTab(tabId,
                inventories != null ? MenuItemsFragment.newInstance(tabId, resto, menuSection, calendar, currentCart, inventories) :
                        MenuItemsFragment.newInstance(tabId, resto, menuSection, calendar, currentCart));
	}

    protected void goToMenuItems(int tabId, Address address, Restaurant resto,
                                 MenuSection menuSection, Calendar calendar, ArrayList<GetStoreInventoryResult.Inventory> inventories)
    {
        showChildFragmentInTab(tabId,
                inventories != null ? MenuItemsFragment.newInstance(tabId, address, resto, menuSection, calendar, inventories) :
                        MenuItemsFragment.newInstance(tabId, address, resto, menuSection, calendar));
    }

    protected void goToMenuItems(int tabId, Location location, Restaurant resto, MenuSection menuSection, Calendar calendar, ArrayList<GetStoreInventoryResult.Inventory> inventories) {
        showChildFragmentInTab(tabId, inventories != null ?
                MenuItemsFragment.newInstance(tabId, location, resto, menuSection, calendar, inventories) :
                MenuItemsFragment.newInstance(tabId, location, resto, menuSection, calendar));
    }

	/**
	 * Maps tabs 0 to 3 to their container and tag; any other id silently shows nothing.
	 */
	private void showChildFragmentInTab(int tabId, Fragment fragment) {
		switch (tabId) {
		case 0:
			getHomeActivity().showChildFragment(fragment,
					"tag0", R.id.content_0);
			break;
		case 1:
			getHomeActivity().showChildFragment(fragment,
					"tag1", R.id.content_1);
			break;
		case 2:
			getHomeActivity().showChildFragment(fragment,
					"tag2", R.id.content_2);
			break;
		case 3:
			getHomeActivity().showChildFragment(fragment,
					"tag3", R.id.content_3);
			break;
		}
	}

	protected void goToCheckout(int tabId, Cart cart, Restaurant resto, Address deliveryAddress, UserProfile user) {
		showChildFragmentInTab(tabId, CheckoutFragment.newInstance(tabId, cart, resto, deliveryAddress, user));
	}

	protected void goToReplayOrder(int type, Cart replayCart) {
		showChildFragmentInTab(type, ReplayOrderFragment.newInstance(replayCart));
	}

	protected void goToMenuItemOptions(int tabId, Address m_address, Restaurant m_restaurant, 
			MenuSection mSection, MenuItem mMenuItem, Calendar selectedCalendar) {
		showChildFragmentInTab(tabId, MenuItemsOptionsFragment.newInstance(tabId, m_address, m_restaurant, mSection, mMenuItem, selectedCalendar));
	}

	protected void goToMenuItemOptions(int tabId, Location m_location, Restaurant m_restaurant, 
			MenuSection mSection, MenuItem mMenuItem, Calendar selectedCalendar) {
		showChildFragmentInTab(tabId, MenuItemsOptionsFragment.newInstance(tabId, m_location, m_restaurant, mSection, mMenuItem, selectedCalendar));
	}

	protected void goToMenuItemOptions(int tab, Restaurant restaurant,
                                       MenuSection menuSection, MenuItem menuItem, Calendar allowedPeriod,
                                       Cart currentCart)
    {
		showChildFragmentInTab(tab, MenuItemsOptionsFragment.newInstance(tab, restaurant, menuSection, menuItem, allowedPeriod, currentCart));
	}

	/**
	 * Used by doGetMenu to edit an existing cart item once its menu item has been found.
	 */
	protected void goToMenuItemOptions(int menuOptionsTab, MenuItem menuItem, Cart cart,
                                       CartItem cartItem)
    {
		showChildFragmentInTab(menuOptionsTab, MenuItemsOptionsFragment.newInstance(menuOptionsTab, menuItem, cart, cartItem));
	}

	protected void goToMenuItemOptionChoser(int tabId, Restaurant restaurant, MenuSection menuSection, 
			MenuItem menuItem, MenuOption menuOption, ItemOptionChoserCallback item) {
		showChildFragmentInTab(tabId, MenuItemsOptionsChoserFragment.newInstance(tabId, restaurant, menuSection, 
				menuItem, menuOption, item));
	}

	protected void goToRegistry(int tabId, boolean noNavigation) {
		showChildFragmentInTab(tabId, RegisterFragment.newInstance(noNavigation));
	}

	protected void goToForgotPassword(int tabId) {
		showChildFragmentInTab(tabId, ForgotPassFragment.newInstance());
	}

	protected void goToSettings(int tabId) {
		showChildFragmentInTab(tabId, SettingsFragment.newInstance());
	}

	protected void goToOrders(int tabId) {
		showChildFragmentInTab(tabId, OrdersFragment.newInstance());
	}

	protected void goToCheckoutConfirmation() {
		showChildFragmentInTab(2, CheckoutConfirmationFragment.newInstance());
	}

	/**
	 * This overload always uses tab 3 and passes the date and restaurant list, not the instance
	 * response.
	 */
	protected void goToMealPeriod(VcsSite vcsSite, Calendar date, ArrayList<VcsInstance> vcsInstances,
								  ArrayList<Restaurant> restos, GetCartsResponse cartsResponse) {
		showChildFragmentInTab(3, MealPeriodFragment.newInstance(3, vcsSite, date, vcsInstances, cartsResponse, restos));
	}

	protected void goToMealPeriod(int tabId, VcsSite vcsSite,
			ArrayList<VcsInstance> vcsInstances, VcsInstanceResponse vcsInstanceResponse, GetCartsResponse cartsResponse) {
		showChildFragmentInTab(tabId, MealPeriodFragment.newInstance(tabId, vcsSite, vcsInstances, vcsInstanceResponse, cartsResponse));
	}

	protected void goToVcsStores(int tabId, VcsSite site, VcsInstance instance, ArrayList<CartResto> restoCart, Calendar date) {
		showChildFragmentInTab(tabId, VcsStoresFragment.newInstance(tabId, site, instance, restoCart, date));
	}

	/**
	 * Empty text sets the error message on the field and returns false; whitespace alone counts as
	 * text.
	 */
	protected boolean validateField(EditText field, String message) {
		if(field.getText() != null && field.getText().toString() != null
				&& field.getText().toString().length() != 0) return true;
		
		field.setError(message);
		return false;
	}

	/**
	 * Removes the FCM token first, signs out both social sign-ins, deletes the session keys, then
	 * lets HomeActivity update its UI; the last-used address and coordinates are kept.
	 */
	protected void doLogout() {
		getHomeActivity().addRemoveFCMToken("remove");

		GoogleAccountSignIn.newInstance(getActivity()).signOut();
		FacebookAccountSignIn.newInstance(getActivity()).signOut();
		SessionStore.removePreference(getActivity(), "accessToken");
		SessionStore.removePreference(getActivity(), "userId");
		SessionStore.removePreference(getActivity(), "id");
		SessionStore.removePreference(getActivity(), "cartId");
		SessionStore.removePreference(getActivity(), "cartServiceId");
		SessionStore.removePreference(getActivity(), "vcs_enabled");

		getHomeActivity().onLogout();
	}

	public String formatPrice(double price)
	{
		return AppUtils.formatPrice(price);
	}

	/**
	 * Null entries are skipped and a failing cancel is logged, so one bad task does not stop the
	 * rest; cancel(true) may interrupt a running request.
	 */
	protected final void cancelWork(AsyncTask<?, ?, ?>... tasks) {
		for (AsyncTask<?, ?, ?> task : tasks) {
			if (task != null) {
				try {
					task.cancel(true);
				} catch (Exception e) {
					Log.e(tag, "Failed to cancel job");
				}
			}
		}
	}

    /**
     * mDeleteTask and the local tasks of the add and update methods are not in these lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelWork(mTaskSearchRestos, mUpdateTask);
        cancelWork(mGetCartsTask, mTask, mVcsTask);
    }

	/**
	 * Errors such as a detached fragment with a null activity are caught and logged, not thrown.
	 */
	protected final void dismissKeyboard(View input) {
		try
        {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(),0);
		} 
        catch (Exception ex)
        {
            Log.w(tag, "Unable to close soft keyboard " + ex.getMessage());
        }
	}
	
	protected final void showKeyboard(View input) {
		try
        {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(input, 0);
		} 
        catch (Exception ex)
        {
            Log.w(tag, "Unable to close soft keyboard " + ex.getMessage());
        }
	}
	
	/**
	 * The item id goes into the action; the request itself carries only the auth parameters.
	 */
	protected void doDeleteItem(CartItem cartItem, TaskCallback<Result> callback) {
		// Build progress dialog
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		
		mDeleteTask = new ServiceTask(getActivity(), progressDialog, 
				new RemoveItemFromCartAction(getActivity(), String.valueOf(cartItem.id)));
		mDeleteTask.setCallback(callback);

		// Build params
		ArrayList<ApiParam> apList = setAuthParams();

		ApiParam[] params = apList.toArray(new ApiParam[apList.size()]);

		// Invoke Web Service
		mDeleteTask.execute(params);
	}

    // Match the selected time with the restaurants that qualify and append the cart
	protected ArrayList<CartResto> findRestos(Calendar date, long vcsInstanceId, ArrayList<Cart> carts, ArrayList<Restaurant> restos) {
		ArrayList<CartResto> restoCart = new ArrayList<CartResto>();

		for (Cart cart : carts) {
			if (cart.vcs_instance_id == vcsInstanceId) {
				Calendar calendar = AppUtils.convertUnixTimeStampToCalendar(cart.auto_checkout_at);
				if (calendar.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
					// The restaurant may be null when no id matches, and the CartResto is still
					// added.
					Restaurant dsrResto = findRestoByServiceId(cart.service_id, restos);
					restoCart.add(new CartResto(cart, dsrResto));
				} else {
					Log.v(tag, "Skipped item for another date");
				}
			}
		}
		return restoCart;
	}

	/**
	 * Linear scan that compares the id truncated to int; returns null when nothing matches.
	 */
	protected Restaurant findRestoByServiceId(int dsrId, ArrayList<Restaurant> dsrRestos)
    {
		for (Restaurant resto : dsrRestos) {
			if (dsrId == (int) resto.id) {
				return resto;
			}
		}
		return null;
	}

	/**
	 * Stores the last address in three separate keys; getLatestUsedAddresss reads them back.
	 */
	protected void saveAddressToSessionPrefs(String address1, String label,
			String postalCode) {
		SessionStore.savePreferenceValue(getActivity(), "lastAddressAdd1", address1);
		SessionStore.savePreferenceValue(getActivity(), "lastAddressLabel", label);
		SessionStore.savePreferenceValue(getActivity(), "lastAddressPC", postalCode);
	}

	protected Address getLatestUsedAddresss() {
		// Only the address1 key decides presence; label and postal code are read as stored.
		if(!SessionStore.isPreferenceSet(getActivity(), "lastAddressAdd1"))
		{
			return null;
		}
		else 
		{
			Address address = new Address();
			address.postal_code = new PostalCode();
			address.postal_code.label = SessionStore.getPreferenceValue(getActivity(), "lastAddressLabel");
			address.postal_code.name = SessionStore.getPreferenceValue(getActivity(), "lastAddressPC");
			address.address1 = SessionStore.getPreferenceValue(getActivity(), "lastAddressAdd1");
			return address;
		}
	}

	/**
	 * Saving coordinates removes the last-address keys, so getLatestUsedAddresss returns null
	 * afterwards; saving an address does not clear the coordinates.
	 */
	protected void saveLocationToSessionPrefs(double latitude, double longitude) {
		SessionStore.setFloatPreferenceValue(getActivity(), "lat", (float) latitude);
		SessionStore.setFloatPreferenceValue(getActivity(), "lon", (float) longitude);
		SessionStore.removePreference(getActivity(), "lastAddressAdd1");
		SessionStore.removePreference(getActivity(), "lastAddressLabel");
		SessionStore.removePreference(getActivity(), "lastAddressPC");
	}

	protected float getLatestUsedLatitude() {
		return SessionStore.getFloatPreferenceValue(getActivity(), "lat");
	}
	
	protected float getLatestUsedLongitude() {
		return SessionStore.getFloatPreferenceValue(getActivity(), "lon");
	}

	protected void doAddAddress(String name, String firstName, String lastName,
			String company, String address1, String address2, String zipCode,
			String phone, String instructions,
			TaskCallback<Result> callback) {
		// Build progress dialog
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		// A local variable, not the field, so onDestroy does not cancel this request; the access
		// token is handed to the action.
		ServiceTask mTask = new ServiceTask(getActivity(), progressDialog,
				new AddAddressAction(getActivity(), SessionStore.getPreferenceValue(getActivity(), "accessToken")));
		mTask.setCallback(callback);

		// Build params
		ApiParam ap2 = ApiParam.makeParam("address1", address1);
		ApiParam ap3 = ApiParam.makeParam("address2", address2);
		ApiParam ap4 = ApiParam.makeParam("first_name", firstName);
		ApiParam ap5 = ApiParam.makeParam("last_name", lastName);
		ApiParam ap8 = ApiParam.makeParam("company", company);

		ApiParam ap7 = ApiParam.makeParam("alias", name);
		ApiParam ap9 = ApiParam.makeParam("postal_code", zipCode);
		// The same zip code is sent twice, under postal_code and zip_code.
		ApiParam ap10 = ApiParam.makeParam("zip_code", zipCode);
		ApiParam ap11 = ApiParam.makeParam("phone", phone);
		ApiParam ap12 = ApiParam.makeParam("comments", instructions);

		// Invoke Web Service
		mTask.execute(ap7, ap4, ap5, ap8, ap2, ap3, ap9, ap10, ap11, ap12);
	}

	/**
	 * Loads the restaurant's menu for this cart, finds the cart item's menu item and opens its
	 * options screen in menuOptionsTab.
	 */
	protected void doGetMenu(final int menuOptionsTab, Restaurant resto,
                             CartItem cartItem, Cart cart) {

		// The cart is changed before the request, so it keeps the restaurant even if the menu call
		// fails.
		cart.setResto(resto);

		// Build progress
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ApiParam ap = ApiParam.makeParam("cart_id", Long.valueOf(cart.id));
		mTask = new ServiceTask(getActivity(), progressDialog,
				new MenuAction(getActivity(), String.valueOf(resto.menu_id), ap));

		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "Got the menu");
				MenuResult menuResult = ((MenuResult)result);

				// Find the menu item
				MenuItem menuItem = findItemInSections(cartItem.menu_item_id, menuResult.getSections());
				// When no section holds the item only an error is logged, so the user stays on the
				// current screen.
				if (menuItem != null) {
					goToMenuItemOptions(menuOptionsTab, menuItem, cart, cartItem);
				} else {
					Log.e(tag, "Menu item not found on any of the menu sections");
				}
			}

			// Ids are matched as strings, for example menu_item_id 42 matches an item whose
			// getId() is "42"; sections with null or empty item lists are skipped.
			private MenuItem findItemInSections(long menuItemId, List<MenuSection> sections) {
				for (MenuSection section : sections) {
					if (section.getItems() == null || section.getItems().size() <= 0) {
						continue;
					}
					for (MenuItem item : section.getItems()) {
						if (String.valueOf(menuItemId).equals(item.getId())) {
							return item;
						}
					}
				}
				return null;
			}

			@Override
			public void fail(Context context, Throwable e) {
				onFail(context, e);
			}
		});
		ArrayList<ApiParam> apList = setAuthParams();
		ApiParam[] params = apList.toArray(new ApiParam[apList.size()]);
		mTask.execute(params);
	}

	/**
	 * Compares the full long id, unlike findRestoByServiceId; returns null when nothing matches.
	 */
	protected Restaurant findRestaurantById(long restaurantId,
                                            ArrayList<Restaurant> restos) {
		for (Restaurant resto : restos) {
			if (resto.id == restaurantId) {
				return resto;
			}
		}
		return null;
	}

	protected void doAddCreditCard(String name, String type, String number, String firstName,
			String lastName, String expYear, String expMonth,
			String billingAddress, String unit, String zipCode,
			String phone, TaskCallback<Result> callback) {
		// Build progress dialog
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		// Also a local task that onDestroy does not reach; unit is sent as billing_address2 and
		// name as the card alias.
		ServiceTask mTask = new ServiceTask(getActivity(), progressDialog,
				new AddCreditCardAction(getActivity(), SessionStore.getPreferenceValue(getActivity(), "accessToken")));
		mTask.setCallback(callback);

		// Invoke Web Service
		mTask.execute(ApiParam.makeParam("type", type), ApiParam.makeParam("number", number), ApiParam.makeParam("expiration_year", expYear),
				ApiParam.makeParam("expiration_month", expMonth), ApiParam.makeParam("alias", name), ApiParam.makeParam("first_name", firstName), ApiParam.makeParam("last_name", lastName),
				ApiParam.makeParam("billing_address1", billingAddress), ApiParam.makeParam("billing_address2", unit), ApiParam.makeParam("billing_postal_code", zipCode), ApiParam.makeParam("billing_phone", phone));
	}

	/**
	 * Defaults: serial executor with a "Loading" spinner.
	 */
	protected void doGetVcs(TaskCallback<Result> callback) {
		doGetVcs(callback, false, true);
	}

	/**
	 * Does nothing when the fragment is detached, and then the callback is never called.
	 */
	protected void doGetVcs(TaskCallback<Result> callback, boolean inBackground, boolean showSpinner)
    {
		// Invoke vcs sites service
		if (getActivity() != null)
        {
			// Show progress dialog
			WaiterProgressDialog progressDialog = null;
			if (showSpinner)
            {
				progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
				progressDialog.setMessage("Loading");
			}

			// Create task
			String accessToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
			mVcsTask = new ServiceTask(getActivity(), progressDialog,	new GetVcsInstancesAction(getActivity(), accessToken));
			mVcsTask.setCallback(callback);

			// Execute
			if (inBackground) {
				// A null parameter array makes startMyTask start the task with no arguments.
				startMyTask(mVcsTask, null);
			} else {
				mVcsTask.execute();
			}
		}
	}

    /**
     * Sends only the oauth_token and reuses mTask, replacing any task stored there.
     */
    protected void doGetCreditCards(TaskCallback<Result> callback) {

		// Build progress dialog
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		progressDialog.setMessage("Loading");
		mTask = new ServiceTask(getActivity(), progressDialog,
				new GetCreditCardsAction(getActivity()));
		mTask.setCallback(callback);

		// Build params
		ApiParam ap = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));

		// Invoke Web Service
		mTask.execute(ap);
	}
    
    protected void doGetCorporateAccounts(TaskCallback<Result> callback)
    {
		// Build progress dialog
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		progressDialog.setMessage("Loading");
		mTask = new ServiceTask(getActivity(), progressDialog,
				new GetCorporateAccountsAction(getActivity()));
		mTask.setCallback(callback);

		// Build params
		ApiParam ap = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));

		// Invoke Web Service
		mTask.execute(ap);
	}

	/**
	 * Returns a new mutable list of three parameters (token, client id, client secret) that
	 * callers append to; which entries are null depends on the login state.
	 */
	protected ArrayList<ApiParam> setAuthParams()
    {
		ApiParam ap1, ap2, ap3;
		if(AppUtils.isLoggedIn(getActivity()))
        {
			ap1 = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
			ap2 = ApiParam.makeParam("client_id", (String) null);
			ap3 = ApiParam.makeParam("client_secret", (String) null);
		}
        else
        {
			ap1 = ApiParam.makeParam("oauth_token", (String) null);
			ap2 = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
			ap3 = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
		}

		ArrayList<ApiParam> apList = new ArrayList<ApiParam>();
		apList.add(ap1);
		apList.add(ap2);
		apList.add(ap3);
		return apList;
	}

	/**
	 *
	 * @param context
	 * @param ex
     * @return a boolean to say if the failure was handled
     */
    protected boolean onFail(Context context, Throwable ex) {
		String message = ex.getMessage();
		boolean retVal = true;
		// Any message with "HTTP/1.1" loses its first 13 characters; for example "HTTP/1.1 404 Not
		// Found" becomes "Not Found".
		if (message != null && message.contains("HTTP/1.1"))
		{
			String requiredString = message.substring(13);
			message = requiredString;
		}

		// Host lookup and refused connection failures open the no-internet screen in the tab from
		// getTab(), which is 0 without arguments.
		if("Unable to resolve host \"api.orders.example\": No address associated with hostname".equals(message)
				|| (message != null && message.contains("Unable to resolve host")))
		{
			Log.w(tag, "no internet");
			goToNoInternet(getTab());
		}
		else if (message != null && message.contains("Connection") && message.contains("refused"))
		{
			Log.w(tag, "no internet");
			goToNoInternet(getTab());
		}
		else if (message != null && message.contains("bad client credentials"))
		{
			showToast(context, "Your session has expired.  Please log in again.");
			doLogout();
		}
		else if (message != null && message.contains("Authorization Required"))
		{
			showToast(context, "The server encountered an error processing this request. Please wait a few minutes and try again, or contact support for assistance");
		}
		else if (message != null && message.contains("Restaurant not available"))
		{
			// The dialog shows only the text before the first ";".
			showDialog(message);
			retVal = false;
		}
		else if (message != null)
		{
			// Any other message is rewritten into bullet lines where known phrases match and shown
			// as a long toast.
			message = extractErrorMessages(message);
			showToast(context, message, Toast.LENGTH_LONG);
			retVal = false;
		}
		else if (ex != null && ex.getCause() != null)
        {
            Log.e(tag, "Error: with a null message " + ex.getCause().toString());
            retVal = false;
        }
        else
        {
            Log.e(tag, "BaseFragment onFail: Caught a null exception");
            retVal = false;
        }
        return retVal;
    }

	/**
	 * Example: "Password too short, Email invalid" gives two bullet lines; any message with
	 * "expired" is first replaced by "Expiration date is invalid", which matches no later check
	 * and is returned as is.
	 */
	public String extractErrorMessages(String message) {

		if (message.contains("expired")) {
			message = "Expiration date is invalid";
		}

		String msg = "";
		// Check address
		if (message.contains("addresses") || message.contains("no accents")) {
			if (message.contains("User profile first name")) {
				msg += "* User profile first name can't be blank\n";
			} else {
				msg += "* Invalid address or zip code.\n";
			}
		}
		// Check password
		if (message.contains("Password")) {
			msg += "* Password is too short (minimum is 8 characters).\n";
		}

		// The specific "cannot be edited" check comes first so it does not also produce the
		// generic email line.
		if (message.contains("Email address cannot be edited")) {
			msg += "* Email address cannot be edited.\n";
		} else if (message.contains("Email")) {
			msg += "* Email should look like an email address.\n";
		}
		// Check phone
		if (message.contains("should look like 123-456-7890")) {
			msg += "* Phone should look like 123-456-7890 or 123-456-7890 x246.\n";
		}
		// Check credit card number
		if (message.contains("Number does not appear")) {
			msg += "* Credit card number does not appear to be valid.\n";
		}
		
		// With no known phrase matched, the message is returned unchanged.
		if (msg.length() > 0) {
			message = msg;
		}
		return message;
	}

	public void showDialog(String message) {
		String[] error = message.split(";");
		Log.d(tag, "Here should have a dialog \n" + message);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Sorry!");
		builder.setMessage(error[0]);
		// The listener is empty; pressing "Ok" only dismisses the dialog.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {	
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * A null message shows nothing; other errors, such as a null context, are logged and not
	 * thrown.
	 */
	public void showToast(Context context, String message, int length) {
        if (message == null)
        {
            return;
        }

        try  {
            Toast toast = Toast.makeText(context, message, length);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        catch(Exception ex)
        {
            Log.i(tag, "Caught an exception while showing toast " + ex.getMessage());
        }
	}

	public void showToast(Context context, String message) {
        if (message == null)
        {
            return;
        }
		showToast(context, message, Toast.LENGTH_SHORT);
	}

    /**
     * Hook for onActivityCreated: -1 means no left drawable on the right text button.
     */
    protected int getActionBarRightBtnDrawableLeft() {
        return -1;
    }

    protected String getActionBarRightBtnText() {
        return null;
    }

    protected String getActionBarTitle() {
        return "";
    }

    /**
     * Override to return a name; it is logged as an analytics event
     * when this fragment starts.
     *
     * @return
     *          Analytics event name
     */
    protected String getAnalyticsName() {
        return null;
    }

    /**
     * Defaults keep the action bar untouched; a subclass returns true to have its title and
     * buttons set up.
     */
    protected boolean hasActionBar() {
        return false;
    }

    protected boolean hasCustomRightButton() {
        return false;
    }
	
    /**
     * Empty hooks for subclasses to override.
     */
    public void show() {
    	
    }
    
    public void hide() {
    	
    }

	/**
	 * Uses the thread pool so the task runs alongside other AsyncTasks; a null array starts it
	 * with no parameters.
	 */
	public void startMyTask(ServiceTask asyncTask, ApiParam[] apiParams) {
		if (apiParams != null) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiParams);
		} else {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
