/*
 * Lets the user enter a WaiterBucks amount for the cart passed in the arguments, with the stored
 * balance shown beside the field. Tapping Done swaps the old amount for the new one in the cart
 * total. doUpdateCart then passes the cart to updateCartWaiterBucks. On success the returned
 * balance fields are copied into the cart and the screen closes with a back press.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.utils.SessionStore;

public class WaiterbucksFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	
	private String tag = this.getClass().getSimpleName();
	private EditText gratuityFixedTip;
	
	public static WaiterbucksFragment newInstance(Cart cart) {
		final Bundle args = new Bundle();
		args.putSerializable("cart", cart);
		final WaiterbucksFragment fragment = new WaiterbucksFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public WaiterbucksFragment() {
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "WaiterBucks";
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Done";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmt_waiterbucks, container, false);

		gratuityFixedTip = (EditText) v.findViewById(R.id.gratuityFixedTip);
		
		// The balance is read from preferences under waiterbucksBalance, the same key doUpdateCart
		// reads.
		double bucksBalance = SessionStore.getFloatPreferenceValue(getActivity(),
				"waiterbucksBalance");
		
		((TextView) v.findViewById(R.id.waiterbucksBalanceText)).setText("WaiterBucks Balance: $"
				+ formatPrice(bucksBalance));
		
		// Only a positive amount is prefilled, so a cart with no amount set shows an empty field.
		if (getCart().waiterBucksAmount > 0)
			gratuityFixedTip.setText(String.valueOf(getCart().waiterBucksAmount));
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		double tip = getCart().tip;
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the action bar's Done button is handled here; every other click goes to the base
		// class.
		if (id == R.id.actionbar_right_btn) {
			// 1. Agafar el valor del tip
			dismissKeyboard(v);
			try {
				String tipCent = gratuityFixedTip.getText().toString();

				// The total is adjusted relative to the previous amount. With total 50 and a prior
				// 5, entering 8 gives 55, then 47, and stores 8; an empty field gives 55 and
				// resets the amount to 0.
				if (tipCent != null && tipCent.length() != 0)
				{
					// A non-numeric entry throws here, before any field changes, so the cart stays
					// as it was and doUpdateCart still runs.
					Double tip = Double.parseDouble(tipCent);
					
					getCart().total+=getCart().waiterBucksAmount;		

					getCart().waiterBucksAmount = tip;

					getCart().total-=tip;
				}
				else
				{
					getCart().total+=getCart().waiterBucksAmount;		

					getCart().waiterBucksAmount=0;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			doUpdateCart();
		} 
		else
			super.onClick(v);
	}
	
	private void doUpdateCart()
	{
		double balance = SessionStore.getFloatPreferenceValue(getActivity(), "waiterbucksBalance");		
		
		updateCartWaiterBucks(getCart(), true, balance, new TaskCallback<Result>() {
			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "cart updated");

				// Only the first cart of the result is read, and only its balance and
				// use_waiterbucks fields are copied back; total and waiterBucksAmount keep the
				// local values.
				CreateCartResult cartResult = (CreateCartResult) result;
				getCart().balance = cartResult.updated.carts.get(0).balance;
				getCart().use_waiterbucks = cartResult.updated.carts.get(0).use_waiterbucks;
				getCart().use_waiterbucks_amount = cartResult.updated.carts.get(0).use_waiterbucks_amount;
				// The back press happens only in the success path; on failure onFail handles the
				// error and this screen stays open.
				getHomeActivity().onBackPressed();

			}

			@Override
			public void fail(Context context, Throwable throwable) {
				onFail(context, throwable);
			}
		});

	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.getId();
	}

}
