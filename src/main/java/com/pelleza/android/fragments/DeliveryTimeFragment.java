/*
 * Lets the user choose ASAP or a later delivery time for the cart passed in the arguments.
 * onCreateView chooses the starting state: an existing checkoutTime, then a non-zero
 * delivery_requested_at timestamp, otherwise ASAP. Tapping Later opens the date-time picker, and
 * its listener writes the picked time into the cart's checkoutTime. Tapping ASAP clears
 * checkoutTime. Save only goes back, so the choice is carried by the cart's checkoutTime field.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.pelleza.android.R;
import com.pelleza.android.fragments.base.TimePickerFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.utils.AppUtils;

import java.util.Calendar;

public class DeliveryTimeFragment extends TimePickerFragment implements
        OnClickListener, OnCancelListener {

	private View vAsapBtn;
	private Button vLaterBtn;

	public static Fragment newInstance(Cart cart) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("cart", cart);
		DeliveryTimeFragment fragment = new DeliveryTimeFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private String tag;

	public DeliveryTimeFragment() {
		tag = getClass().getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_delivery_time, container,
				false);
		vAsapBtn = view.findViewById(R.id.deliveryBtnASAP);
		vLaterBtn = (Button) view.findViewById(R.id.deliveryBtnLater);
		// if requested time already set then checked
		if (getCart().checkoutTime != null) {
			vLaterBtn.setSelected(true);
			vAsapBtn.setSelected(false);
			setSelectedDate(getCart().checkoutTime);
		} else if (getCart().delivery_requested_at > 0) {
			vLaterBtn.setSelected(true);
			vAsapBtn.setSelected(false);
			Calendar cal = AppUtils
					.convertUnixTimeStampToCalendar(getCart().delivery_requested_at);
			setSelectedDate(cal);
			// Copying the converted time into checkoutTime means that the next time the screen
			// opens, the first branch is taken.
			getCart().checkoutTime = getSelectedDate();
		} else {
			vAsapBtn.setSelected(true);
			setSelectedDate(null);
		}

		vAsapBtn.setOnClickListener(this);
		vLaterBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		final int id = v.getId();
		if (id == R.id.deliveryBtnASAP) {
			// Tapping ASAP when it is already selected changes nothing.
			if (!v.isSelected()) {
				v.setSelected(true);
				vLaterBtn.setSelected(false);
				setSelectedDate(null);
				getCart().checkoutTime = null;
			}
		} else if (id == R.id.deliveryBtnLater) {
			if (!v.isSelected()) {
				v.setSelected(true);
				vAsapBtn.setSelected(false);
				// The selected date is cleared before the picker opens; checkoutTime is written
				// only when the picker reports a time through listener.
				setSelectedDate(null);
				showDateTimePicker(listener, this);
			} else {
				// When Later is already selected, a second tap reopens the picker so the time can
				// be changed.
				vAsapBtn.setSelected(false);
				showDateTimePicker(listener, this);
			}
		} else if (id == R.id.actionbar_right_btn) {
			// done selected item
			getHomeActivity().onBackPressed();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Shared by both Later branches; each reported time updates both the picker's selected date
	 * and the cart.
	 */
	OnDateTimeSetListener listener = new OnDateTimeSetListener() {

		@Override
		public void onTimeSet(Calendar cal) {
			setSelectedDate(cal);
			getCart().checkoutTime = getSelectedDate();
			// Reads back getSelectedDate rather than cal, so the log shows the date as stored.
			Log.i(tag, "The current selected date/time is: "
					+ isoDateFormat.format(getSelectedDate().getTime()));
		}

	};

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.i(tag, "On cancel called");
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Save";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "Delivery Time";
	}

	@Override
	protected String getAnalyticsName() {
		return "Change Delivery Time Screen";
	}
}
