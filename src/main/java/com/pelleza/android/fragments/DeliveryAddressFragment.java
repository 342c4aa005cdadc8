/*
 * Lets the user choose a delivery address, either by typing an address and zip code or by tapping
 * one of the saved addresses loaded from the server. onActivityCreated starts the fetch, then
 * fills the two fields from the Address passed in the arguments, if there is one. When the fetch
 * succeeds, bindAddress adds one row per address to the saved-address panel. Either choice is
 * written with saveAddressToSessionPrefs and the screen closes by going back. mTask holds the
 * running fetch so onDestroyView can cancel it.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetAddressesAction;
import com.pelleza.android.services.responses.GetAddressesResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.List;

public class DeliveryAddressFragment extends BaseFragment implements
        OnClickListener {

	private EditText addressEt;
	private EditText zipEt;
	/**
	 * Kept as a field only so onDestroyView can cancel a fetch that is still running.
	 */
	private ServiceTask mTask;
	private LinearLayout vSavedAddressPanel;

	/**
	 * The address may be null; it is stored in the arguments under "address" and is used only to
	 * pre-fill the two fields.
	 */
	public static DeliveryAddressFragment newInstance(Address address) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", address);

		DeliveryAddressFragment fragment = new DeliveryAddressFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private String tag;

	public DeliveryAddressFragment() {
		tag = getClass().getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_delivery_address, container,
				false);
		vSavedAddressPanel = (LinearLayout) view
				.findViewById(R.id.addressesSavedAddressesContainer);
		// Clears any rows in the inflated layout so the panel holds only the addresses bound after
		// the fetch.
		vSavedAddressPanel.removeAllViews();

		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fetch runs asynchronously, so its rows are added after the fields below are already
		// filled.
		doGetAddresses();
		Address address = getAddress();
		addressEt = (EditText) getView().findViewById(R.id.registerAddress);
		zipEt = (EditText) getView().findViewById(R.id.registerZipCode);
		// With no address, both fields keep their layout contents; each field is set only when its
		// part is non-null, and the zip field gets postal_code.name.
		if (address != null) {
			if (address.address1 != null) {
				addressEt.setText(address.address1);
			}

			if (address.postal_code != null) {
				zipEt.setText(address.postal_code.name);
			}
		}

	}

	private void doGetAddresses() {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		mTask = new ServiceTask(getActivity(), dialog,
				new GetAddressesAction(getActivity()));
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context ctx, Throwable t) {
				onFail(ctx, t);
			}

			@Override
			public void success(Context ctx, Result result) {
				GetAddressesResult addressesResult = (GetAddressesResult) result;
				// If updated is null, no rows are added and the saved-address panel stays empty.
				if (addressesResult.updated != null) {

					List<Address> addresses = addressesResult.updated.addresses;
					bindAddress(addresses);
				}
			}
		});
		// The stored access token is sent as the oauth_token parameter of the fetch.
		ApiParam key = ApiParam.makeParam("oauth_token",
				SessionStore.getPreferenceValue(getActivity(), "accessToken"));
		mTask.execute(key);
	}

	private void bindAddress(List<Address> addresses) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Each address gets a freshly inflated row; the location line shows postal_code.label, and
		// the name, alias and phone lines are hidden when their fields are null.
		for (Address address: addresses) {
			View vAddressRow = inflater.inflate(
					R.layout.lst_edit_address_item, null);
			TextView title = (TextView) vAddressRow
					.findViewById(R.id.address_title);
			TextView location = (TextView) vAddressRow
					.findViewById(R.id.address_location);

			TextView user = (TextView) vAddressRow
					.findViewById(R.id.address_name);

			TextView phone = (TextView) vAddressRow
					.findViewById(R.id.address_phone);

			TextView alias = (TextView) vAddressRow
					.findViewById(R.id.address_alias);

			title.setText(address.address1);
			location.setText(address.postal_code.label);

			if (address.first_name != null) {
				user.setText(address.first_name + " " + address.last_name);
				user.setVisibility(View.VISIBLE);
			} else {
				user.setVisibility(View.GONE);
			}

			if (address.alias != null) {
				alias.setText(address.alias);
				alias.setVisibility(View.VISIBLE);
			} else {
				alias.setVisibility(View.GONE);
			}
			if (address.phone != null) {
				phone.setText("Phone: " + address.phone);
				phone.setVisibility(View.VISIBLE);
			} else {
				phone.setVisibility(View.GONE);
			}
			// The Address is set as the tag on both the row and its edit view, so onClick can read
			// back the tapped address without searching the list.
			vSavedAddressPanel.addView(vAddressRow);
			View vEdit = vAddressRow.findViewById(R.id.lstEditAddressItem);
			vAddressRow.setTag(address);
			vEdit.setTag(address);
			vEdit.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.addressBtnAdd) {
			goToAddAddress(1);
		} else if (id == R.id.lstEditAddressItem) {
			// A saved address stores postal_code.label and postal_code.name as the two zip values,
			// while typed entry below passes the zip text for both.
			Address address = (Address) v.getTag();
			saveAddressToSessionPrefs(address.address1, address.postal_code.label,
					address.postal_code.name);
			getHomeActivity().onBackPressed();
		} else if (id == R.id.actionbar_right_btn) {
			String address = addressEt.getText().toString();
			String zipCode = zipEt.getText().toString();
			boolean validAddress = validateField(addressEt,
					"Please enter your address");
			// validZip stays false when the address fails, so nothing is saved and the screen
			// stays open; e.g. an empty address skips the zip check entirely.
			boolean validZip = false;
			// the zip code is only checked once the address is valid
			if (validAddress) {
				validZip = validateField(zipEt,
						"Please enter the zip code");
			}
			// The keyboard is dismissed whether or not validation passed.
			dismissKeyboard(addressEt);
			if (validZip) {
				saveAddressToSessionPrefs(address, zipCode, zipCode);
				getHomeActivity().onBackPressed();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling the fetch here keeps its success callback from adding rows to a view that has
		// been destroyed.
		cancelWork(mTask);
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return "Delivery Address";
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Done";
	}

	@Override
	protected String getAnalyticsName() {
		return "Change Delivery Address Screen";
	}
}
