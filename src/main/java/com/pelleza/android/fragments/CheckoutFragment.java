/*
 * Runs the checkout screen for one cart: it shows the total, the delivery time and address, the
 * comments, the payment method and an optional waiterbucks discount, then submits the order.
 * Arguments set in newInstance feed loadCartData, which draws the views and, on first load,
 * restores the payment method from the cart. onClick records which sub-screen the user opened in a
 * flag before leaving. onResume handles the first set flag, updates the server cart, then reloads
 * the profile, and the profile callback redraws through loadCartData. mSelectedPaymentMethod,
 * mSetCashAutomatically and firstTime are shared by the waiterbucks rules, the payment label and
 * doCheckoutCart.
 */
package com.pelleza.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.fragments.base.TimePickerFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.City;
import com.pelleza.android.model.CorporateAccount;
import com.pelleza.android.model.CreditCard;
import com.pelleza.android.model.PostalCode;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.model.UserProfile;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiParam.Key;
import com.pelleza.android.services.actions.CheckoutCartAction;
import com.pelleza.android.services.actions.MeAction;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.services.responses.GetCartResult;
import com.pelleza.android.services.responses.GetCorporateAccountsResult;
import com.pelleza.android.services.responses.GetCreditCardsResult;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CheckoutFragment extends BaseFragment implements OnClickListener {
	private String tag = getClass().getSimpleName();

	/**
	 * Request code given to the payment option chooser; an OK result with this code is handled in
	 * onActivityResult as quitting the promotion code.
	 */
	private static final int REQUEST_QUIT_PROMOTION = 1;

	/**
	 * Static, so every instance shares one formatter, and loadCartData changes its calendar. The
	 * pattern gives text like "Monday, Jan 5 3:30 PM".
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d h:mm a", Locale.US);

	/**
	 * Holds "Credit Card", "Corporate Account", "Cash", "Check", a chooser value, an empty string,
	 * or null when nothing is chosen; doCheckoutCart refuses to submit only on null.
	 */
	protected String mSelectedPaymentMethod;

	/**
	 * Id of the chosen corporate account, filled either by matching the cart's account number or
	 * from the accounts screen; every checkout sends it, as text or null.
	 */
	private Long mCorporateAccount = null;

	private EditText vBillingNotes;

	private EditText vBillingCode;

	private EditText vBillingCodeDesc;

	private TextView vDeliveryAt;

	private TextView vDeliveryTo;

	private TextView vDeliveryComments;

	private TextView vTotalDelivery;

	private ServiceTask mTask;

	private TextView vCheckoutTitle;

	private TextView vCheckoutTotalTitle;

	private View vCheckoutBtn;

	/**
	 * Card used by doCheckoutCart when the method is "Credit Card"; it is set from the cards
	 * screen or by matching the cart's card label.
	 */
	private CreditCard mSelectedCard = null;

	private ServiceTask mUserTask;

	/**
	 * True until the first pass of loadCartData: it makes waiterbucks on by default, pushes that
	 * choice to the server once, and restores the payment method from cart.payment_type. It is
	 * cleared only after initWaiterbucksPayment has run, so that call still sees true on the first
	 * load.
	 */
	private boolean firstTime = true;

	/**
	 * Marks that Cash was forced because waiterbucks cover the whole total, so the forced choice
	 * can be undone when they no longer cover it without clearing a Cash choice the user made.
	 */
	private boolean mSetCashAutomatically = false;

	/**
	 * Set just before the address screen opens; onResume uses it once to send the newly chosen
	 * address to the server.
	 */
	private boolean updateCartAddressOnResume = false;

	/**
	 * Set just before the delivery time screen opens; onResume checks it only when the address
	 * flag is not set.
	 */
	private boolean updateCartDeliveryTimeOnResume = false;

	/**
	 * Set when the payment chooser opens, so that the next resume redraws the payment label
	 * instead of reloading the profile.
	 */
	private boolean mReloadPaymentMethod = false;

	/**
	 * checkoutTime as it was before the delivery time screen opened; it is restored if the server
	 * rejects the new time.
	 */
	private Calendar previousCheckoutTime = null;

	/**
	 * Becomes true after a successful address update, and from then on the views read the latest
	 * used address instead of the argument address.
	 */
	private boolean mAddressSelected = false;

	/**
	 * Cached by reloadPaymentMethod from the cart on every call.
	 */
	private boolean isPromoCode = false;

	private boolean isWddOrder = false;

	public CheckoutFragment() {
		super();
	}

	/**
	 * Packs the tab, cart, restaurant, address and profile into the arguments Bundle. When no
	 * address is passed, one is built from the cart's delivery fields, and that can still be null.
	 */
	public static CheckoutFragment newInstance(int tab, Cart cart,
			Restaurant resto, Address address, UserProfile userProfile) {
		Bundle args = new Bundle();
		args.putInt("tab", tab);

		// set the default cart items
		args.putSerializable("cart", cart);

		// set the restaurant object
		args.putSerializable("resto", resto);

		if (address == null) {
			address = setAddressFromCart(address, cart);
		}
		args.putSerializable("address", address);

		// set the profile object
		args.putSerializable("userProfile", userProfile);

		CheckoutFragment frag = new CheckoutFragment();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The address parameter is ignored and a new Address is built. It is returned only when the
	 * cart has a delivery address, city and postal code that are all non-null; for example, a cart
	 * with a street but a null postal code gives null.
	 */
	private static Address setAddressFromCart(Address address,Cart cart) {
		address = new Address();
		address.city = new City();
		address.postal_code =new PostalCode();
		if (cart != null && cart.delivery_address != null && cart.delivery_city != null
				&& cart.delivery_postal_code != null) {
			address.address1 = cart.delivery_address;
			address.city.name = cart.delivery_city;
			address.postal_code.name = cart.delivery_postal_code;
		}else {
			address = null;
		}
		return address;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmt_checkout, container, false);

		// Five buttons send their clicks to this fragment's onClick.
		v.findViewById(R.id.checkoutBtnSubmitOrder).setOnClickListener(this);
		v.findViewById(R.id.checkoutBtnPaymentMethod).setOnClickListener(this);
		v.findViewById(R.id.checkoutBtnDeliveryComments).setOnClickListener(this);
		v.findViewById(R.id.checkoutBtnDeliveryAt).setOnClickListener(this);
		v.findViewById(R.id.checkoutBtnTo).setOnClickListener(this);

		vTotalDelivery = (TextView) v.findViewById(R.id.checkoutTotalTv);
		vDeliveryAt = (TextView) v.findViewById(R.id.checkoutDeliveryAt);
		vDeliveryTo = (TextView) v.findViewById(R.id.checkoutDeliveryTo);

		vDeliveryComments = (TextView) v.findViewById(R.id.checkoutDeliveryComments);

		vBillingNotes = (EditText) v.findViewById(R.id.checkoutBillingNotes);

		vBillingCode = (EditText) v.findViewById(R.id.checkoutBillingCode);

		vBillingCodeDesc = (EditText) v.findViewById(R.id.checkoutBillingCodeDesc);
		vCheckoutTotalTitle = (TextView) v.findViewById(R.id.checkoutTotalTitle);
		vCheckoutTitle = (TextView) v.findViewById(R.id.checkoutTitle);
		// Holds the same delivery address button as checkoutBtnTo; loadCartData hides it for
		// takeout orders.
		vCheckoutBtn = v.findViewById(R.id.checkoutBtnTo);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated");
		// Before any address update has succeeded the argument address is shown; after one has,
		// the latest used address is shown.
		if(mAddressSelected) 
		{
			loadCartData(getCart(), getLatestUsedAddresss());
		}
		else
		{
			loadCartData(getCart(), getAddress());
		} 
	}

	@Override
	public void onResume() {
		super.onResume();

		 
		Log.v(tag, "onResume");
		// Only one of the flags is handled per resume, in this order: address, delivery time,
		// payment label, and otherwise a plain profile reload. Each flag is cleared before its
		// request goes out, so a later resume does not send it again.
		if (updateCartAddressOnResume) {
			updateCartAddressOnResume = !updateCartAddressOnResume;
			TaskCallback taskCallback = new TaskCallback<Result>() {
				public void success(Context context, Result response) {
					// The server returns the updated cart. Only its totals and timing fields are
					// copied into the cart already held, and the profile reload that follows
					// redraws the screen.
					Cart cart = ((CreateCartResult) response).updated.carts.get(0);
					Log.i(tag, "THe new cart is > " + cart);
					updateCartTotals(cart);
					updateCartDeliveryAddress(cart);
					mAddressSelected = true;
					doGetUserInfo();
				};

				public void fail(Context context, Throwable err) {
					onFail(context, err);
					// When the address update fails, the stored "lastAddressAdd1" preference is
					// removed along with showing the error.
					SessionStore.removePreference(getActivity(), "lastAddressAdd1");
				};
			};
			updateCartDeliveryAddress(getCart(), taskCallback, getLatestUsedAddresss());

		} else if (updateCartDeliveryTimeOnResume) {
			updateCartDeliveryTimeOnResume = !updateCartDeliveryTimeOnResume;
			// The new time is sent only if it differs from the server's. If the server has a
			// requested time (above zero), it is sent when checkoutTime is null or differs from
			// that time. If the server has none, it is sent when checkoutTime is set. If nothing
			// changed, no request is made.
			if(getCart().delivery_requested_at > 0){
				Calendar deliveryTime = AppUtils.convertUnixTimeStampToCalendar(getCart().delivery_requested_at);

				if(getCart().checkoutTime == null) {
					updateCartDeliveryTime();
				}else if(getCart().checkoutTime != null && !getCart().checkoutTime.equals(deliveryTime)){
					updateCartDeliveryTime();
				}
			}else{
				if(getCart().checkoutTime != null){
					updateCartDeliveryTime();
				}
			}
		} else if (mReloadPaymentMethod) {
			mReloadPaymentMethod = false;
			reloadPaymentMethod();
		} else {
			// The default resume path reloads the profile, which also redraws the cart data.
			doGetUserInfo();
		}
	}

	private void updateCartDeliveryTime() {

		// On success the totals are copied and the screen is redrawn through doGetUserInfo; on
		// failure checkoutTime goes back to the value saved before the time screen opened.
		TaskCallback taskCallback = new TaskCallback<Result>() {
			public void success(Context context, Result response) {
				Cart cart = ((CreateCartResult) response).updated.carts.get(0);
				updateCartTotals(cart);
				doGetUserInfo();
			};

			public void fail(Context context, Throwable err) {
				onFail(context, err);
				getCart().checkoutTime = previousCheckoutTime;
			};
		};
		updateCartDelivery(getCart().id, taskCallback, getCart().checkoutTime);
	}

	/**
	 * Copies only the price and timing fields from a server cart into the held cart; items,
	 * comments and payment fields are left unchanged.
	 */
	private void updateCartTotals(Cart cart) {
		getCart().delivery = cart.delivery;
		getCart().total = cart.total;
		getCart().surcharge = cart.surcharge;
		getCart().driver_support = cart.driver_support;
		getCart().fuel_surcharge = cart.fuel_surcharge;
		getCart().next_available = cart.next_available;
		getCart().delivery_requested_at = cart.delivery_requested_at;
	}

	/**
	 * Fetches the current user with the stored access token behind a "Loading" dialog. It caches
	 * the name, contact details and both balances in preferences, then redraws the cart data. The
	 * waiterbucks balance is stored as a float and read later by loadCartData and
	 * addWaiterbucksParams.
	 */
	private void doGetUserInfo() {
		String token = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		WaiterProgressDialog progress = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		progress.setMessage("Loading");
		mUserTask = new ServiceTask(getActivity(), progress, new MeAction(getActivity(), token));
		mUserTask.setCallback(new TaskCallback<Result>() {

			public void success(Context context, Result response) {
				MeResult result = (MeResult) response;

				Log.i(tag, "Got the user response: " + result.toString());
				SessionStore.savePreferenceValue(getActivity(), "userId", String.valueOf(result.getUserId()));
				SessionStore.savePreferenceValue(getActivity(), "firstName", result.getFirstName());
				SessionStore.savePreferenceValue(getActivity(), "lastName", result.getLastName());
				SessionStore.savePreferenceValue(getActivity(), "username", result.getUsername());
				SessionStore.savePreferenceValue(getActivity(), "email", result.getEmail());
				SessionStore.savePreferenceValue(getActivity(), "userPhone", result.getPhone());
				Log.i(tag, "The waiterbucks balance is " + result.getWaiterbucks_balance());

				SessionStore.setFloatPreferenceValue(getActivity(), "waiterbucksBalance", (float) result.getWaiterbucks_balance());
				SessionStore.setFloatPreferenceValue(getActivity(), "waiterpoints", (float) result.getWaiterpoints_balance());
				
				// This redraw uses the same address choice as onActivityCreated, so every
				// successful profile reload ends in a full screen refresh.
				loadCartData(getCart(), mAddressSelected ? getLatestUsedAddresss() : getAddress());
			}

			public void fail(Context context, Throwable err) {
				onFail(context, err);
			}
		});
		mUserTask.execute();
	}

	/**
	 * Redraws the whole screen from the cart: total, service type, time, address, comments, the
	 * waiterbucks section and the payment method. It also tells the cart its restaurant before
	 * anything reads it.
	 */
	private void loadCartData(final Cart cart, Address address) {
		Log.v(tag, "Reloading cart data...");
		cart.setResto(getRestaurant());
		// With a promo code or waiterbucks in use, the shown total is the cart balance, which is
		// the amount still owed; otherwise it is the full total.
		if(cart.isPromoCode() || cart.use_waiterbucks){
			Log.d(tag, "cart balance set to delivery total " + getCart().balance);
			vTotalDelivery.setText("$" + formatPrice(cart.balance));
		}else{
			vTotalDelivery.setText("$" + formatPrice(cart.total));
		}
		
		
		// Delivery shows the billing fields and the address button; any other service type is
		// treated as takeout and hides them.
		if (Service.ServiceType.delivery.toString().equals(getRestaurant().service_type)) {
			vCheckoutTitle.setText("Delivery");
			vCheckoutTotalTitle.setText("Delivery Total");
			vBillingNotes.setVisibility(View.VISIBLE);
			vBillingCode.setVisibility(View.VISIBLE);
			vBillingCodeDesc.setVisibility(View.VISIBLE);
			vCheckoutBtn.setVisibility(View.VISIBLE);
		} else {
			vCheckoutTitle.setText("TakeOut");
			vCheckoutTotalTitle.setText("Takeout Total");
			vBillingNotes.setVisibility(View.GONE);
			vBillingCode.setVisibility(View.GONE);
			vBillingCodeDesc.setVisibility(View.GONE);
			vCheckoutBtn.setVisibility(View.GONE);
		}
		// A time chosen by the user takes priority; otherwise the cart's estimated delivery date
		// is shown.
		if (cart.checkoutTime != null) {
			vDeliveryAt.setText(dateFormat.format(cart.checkoutTime.getTime()));
		} else {
			Log.i(tag, "The estimated delivery time is: " + TimePickerFragment.isoDateFormat.format(cart.getEstimatedDeliveryDate().getTime()));
			// Sets the shared formatter to the cart's calendar before formatting, and this setting
			// stays on the static formatter for later calls.
			dateFormat.setCalendar(cart.getEstimatedDeliveryDate());
			vDeliveryAt.setText(dateFormat.format(cart.getEstimatedDeliveryDate().getTime()));
		}
		
	 
		// A null address leaves the previous address text in place.
		if(address != null){
			vDeliveryTo.setText(address.address1);
		}
		if (cart.food_comments != null) {
			vDeliveryComments.setText(cart.food_comments);
			vDeliveryComments.setVisibility(View.VISIBLE);
		} else {
			vDeliveryComments.setVisibility(View.GONE);
		}
		
		// The balance is read from the preference saved by doGetUserInfo, so it is 0 here if the
		// profile has not loaded yet, and the waiterbucks section is then hidden.
		double waiterbucksBalance = SessionStore.getFloatPreferenceValue(getActivity(), "waiterbucksBalance");
		Log.i(tag, "Restaurant biller :" + getRestaurant().biller);
		
		final CheckBox useWaiterBucksCheck = (CheckBox) getView().findViewById(R.id.checkoutUseWaiterBucksCheck);
		
		// Waiterbucks are offered only when the balance is above zero and the restaurant's biller
		// is exactly "waiter".
		if (waiterbucksBalance > 0 && "waiter".equals(getRestaurant().biller)) {
			
			if(firstTime)
				cart.use_waiterbucks = true;
			Log.w(tag, "The waiterbucks check is " + useWaiterBucksCheck.isChecked());
			
			if(cart.use_waiterbucks) {
				
				// When total and balance differ, the cart's waiterbucks flag, balance and total
				// are fetched again and written into the cart; the views are not redrawn when that
				// reply arrives.
				if(cart.total != cart.balance) {
					
					super.getCartWaiterBucks(cart, new TaskCallback<Result>() {

						@Override
						public void success(Context context, Result result) {
							Cart updatedCart = ((GetCartResult) result).updated.carts.get(0);
							cart.use_waiterbucks = updatedCart.use_waiterbucks;
							cart.balance = updatedCart.balance;
							cart.total = updatedCart.total;
							
							
							
							Log.d(tag, " Cart use waiter buks amount " + cart.waiterBucksAmount);
						}

						@Override
						public void fail(Context context, Throwable err) {
							Log.e(tag, "Error in get cart waiterBucks ", err);
						}
					});
				}
			}else {
				getView().findViewById(R.id.checkoutWaiterbucksAmountContainer).setVisibility(View.GONE);
			}
			initWaiterbucksPayment(cart, waiterbucksBalance, useWaiterBucksCheck);
		} else {
			// Forcing the flag off here means addWaiterbucksParams sends false for restaurants
			// that do not offer waiterbucks.
			cart.use_waiterbucks = false;
			getView().findViewById(R.id.checkoutWaiterBucksContainer).setVisibility(View.GONE);
		}

		// Runs once per fragment and restores the payment method from the cart's payment_type.
		// Cards and corporate accounts need a server list to turn the stored text back into an
		// object.
		if (firstTime) {
			Log.i(tag, "Running first time code");
			firstTime = false;
			if ("Credit Card".equals(cart.payment_type) && cart.credit_card != null) {
				doGetCreditCards(new TaskCallback<Result>() {
					
					public void success(Context context, Result result) 
					{
						GetCreditCardsResult response = (GetCreditCardsResult) result;
						if(response.updated != null){
							// make our best guess
						for(CreditCard crdcard : response.updated.creditCards) {	
							// Cards are matched by label, and when several match, the last one in
							// the list wins. The label is redrawn after the loop whether or not a
							// card matched.
							if (cart.credit_card.equals(crdcard.label)) {
								mSelectedCard = crdcard;
								// set credit card as the selected and leave it there
								mSelectedPaymentMethod = "Credit Card";
							}
						}
						}else{
							Log.w(tag, "Credit card not found");
						}
						reloadPaymentMethod();
						 
					}; 

					public void fail(Context context, Throwable err) {
						mSelectedPaymentMethod = null;
						onFail(context, err);
					};
				});
			} else if ("Corporate Account".equals(cart.payment_type)) {
				Log.v(tag, "The payment type is corp account");
				// The method is set before the account lookup, so a failed lookup leaves it null
				// while a lookup that finds no match leaves it as "Corporate Account" with no
				// account id.
				mSelectedPaymentMethod = "Corporate Account";

				doGetCorporateAccounts(new TaskCallback<Result>() {

					public void success(Context context, Result result) {
						GetCorporateAccountsResult response = (GetCorporateAccountsResult) result;
						if(response.results != null){
							for(CorporateAccount corp : response.results) {
								if (corp.number.equals(cart.corporate_account)) {
									mCorporateAccount = corp.id;
								}
							}
						}else{
							Log.w(tag, "Corp account not found");
							
						}
						reloadPaymentMethod();
					};

					public void fail(Context context, Throwable err) {
						mSelectedPaymentMethod = null;
						onFail(context, err);
					};
				});
			} else if ("Cash".equals(cart.payment_type)) {
				Log.v(tag, "The payment type is cash");
				mSelectedPaymentMethod = "Cash";
			} else if ("Check".equals(cart.payment_type)) {
				mSelectedPaymentMethod = "Check";
			}
			// A card label is redrawn only from the card callback; every other type is redrawn
			// now, so a corporate account is redrawn again when its lookup returns.
			if(!"Credit Card".equals(mSelectedPaymentMethod)) {
				reloadPaymentMethod();
			}
		} else {
			reloadPaymentMethod();
		}
	}

	/**
	 * Shows the waiterbucks balance and wires the checkbox and amount row. The shared callback
	 * below decides, after each server update, whether Cash is forced and the payment button
	 * hidden.
	 */
	private void initWaiterbucksPayment(final Cart cart, final double waiterbucksBalance, final CheckBox useWaiterBucksCheck) {
		getView().findViewById(R.id.checkoutWaiterBucksContainer).setVisibility(View.VISIBLE);
		final TextView waiterBucksUsed = (TextView) getView().findViewById(R.id.checkoutWaiterBucksUsed);
		((TextView) getView().findViewById(R.id.checkoutWaiterbucksBlanace)).setText("WaiterBucks balance: " + formatPrice(waiterbucksBalance));
		final View paymentBtn = getView().findViewById(R.id.checkoutBtnPaymentMethod);
		
		Log.d(tag, "cart data ---->>> " + cart.use_waiterbucks + " wa " + getCart().waiterBucksAmount);
		// Worked cases: if the chosen amount is 0 (use the most), the balance is 30 and the total
		// is 25, then 30 > 25, so Cash is forced and the button hidden. With an amount of 10 and a
		// total of 25, the button shows, and a forced Cash is cleared back to null.
		TaskCallback cb = new TaskCallback<Result>(){

			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "cart updated");
				
			 if(cart.use_waiterbucks) {
				 if(cart.waiterBucksAmount > 0) {
					 if(cart.waiterBucksAmount > cart.total) {
						 mSelectedPaymentMethod = "Cash";
							paymentBtn.setVisibility(View.GONE);
							mSetCashAutomatically = true;
					 }else 
						{
							paymentBtn.setVisibility(View.VISIBLE);
							if (mSetCashAutomatically) {
								mSelectedPaymentMethod = null;
								mSetCashAutomatically = false;
							}
							reloadPaymentMethod();
						}
				 }else { //waiterbucks amount not used set max
					   if(waiterbucksBalance > cart.total) {
						   mSelectedPaymentMethod = "Cash";
							paymentBtn.setVisibility(View.GONE);
							mSetCashAutomatically = true;
					   } else {
						   paymentBtn.setVisibility(View.VISIBLE);
							if (mSetCashAutomatically) {
								mSelectedPaymentMethod = null;
								mSetCashAutomatically = false;
							}
							reloadPaymentMethod();
					   }
				 }
			 } else {
				 
				 paymentBtn.setVisibility(View.VISIBLE);
					if (mSetCashAutomatically) {
						mSelectedPaymentMethod = null;
						mSetCashAutomatically = false;
					}
					reloadPaymentMethod();
			 }
			}

			@Override
			public void fail(Context context, Throwable err) {
				onFail(context, err);
			}
			
		};
		
		// Only the first load pushes the default use_waiterbucks value to the server; later
		// changes are pushed by the checkbox listener.
		if(firstTime) {
			Log.d(tag, "Its first time = true update waiterbucks>>>");
			updateCartWaiterBucks(cart, cart.use_waiterbucks, waiterbucksBalance, cb);
		}
		
		// Sets the labels and the Cash rule right away from the cart as it is now, without waiting
		// for the server reply.
		setWaiterBucksSettings(cart, waiterbucksBalance, useWaiterBucksCheck, waiterBucksUsed, paymentBtn);
		 
		 
		
		
		// A new listener is attached on each redraw. The total shown right after a toggle is the
		// balance or total the cart held before the update returned.
		useWaiterBucksCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					
					getView().findViewById(R.id.checkoutApplyWaiterbucksContainer)
					.setBackgroundResource(R.drawable.btn_menu_top);
					getView().findViewById(R.id.checkoutWaiterbucksAmountContainer).setVisibility(View.VISIBLE);
					cart.use_waiterbucks = true;
					updateCartWaiterBucks(cart, cart.use_waiterbucks, waiterbucksBalance, cb);
					vTotalDelivery.setText("$" + formatPrice(cart.balance));
				}
				else
				{
					getView().findViewById(R.id.checkoutApplyWaiterbucksContainer)
					.setBackgroundResource(R.drawable.btn_menu);
					
					getView().findViewById(R.id.checkoutWaiterbucksAmountContainer).setVisibility(View.GONE);
					cart.use_waiterbucks = false;
					updateCartWaiterBucks(cart, cart.use_waiterbucks, waiterbucksBalance, cb);
					vTotalDelivery.setText("$" + formatPrice(cart.total));
				}
			}
		});

		getView().findViewById(R.id.checkoutWaiterbucksAmountContainer).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Tapping the amount row opens the waiterbucks screen for this cart, where the
				// amount to use is chosen.
				goToWaiterbucks(getTab(), cart);
			}

		});
	}
	

	/**
	 * Applies the same forced-Cash rule as the callback in initWaiterbucksPayment and also fills
	 * the amount label and the shown total. A negative waiterBucksAmount matches neither inner
	 * branch, so nothing is changed for it.
	 */
	private void setWaiterBucksSettings(Cart cart, double waiterbucksBalance,
			CheckBox useWaiterBucksCheck, TextView waiterBucksUsed, View paymentBtn) {
		
		if(cart.use_waiterbucks) {
			if(cart.waiterBucksAmount > 0) {
				
					waiterBucksUsed.setText("$" + formatPrice(cart.waiterBucksAmount));
					waiterBucksUsed.setTextSize(14);
					vTotalDelivery.setText("$" + formatPrice(getCart().balance));
					
					if(cart.waiterBucksAmount > cart.total) {
						mSelectedPaymentMethod = "Cash";
						paymentBtn.setVisibility(View.GONE);
						mSetCashAutomatically = true;
					}else 
					{
						paymentBtn.setVisibility(View.VISIBLE);
						if(mSetCashAutomatically) {
							mSelectedPaymentMethod = null;
							mSetCashAutomatically = false;
						}
					}
					
			}else if (cart.waiterBucksAmount == 0) { //waiterbucks amount not used set max
				 Log.d(tag, "Text size waiter buk used " + waiterBucksUsed.getTextSize());
				 Log.d(tag, "WaiterBucksAmount == 0 balance>> " + cart.balance  );
				// An amount of 0 means the largest possible amount will be applied, so the label
				// says so in smaller text.
				waiterBucksUsed.setText("Maximum will be used");
				waiterBucksUsed.setTextSize(10);
				vTotalDelivery.setText("$" + formatPrice(cart.balance));
				Log.d(tag, "WaiterBucks balance >> " + waiterbucksBalance + " total " + cart.total);
				// Example: with a balance of 30 and a total of 25, zero is shown as owed and Cash
				// is forced. With both at 25, zero is shown but the payment button stays visible.
				// With a balance of 20, the cart balance stays on screen.
				if(waiterbucksBalance > cart.total) {
					Log.d(tag, "WaiterBucks balance more than totoal");
					vTotalDelivery.setText("$" + formatPrice(0));
					mSelectedPaymentMethod = "Cash";
					paymentBtn.setVisibility(View.GONE);
					mSetCashAutomatically = true;
				}else {
					Log.d(tag, "WaiterBucks balance less than total");
					if (waiterbucksBalance == cart.total) {
						vTotalDelivery.setText("$" + formatPrice(0));
					}
					paymentBtn.setVisibility(View.VISIBLE);
					if (mSetCashAutomatically) {
						Log.w(tag, "Unsetting the payment method to null");
						mSelectedPaymentMethod = null;
						mSetCashAutomatically = false;
					}
				}
			}
		} else {
			
			paymentBtn.setVisibility(View.VISIBLE);
			if (mSetCashAutomatically) {
				Log.w(tag, "Unsetting the payment method to null");
				mSelectedPaymentMethod = null;
				mSetCashAutomatically = false;
			}
			
		}
		
		waiterBucksUsed.refreshDrawableState();
		
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Both the profile task and the checkout task are handed to cancelWork when the view is
		// torn down.
		cancelWork(mUserTask, mTask);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_right_btn:
			break;
		case R.id.checkoutBtnSubmitOrder:
			showConfimationDialog(getActivity(), "Submit order", "Are you sure you want to submit this order?",
					new ConfirmationCallback() {

						@Override
						public void onConfirm() {
							doCheckoutCart();

						}
					});
			break;
		case R.id.checkoutBtnDeliveryComments:
			goToSpecialInstructions(2, getCart());
			break;
		case R.id.checkoutBtnDeliveryAt:
			// The old time is saved before navigating so that onResume can restore it if the
			// server rejects the new one.
			updateCartDeliveryTimeOnResume = true;
			previousCheckoutTime = getCart().checkoutTime;
			goToDeliveryTime(getCart());
			break;
		case R.id.checkoutBtnTo:
			updateCartAddressOnResume = true;
			goToDeliveryAddress(getAddress());
			break;
		case R.id.checkoutBtnPaymentMethod:
			
			// Card and corporate choices go through their own screens, which set the method only
			// when an item is picked; the label is then redrawn on resume through
			// mReloadPaymentMethod.
			OptionChooserFragment.OnItemSelected cb = new OptionChooserFragment.OnItemSelected() {

				@Override
				public void onSelected(final String selected) {
					Log.d(tag, "On selected payment method with " + selected + " wdd " + getRestaurant().isWddOrder() + " deliverer " + getRestaurant().deliverer);
					if ("Credit Card".equals(selected)) {
						CreditCardsFragment.OnCreditCardSelected cb = new CreditCardsFragment.OnCreditCardSelected() {
							@Override
							public void OoCreditCardSelected(CreditCard selectedCard) {
								mSelectedCard = selectedCard;
								mSelectedPaymentMethod = selected;
								Log.i(tag, "Credit card selected: " + mSelectedPaymentMethod + " card: " + selectedCard.label);
							}
						};
						goToCreditCards(2, cb, getRestaurant());
					} else if ("Corporate Account".equals(selected)) {
						CoporateAccountsFragment.OnAccountSelected cb = new CoporateAccountsFragment.OnAccountSelected() {

							@Override
							public void onAccountSelected(CorporateAccount account) {
								mCorporateAccount = account.id;
								mSelectedPaymentMethod = selected;
							}
						};
						goToCorporateAccounts(getTab(), cb);
					} else if("Cash".equals(selected) && getCart().isPromoCode() && 
							!getRestaurant().isWddOrder() && !getRestaurant().isWaiterBiller()){
						mSelectedPaymentMethod = "";
						reloadPaymentMethod();
					} else {
						mSelectedPaymentMethod = selected;
						reloadPaymentMethod();
					}
				}
			};

			List<String> options = getRestaurant().payment_types;
			TextView previousName = (TextView)getView().findViewById(R.id.previous_name);
			// Clears the "select a payment method" error that doCheckoutCart may have put on this
			// view.
			previousName.setError(null);
			mReloadPaymentMethod = true;
			// This fragment is passed as the target with REQUEST_QUIT_PROMOTION, so the chooser's
			// result comes back to onActivityResult.
			goToOptionChooser("Payment Options", options, cb, this, REQUEST_QUIT_PROMOTION);
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, including one for the promotion request.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		switch(requestCode) {
		// After the promotion code is removed, the full total is shown, because the promo balance
		// no longer applies.
		case REQUEST_QUIT_PROMOTION: 
			  quitPromotionCode();
			 // changePayment method
			  updateDeliveryTotal(getCart().total);
			  reloadPaymentMethod();
			break;
		}
	}
	
	
	private void updateDeliveryTotal(double total) {
		vTotalDelivery.setText("$" + formatPrice(total));
		vTotalDelivery.refreshDrawableState();
	}

	/**
	 * Redraws the payment label, and for Cash with a promo code also the total, which in that case
	 * is always the cart balance. Any exception is logged and swallowed, so a missing cart or view
	 * only skips the redraw.
	 */
	private void reloadPaymentMethod() {
		try {
			Log.i(tag, "Reloading payment method with payment method " + mSelectedPaymentMethod);
			
			if(getCart() != null){
			 
				isPromoCode = getCart().isPromoCode();
			}
			
			if("Cash".equals(mSelectedPaymentMethod)){
				if(isPromoCode ) {
					if(isPromoCode || getCart().use_waiterbucks){
						Log.d(tag, "use waiter buck reload payment balance " + getCart().balance);
						vTotalDelivery.setText("$" + formatPrice(getCart().balance));
					}else{
						vTotalDelivery.setText("$" + formatPrice(getCart().total));
					}

					vTotalDelivery.refreshDrawableState();
					
					updatePaymentTypeText(mSelectedPaymentMethod);
					return;
					
				}
			} 
			 
			 // The card branch also sets the method to "Credit Card" again and builds the card
			 // description.
			 if ("Credit Card".equals(mSelectedPaymentMethod)) {
				setCreditCardPaymentMethod(mSelectedCard);
			} else {
				updatePaymentTypeText(mSelectedPaymentMethod);
			}
		} catch (final Exception e) {
			Log.e(tag, "Caught exception while reloading payment method: " + e.getMessage());
		}
	}
	
	private void updatePaymentTypeText(String paymentType) {
		TextView vPaymentType = (TextView)getView().findViewById(R.id.checkoutSelectedPaymentMethod);	
		Log.d(tag, "payment option selected >>>>>>>>>> " + paymentType);
	 // A length above 1 hides the label for null and for the empty string.
	 if(paymentType != null && paymentType.length() > 1){
		 vPaymentType.setText(paymentType);
		 vPaymentType.setVisibility(View.VISIBLE);
	 }else{
		 vPaymentType.setVisibility(View.GONE);
	 }
	 vPaymentType.refreshDrawableState();
	}

	private void setCreditCardPaymentMethod(CreditCard selectedCard) {
		mSelectedPaymentMethod = "Credit Card";
		// A null card hides the label even though the method stays "Credit Card".
		updatePaymentTypeText((selectedCard != null ? "Credit Card: " + selectedCard.type + " ending in "
				+ selectedCard.last4 + " expires " + selectedCard.expiration_month + "/" + selectedCard.expiration_year
				: null));
	}

	/**
	 * Submits the order in this order: build the task, check the address for delivery, build the
	 * parameters, check the payment method, then add the parameters for that payment type. Each
	 * failed check shows a toast and an error and returns without running the task.
	 */
	private void doCheckoutCart() {
		WaiterProgressDialog progress = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		String accessToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
		mTask = new ServiceTask(getActivity(), progress, new CheckoutCartAction(getActivity(), accessToken, String
				.valueOf(getCart().id)));

		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context context, Result response) {
				Log.i(tag, "Cart has been checked out, removing stuff");

				// remove this cart from saved carts
				SessionStore.removeSavedCart(getActivity(), getCart(), AppUtils.getUserId(getActivity()));

				onPurchaseCompleted(getCart());

				int oc = SessionStore.getIntPreferenceValue(getActivity(), "order_count");
				// Counts completed orders in a preference that starts from whatever was stored,
				// adding one per successful checkout.
				SessionStore.setIntPreferenceValue(getActivity(), "order_count", oc + 1);
				goToCheckoutConfirmation();
			}

			public void fail(Context context, Throwable err) {
				onFail(context, err);
				// A failed checkout clears the payment method, so it must be chosen again before
				// the next submit.
				mSelectedPaymentMethod = null;
			}
		});

		ApiParam address1 = null;
		ApiParam postal_code = null;

		// Takeout skips the address check, and address1 and postal_code are then added to the list
		// as null.
		if (Service.ServiceType.delivery.toString().equals(getRestaurant().service_type)) {
			boolean noAddressSelected = false;
			if (vDeliveryTo != null && vDeliveryTo.getText() != null && vDeliveryTo.getText().toString().length() > 0) {
				noAddressSelected = false;
			} else {
				noAddressSelected = true;
			}

			if (noAddressSelected) {
				address1 = ApiParam.makeParam("address1", "");
				postal_code = ApiParam.makeParam("postal_code", "");
				showToast(getActivity(), "Please select a delivery address");
				vDeliveryTo.setError("Please select a delivery address");
				vDeliveryTo.requestFocus();
				return;
			} else {
				// the shown address must be the latest used one or the chosen one
				if(getLatestUsedAddresss() != null && vDeliveryTo.getText().toString().equals(getLatestUsedAddresss().address1) ) {
					 address1 = ApiParam.makeParam("address1", getLatestUsedAddresss().address1);
					    postal_code = ApiParam.makeParam("postal_code", getLatestUsedAddresss().postal_code.name);
				}else if(getAddress() != null && vDeliveryTo.getText().toString().equals(getAddress().address1)) {
					 address1 = ApiParam.makeParam("address1", getAddress().address1);
					    postal_code = ApiParam.makeParam("postal_code", getAddress().postal_code.name);
				}else {
					 address1 = ApiParam.makeParam("address1", "");
					    postal_code = ApiParam.makeParam("postal_code", "");
					    showToast(getActivity(), "Please select a delivery address");
						vDeliveryTo.setError("Please select a delivery address");
						vDeliveryTo.requestFocus();
						return;
				}
			}
		}

		ApiParam billing_comments = ApiParam.makeParam(Key.billingComments, vBillingNotes.getText().toString());
		ApiParam billing_code = ApiParam.makeParam(Key.billingCode, vBillingCode.getText().toString());
		ApiParam billing_description = ApiParam.makeParam(Key.billingCodeDescription, vBillingCodeDesc.getText()
				.toString());
		ApiParam food_comments = ApiParam.makeParam(Key.foodComments, getCart().food_comments);

		ApiParam paymentType = ApiParam.makeParam(Key.paymentType, mSelectedPaymentMethod);

		// The chosen time is rounded to five minutes and sent as a Unix timestamp; with no chosen
		// time the value is null.
		ApiParam time = ApiParam.makeParam("time",
				(getCart().checkoutTime != null ? AppUtils.convertToUnixTimeStamp(AppUtils.roundDateToFiveMinutes(getCart().checkoutTime)) : null));

		ApiParam paymentAccountId = ApiParam.makeParam(Key.corporateAccountId,
				(mCorporateAccount != null ? String.valueOf(mCorporateAccount) : null));
		ApiParam phone = ApiParam.makeParam("phone", SessionStore.getPreferenceValue(getActivity(), "userPhone"));
		ApiParam email = ApiParam.makeParam(Key.email, SessionStore.getPreferenceValue(getActivity(), "email"));

		// This check runs after the address check, so an address error is shown first.
		if (null == mSelectedPaymentMethod) {
			showToast(getActivity(), "Please select a payment method");
			TextView previousName = (TextView)getView().findViewById(R.id.previous_name);
			previousName.setError("Please select a payment method");
			return;
		}

		// If payment type is CC
		if ("Credit Card".equals(mSelectedPaymentMethod)) {

			Log.i(tag, "Paying with cc type: " + mSelectedCard.type);

			ApiParam creditCardId = ApiParam.makeParam(Key.creditCardId, mSelectedCard.id);
			ApiParam ccFirstName = ApiParam.makeParam("first_name", mSelectedCard.first_name);
			ApiParam ccLastName = ApiParam.makeParam("last_name", mSelectedCard.last_name);
			
			List<ApiParam> params = new ArrayList<ApiParam>();
			// For cards the waiterbucks parameters go at the front of the list; the other two
			// branches append them at the end.
			addWaiterbucksParams(params);
			params.addAll( Arrays.asList(address1, postal_code, billing_comments, billing_code,
					billing_description, food_comments, paymentType, time, paymentAccountId,
					creditCardId, ccFirstName, ccLastName, phone, email));
			ApiParam[] paramArr = params.toArray(new ApiParam[params.size()]);
			mTask.execute(paramArr);
		} else {
			ApiParam firstName = ApiParam.makeParam("first_name", SessionStore.getPreferenceValue(getActivity(), "firstName"));
			ApiParam lastName = ApiParam.makeParam("last_name", SessionStore.getPreferenceValue(getActivity(), "lastName"));

			if ("Corporate Account".equals(mSelectedPaymentMethod)) {
				// A corporate account order sends the account id twice: once from the shared text
				// parameter and once here as a Long.
				ApiParam corpAccountId = ApiParam.makeParam(Key.corporateAccountId,mCorporateAccount);
				
				List<ApiParam> params = new ArrayList<ApiParam>();
				params.addAll( Arrays.asList(address1, postal_code, billing_comments, billing_code,
						billing_description, food_comments, paymentType, time, paymentAccountId, firstName, lastName, phone, corpAccountId, email) );
				addWaiterbucksParams(params);
				
				ApiParam[] paramArr = params.toArray(new ApiParam[params.size()]);
				mTask.execute(paramArr);
			} else {

				List<ApiParam> params = new ArrayList<ApiParam>();
				params.addAll( Arrays.asList(address1, postal_code, billing_comments, billing_code,
						billing_description, food_comments, paymentType, time, paymentAccountId, firstName, lastName, phone,
						 email) );
				addWaiterbucksParams(params);
				
				ApiParam[] paramArr = params.toArray(new ApiParam[params.size()]);

				mTask.execute(paramArr);
			}
		}
	}

	/**
	 * Always adds useWaiterbucks, and adds an amount only when waiterbucks are in use. An amount
	 * of 0 means "use the most": the smaller of the cart total and the stored balance, for example
	 * a total of 40 with a balance of 25 sends 25, and a total of 20 sends 20. A nonzero amount is
	 * sent as it is.
	 */
	private void addWaiterbucksParams(List<ApiParam> params) {
		if(getCart().use_waiterbucks) {
			double waiterBucksAmt = SessionStore.getFloatPreferenceValue(getActivity(), "waiterbucksBalance");
			ApiParam useWaiterbucks = ApiParam.makeParam(Key.useWaiterbucks, true);
			if(getCart().waiterBucksAmount == 0){
				waiterBucksAmt = (getCart().total < waiterBucksAmt ? getCart().total : waiterBucksAmt);
			} else{
				waiterBucksAmt = getCart().waiterBucksAmount;
			}
			ApiParam waiterBucksAmount = ApiParam.makeParam(Key.waiterbucksAmount, waiterBucksAmt);
			
			params.add(useWaiterbucks);
			params.add(waiterBucksAmount);
		}else {
			ApiParam useWaiterbucks = ApiParam.makeParam(Key.useWaiterbucks, false);
			params.add(useWaiterbucks);
		}
	}
	
	public void onPurchaseCompleted(Cart cart) {
		getRestaurant().analyticsName.toUpperCase(Locale.US);
		try {
			getRestaurant().analyticsName.toUpperCase(Locale.US);
		} catch (Exception pe) {
			pe.printStackTrace();
			Log.e(tag, "Could not track e-commerce event because of exception");
		}
	}

	@Override
	protected String getActionBarTitle() {
		return "Check Out";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getAnalyticsName() {
		return "Checkout Screen";
	}

	private void updateCartDeliveryAddress(Cart cart) {
	}

}
