/*
 * Lets the user reorder an earlier cart by copying it on the server, after choosing either an ASAP
 * time or a later one. The ASAP and Later buttons act as a two-way toggle. Later opens the
 * inherited date-time picker, whose listener stores the picked Calendar in mSelectedDate and on
 * the cart, and cancelling the picker falls back to ASAP. The replay button and the action-bar
 * button both call copyCart. On success it stores the new cart's id and service id in preferences
 * and switches to tab 2.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.TimePickerFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.CopyCartAction;
import com.pelleza.android.services.responses.GetCartResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.Consts;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ReplayOrderFragment extends TimePickerFragment  implements View.OnClickListener, DialogInterface.OnCancelListener{


	/**
	 * The cart goes into the arguments bundle as a Serializable under the "cart" key.
	 */
	public static Fragment newInstance(Cart cart) {
		final Bundle args = new Bundle();
        args.putSerializable("cart", cart);

        ReplayOrderFragment frag = new ReplayOrderFragment();
        frag.setArguments(args);
		return frag;
	}

	@Override
	protected String getActionBarTitle() {
		// Any service_type other than the delivery value, including null, gives "Takeout", because
		// equals on null returns false.
		boolean isTakeout = !Service.ServiceType.delivery.toString().equals(getCart().getResto().service_type);
		return isTakeout ? "Takeout" : "Delivery";
	}

	private String tag = getClass().getSimpleName();

	private Button vLaterBtn;
	private View vAsapBtn;

	private ServiceTask mTask;

	private Calendar mSelectedDate = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fgmt_replay_order, container, false);
		vAsapBtn = root.findViewById(R.id.deliveryBtnASAP);
		vLaterBtn = (Button)root.findViewById(R.id.deliveryBtnLater);
		root.findViewById(R.id.replayBtnReplay).setOnClickListener(this);

		// Each new view starts on ASAP with no stored time, so no time is sent unless the user
		// picks one.
		vAsapBtn.setSelected(true);
		mSelectedDate = null;

		vAsapBtn.setOnClickListener(this);
		vLaterBtn.setOnClickListener(this);

		return root;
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
		int id = v.getId();

		if (id == R.id.deliveryBtnASAP) {
			if(!v.isSelected()){
				v.setSelected(true);
				vLaterBtn.setSelected(false);
				mSelectedDate = null;
				// Clears the cart's checkout time too, so the cart matches the ASAP choice.
				getCart().checkoutTime = mSelectedDate;
			}
		} else if(id == R.id.deliveryBtnLater){
			if(!v.isSelected()){
				v.setSelected(true);
				vAsapBtn.setSelected(false);
				showDateTimePicker(listener, this);
			} else {
				vAsapBtn.setSelected(false);
				showDateTimePicker(listener, this);
			}


		} else if(id == R.id.actionbar_right_btn){
			copyCart(getCart());
		} else if(id == R.id.replayBtnReplay){
			copyCart(getCart());
		} else {
			super.onClick(v);
		}
	};

	/**
	 * Receives the picked time and keeps the field and the cart's checkoutTime equal.
	 */
	OnDateTimeSetListener listener = new OnDateTimeSetListener() {
		@Override
		public void onTimeSet(Calendar time) {
			mSelectedDate = time;

			getCart().checkoutTime = mSelectedDate;

			Log.i(tag, "The current selected date/time is: " + isoDateFormat.format(mSelectedDate.getTime()));
		}

	}; 


	@Override
	public void onCancel(DialogInterface dialog) {
		Log.i(tag, "On cancel called");
		// Reuses the ASAP branch. Later was just tapped, so ASAP is unselected. That branch
		// reselects ASAP and discards any time picked before.
		onClick(vAsapBtn); //ASAP
	}

	private void copyCart(Cart cart) {
		WaiterProgressDialog pd = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		// Holds only auth parameters here. toArray copies them into the action, so the time added
		// below reaches execute but not that array.
		ArrayList<ApiParam> paramList = setAuthParams();

		mTask = new ServiceTask(getActivity(), 
								pd, 
								new CopyCartAction(getActivity(),
								String.valueOf(cart.id),
								paramList.toArray(new ApiParam[paramList.size()])));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable error) {
				ReplayOrderFragment.this.onFail(context, error);
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "cart copyied");

				GetCartResult cres = (GetCartResult)result;
				// Only the first returned cart is used. A null or empty list leaves preferences
				// and the tab unchanged.
				if(cres.updated.carts != null && cres.updated.carts.size() > 0){
					Cart cart = cres.updated.carts.get(0);
					SessionStore.setLongPreferenceValue(getActivity(), "cartId", cart.id);
					SessionStore.setIntPreferenceValue(getActivity(), "cartServiceId", cart.service_id);
					getHomeActivity().selectTab(2);
				}
			}

		});

		Long unixtime = null;
		if(mSelectedDate != null){
			// A picked time is rounded to a five-minute step before it becomes a Unix timestamp.
			Calendar cal = AppUtils.roundDateToFiveMinutes(mSelectedDate);
			// Only the log line is guarded, so a formatting error cannot stop the request.
			try {
				Log.i(tag, "Setting a time for delivery/takeout: " + Consts.fullDateTimeFormat.format(cal.getTime()));
			} catch (Exception e) {
			}
			unixtime = AppUtils.convertToUnixTimeStamp(cal);
		}
		// The time parameter is always added. It is null when ASAP is chosen.
		paramList.addAll(Arrays.asList(ApiParam.makeParam("time", unixtime)));

		mTask.execute(paramList.toArray(new ApiParam[paramList.size()]));
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Save";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}



}
