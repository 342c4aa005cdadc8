/*
 * Base screen for choosing when to deliver (ASAP, or a later time from the inherited date and time
 * picker) and where (a saved address, a new address or the device's current location). A location
 * fix is requested once when the activity is created. A current-location search runs at once if
 * the fix is already known. Otherwise it runs from locationReady when the fix arrives after the
 * button was pressed, with a progress dialog shown in between. Saved addresses need a login; a
 * runnable queued before the login screen resumes that navigation in onResume.
 */
package com.pelleza.android.fragments.base;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.maps.CurrentLocationManager;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Calendar;

public abstract class DeliveryBaseFragment extends TimePickerFragment implements View.OnClickListener,
		DialogInterface.OnCancelListener {

	private String tag = this.getClass().getSimpleName();

	private Location mLocation;
	private CurrentLocationManager lm;
	/**
	 * This class's own chosen time, separate from the field of the same name in
	 * TimePickerFragment; null means ASAP and is what searches and navigation receive.
	 */
	private Calendar mSelectedDate = null;
	/**
	 * Set by processLocationClick; locationReady only searches while it is true, then clears it.
	 */
	private boolean locationPressed;
	/**
	 * requestLogIn and mPostLoginRunnable together hold a saved-address request that waits for the
	 * login screen to return.
	 */
	private boolean requestLogIn = false;
	private Runnable mPostLoginRunnable;

	private View vAsapBtn;
	private Button vLaterBtn;

	private WaiterProgressDialog mProgressDialog;

	protected abstract int getLayoutId();

	protected abstract String getActionBarTitle();

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View contentView = inflater.inflate(getLayoutId(), container, false);
		vAsapBtn = contentView.findViewById(R.id.deliveryBtnASAP);
		// ASAP is the default each time the view is built, and the chosen time is cleared to
		// match.
		vAsapBtn.setSelected(true);
		mSelectedDate = null;
		vAsapBtn.setOnClickListener(this);
		vLaterBtn = (Button) contentView.findViewById(R.id.deliveryBtnLater);
		vLaterBtn.setOnClickListener(this);
		contentView.findViewById(R.id.deliveryBtnAddAddress).setOnClickListener(this);
		contentView.findViewById(R.id.deliveryBtnSavedAddress).setOnClickListener(this);
		contentView.findViewById(R.id.deliveryBtnCurrentLocation).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting to the view runs the runnable after the current resume work. The runnable clears
		// requestLogIn itself, so it runs once per login request and navigates only if the login
		// succeeded.
		if (requestLogIn && mPostLoginRunnable != null) {
			getView().post(mPostLoginRunnable);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The location manager is created once per fragment instance; a later onActivityCreated on
		// the same instance reuses it and asks for no new fix.
		if (lm == null) {
			lm = new CurrentLocationManager(getActivity().getApplicationContext(), null);
			try {
				// A non-null result is used at once, while null waits for the first fix. Either
				// way, updates stop after one location. Any exception shows a toast.
				mLocation = lm.initLocationListener();

				if (mLocation == null) {
					lm.setOnFirstFixListener(new CurrentLocationManager.LocationUpdateListener() {
						@Override
						public void updateLocation(Location location) {
							mLocation = location;
							lm.stopLocationUpdates();
							locationReady();
						}
					});
				} else {
					lm.stopLocationUpdates();
					locationReady();
				}

			} catch (Exception e) {
				showToast(getActivity(), "There are no location providers enabled.");
			}
		}
	}

	/**
	 * Reached both from the first-fix callback and directly after initLocationListener. It does
	 * nothing unless the button was pressed; if it was, it closes the progress dialog and runs the
	 * same search as processLocationClick. Errors are only logged.
	 */
	private synchronized void locationReady() {
		try {
			if (locationPressed) {
				locationPressed = false;
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				doSearchRestaurants(mLocation, getServiceType(), mSelectedDate, getRadius(),
						new TaskCallback<Result>() {
							@Override
							public void success(Context context, Result result) {
								final SearchRestaurantsResult searchRestaurantsResult = (SearchRestaurantsResult) result;
								if (searchRestaurantsResult.results == null
										|| searchRestaurantsResult.results.size() == 0) {
									showMessageDialog(getActivity(),"Message", "We're sorry, but we don't currently have any restaurants in your area. If you're interested in helping us expand in your area, please contact us at help@contact.example. Click OK to try again.");
								
								} else {
									goToRestaurantsFragment(getServiceType(), mSelectedDate, getRadius(), mLocation,
											searchRestaurantsResult);
								}
							}

							@Override
							public void fail(Context context, Throwable throwable) {
								onFail(context, throwable);
							}
						});
			}
		} catch (Exception e) {
			Log.w(tag, "Out of context");
		}
	}

	/**
	 * -1 is the default passed with every search and navigation; subclasses override it to supply
	 * a radius.
	 */
	public double getRadius() {
		return -1d;
	}

	@Override
	public void onClick(View v) {

		final int id = v.getId();

		if (id == R.id.deliveryBtnASAP) {
			dismissKeyboard(v);
			// ASAP drops any later time picked before.
			mSelectedDate = null;
			if (!v.isSelected()) {
				v.setSelected(true);
				vLaterBtn.setSelected(false);
			}
			return;
		} else if (id == R.id.deliveryBtnLater) {
			dismissKeyboard(v);
			if (!v.isSelected()) {
				v.setSelected(true);
				vAsapBtn.setSelected(false);
				showDateTimePicker(listener, this);
			} else {
				vAsapBtn.setSelected(false);
				showDateTimePicker(listener, this);
			}
			return;
		} else if (id == R.id.deliveryBtnSavedAddress) {
			dismissKeyboard(v);

			// Without a login, the navigation is saved in a runnable and the login screen opens;
			// onResume posts the runnable when this fragment comes back.
			if (AppUtils.isLoggedIn(getActivity())) {
				goToAddresses(0, getServiceType(), mSelectedDate, getRadius());
			} else {
				requestLogIn = true;
				mPostLoginRunnable = new Runnable() {
					@Override
					public void run() {
						if (AppUtils.isLoggedIn(getActivity()))
							goToAddresses(0, getServiceType(), mSelectedDate, getRadius());
						requestLogIn = false;
					}
				};
				goToLogin(0);
			}
			return;
		} else if (id == R.id.deliveryBtnAddAddress) {
			dismissKeyboard(v);
			goToAddAddress(0, getServiceType(), mSelectedDate, getRadius());
			return;
		} else if (id == R.id.deliveryBtnCurrentLocation) {
			dismissKeyboard(v);
			// Both branches call processLocationClick, so the current-location search does not
			// depend on the login state.
			if (AppUtils.isLoggedIn(getActivity())) {
				processLocationClick();
			} else {
				processLocationClick();
			}
			return;
		}

		super.onClick(v);
	}

	private void processLocationClick() {
		locationPressed = true;

		// With no fix yet, the cancelable dialog covers the wait; locationReady dismisses it and
		// searches once the first fix arrives.
		if (mLocation == null) {
			mProgressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(true);

			mProgressDialog.show();

		} else {
			doSearchRestaurants(mLocation, getServiceType(), mSelectedDate, getRadius(),
					new TaskCallback<Result>() {
						@Override
						public void success(Context context, Result result) {
							final SearchRestaurantsResult searchRestaurantsResult = (SearchRestaurantsResult) result;
							if (searchRestaurantsResult.results == null
									|| searchRestaurantsResult.results.size() == 0) {
								new ConfirmationCallback() {
									@Override
									public void onConfirm() {
										processLocationClick();
									}
								};
								
								showMessageDialog(getActivity(),"Message", "We're sorry, but we don't currently have any restaurants in your area. If you're interested in helping us expand in your area, please contact us at help@contact.example. Click OK to try again.");

							} else {
								goToRestaurantsFragment(getServiceType(), mSelectedDate, getRadius(), mLocation,
										searchRestaurantsResult);
							}
						}

						@Override
						public void fail(Context context, Throwable throwable) {
							onFail(context, throwable);
						}
					});
		}
	}

	/**
	 * Registered as the picker's cancel listener and also called with a null dialog after a
	 * rejected time; re-running the ASAP click clears the chosen time and reselects ASAP.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.i(tag, "On cancel called");
		onClick(vAsapBtn);
	}

	/**
	 * Receives the validated, rounded time from the picker and stores it in this class's own
	 * field, which later searches and navigation read.
	 */
	TimePickerFragment.OnDateTimeSetListener listener = new TimePickerFragment.OnDateTimeSetListener() {

		@Override
		public void onTimeSet(Calendar selectedDate) {

			mSelectedDate = selectedDate;

			Log.i(tag, "The date/time has been set");
		}

	};

}
