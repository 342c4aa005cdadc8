/*
 * Lets the user enter a delivery address, or edit one, and then either saves it or uses it to
 * search for restaurants. The factories set up three modes: blank, editing an existing Address
 * whose fields are prefilled, and search mode with a service type, time and radius, which uses the
 * short layout. When the action bar button is pressed, onClick validates the required fields and
 * picks one of three paths. It updates the edited address, or creates the address on the server
 * for a logged-in user and then searches with the returned address, or searches with a temporary
 * Address built from the street and zip. A search only runs when a service type is set: an empty
 * result shows a dialog, and any other result leaves this form and opens the restaurant list.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.PostalCode;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.UpdateAddressAction;
import com.pelleza.android.services.responses.AddAddressesResult;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.utils.ToastUtils;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Calendar;

public class AddAddressFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * This holds the runtime simple class name, so a subclass would log under its own name.
	 */
	private String tag = getClass().getSimpleName();

	public static AddAddressFragment newInstance() {
		return new AddAddressFragment();
	}

	/**
	 * Edit mode: the address is stored in the arguments under the "address" key as a Serializable.
	 */
	public static AddAddressFragment newInstance(Address address) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", address);

		AddAddressFragment fgmt = new AddAddressFragment();
		fgmt.setArguments(bundle);

		return fgmt;
	}

	/**
	 * Search mode: the Calendar and radius travel in the arguments. Whenever getServiceType() is
	 * non-null, the short layout is inflated, only address and zip are validated, and saving leads
	 * into a restaurant search.
	 */
	public static AddAddressFragment newInstance(Service.ServiceType serviceType, Calendar selectedTime, double radius) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", serviceType);
		bundle.putSerializable("date", selectedTime);
		bundle.putDouble("radius", radius);

		AddAddressFragment fgmt = new AddAddressFragment();
		fgmt.setArguments(bundle);

		return fgmt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;

		// The layout depends only on the service type, so an edited address with no service type
		// still gets the full form.
		if (getServiceType() != null) {
			view = inflater.inflate(R.layout.fgmt_addaddress_short, container,
					false);
		} else {
			view = inflater.inflate(R.layout.fgmt_addaddress, container, false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so getView() is available. Null fields leave the layout's
		// default text in place.
		if (getAddress() != null) {
			Address address = getAddress();

			EditText aliasEt = (EditText) getView().findViewById(
					R.id.registerUsername);
			EditText firstNameEt = (EditText) getView().findViewById(
					R.id.registerFirstName);
			EditText lastNameEt = (EditText) getView().findViewById(
					R.id.registerLastName);
			EditText companyEt = (EditText) getView().findViewById(
					R.id.registerCompany);
			EditText addressEt = (EditText) getView().findViewById(
					R.id.registerAddress);
			EditText apartmentEt = (EditText) getView().findViewById(
					R.id.registerApartment);
			EditText zipEt = (EditText) getView().findViewById(
					R.id.registerZipCode);
			EditText phoneEt = (EditText) getView().findViewById(
					R.id.registerPhone);
			EditText commentsEt = (EditText) getView().findViewById(
					R.id.addAddressComments);

			if (address.alias != null)
				aliasEt.setText(address.alias);
			if (address.address1 != null)
				addressEt.setText(address.address1);
			if (address.address2 != null)
				apartmentEt.setText(address.address2);
			// The zip box shows the postal code's name, the same field the guest path fills from
			// the zip text.
			if (address.postal_code != null)
				zipEt.setText(address.postal_code.name);
			if (address.first_name != null)
				firstNameEt.setText(address.first_name);
			if (address.last_name != null)
				lastNameEt.setText(address.last_name);
			if (address.company != null)
				companyEt.setText(address.company);
			if (address.phone != null)
				phoneEt.setText(address.phone);
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.actionbar_right_btn) {

			EditText addressEt = (EditText) getView().findViewById(R.id.registerAddress);
			String address = addressEt.getText().toString();
			EditText zipEt = (EditText) getView().findViewById(R.id.registerZipCode);
			String zipCode = zipEt.getText().toString();
			EditText aliasEt = (EditText) getView().findViewById(R.id.registerUsername);
			String alias = null;
			// An optional field stays null when its view is not in the inflated layout or has no
			// text. Address and zip are read above without such checks, so both layouts must
			// contain those two views.
			if (aliasEt != null && aliasEt.getText() != null) {
				alias = aliasEt.getText().toString();
			}

			EditText firstNameEt = (EditText) getView().findViewById(R.id.registerFirstName);
			String firstName = null;
			if (firstNameEt != null && firstNameEt.getText() != null) {
				firstName = firstNameEt.getText().toString();
			}
			EditText lastNameEt = (EditText) getView().findViewById(R.id.registerLastName);
			String lastName = null;
			if (lastNameEt != null && lastNameEt.getText() != null) {
				lastName = lastNameEt.getText().toString();
			}
			EditText companyEt = (EditText) getView().findViewById(R.id.registerCompany);
			String company = null;
			if (companyEt != null && companyEt.getText() != null) {
				company = companyEt.getText().toString();
			}
			EditText apartmentEt = (EditText) getView().findViewById(R.id.registerApartment);
			String apartment = null;
			if (apartmentEt != null && apartmentEt.getText() != null) {
				apartment = apartmentEt.getText().toString();
			}
			EditText phoneEt = (EditText) getView().findViewById(R.id.registerPhone);
			String phone = null;
			if (phoneEt != null && phoneEt.getText() != null) {
				phone = phoneEt.getText().toString();
			}
			EditText commentsEt = (EditText) getView().findViewById(R.id.addAddressComments);
			String comments = null;
			if (commentsEt != null && commentsEt.getText() != null) {
				comments = commentsEt.getText().toString();
			}

			boolean validated;

			// Fields are validated in order and validation stops at the first invalid one
			if (getAddress() == null && getServiceType() == null) {
				// The full check runs only when creating a new address outside search mode. For
				// example, with getAddress() null and a service type set, only address and zip are
				// checked.
				validated = validateField(firstNameEt, "Please enter your first name")
						&& validateField(lastNameEt, "Please enter your last name")
						&& validateField(addressEt, "Please enter your address")
						&& validateField(zipEt, "Please enter the zip code");
			} else {
				validated = validateField(addressEt, "Please enter your address")
						&& validateField(zipEt, "Please enter the zip code");
			}

			Log.i(tag, "The address is " + address);
			if (validated) {
				dismissKeyboard(addressEt);

				// Editing wins over everything else. A server-side create needs a logged-in user
				// and no service type. A guest, or any search-mode use, saves nothing and searches
				// with a temporary address.
				if (getAddress() != null) {
					doUpdateAddress(getAddress(), alias, firstName, lastName,
							company, address, apartment, zipCode, phone, comments);
				} else if (AppUtils.isLoggedIn(getActivity())
						&& getServiceType() == null) {

					doAddAddress(alias, firstName, lastName, company, address,
							apartment, zipCode, phone, comments,
							new TaskCallback<Result>() {

								@Override
								public void fail(Context context, Throwable e) {
									onFail(context, e);
								}

								@Override
								public void success(Context context,
										Result result) {
									// The search uses the first address in the returned list, so
									// the response must contain at least one.
									AddAddressesResult res = (AddAddressesResult) result;

									ToastUtils.showToast(getActivity(),
											"Address has been created");
									doSearchRestaurantsForAddress(
											res.updated.addresses.get(0),
											getRadius());
								}

							});
				} else {
					// Only the street and the postal code name are set here, so the name, phone
					// and other entered fields are not used on this path.
					Address newAddress = new Address();
					newAddress.address1 = address;
					newAddress.postal_code = new PostalCode();
					newAddress.postal_code.name = zipCode;
					doSearchRestaurantsForAddress(newAddress,
							getRadius());
				}
			}
		} else {
			super.onClick(view);
		}
	}

	private void doUpdateAddress(Address address, String alias,
			String firstName, String lastName, String company, String address1,
			String address2, String zip, String phone, String comments) {
		WaiterProgressDialog pd = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		// The access token is read from SessionStore under "accessToken", and the address id is
		// passed to the action as a string.
		String accessToken = SessionStore.getPreferenceValue(getActivity(),
				"accessToken");
		ServiceTask task = new ServiceTask(getActivity(), pd,
				new UpdateAddressAction(getActivity(), accessToken,
						String.valueOf(address.id)));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable e) {
				onFail(context, e);
			}

			@Override
			public void success(Context context, Result result) {
				AddAddressesResult res = (AddAddressesResult) result;
				ToastUtils.showToast(getActivity(), "Address has been updated");
				// On a successful update the form is left via the host activity's back handling.
				getHomeActivity().onBackPressed();
			}

		});
		ApiParam adr1 = ApiParam.makeParam("address1", address1);
		ApiParam adr2 = ApiParam.makeParam("address2", address2);
		ApiParam fn = ApiParam.makeParam("first_name", firstName);
		ApiParam ln = ApiParam.makeParam("last_name", lastName);
		ApiParam comp = ApiParam.makeParam("company", company);

		// The same zip text is sent twice, under postal_code and under zip_code. Optional values
		// that are still null are passed to makeParam as they are.
		task.execute(new ServiceParam[] { ApiParam.makeParam("alias", alias),
				fn, ln, comp, adr1, adr2,
				ApiParam.makeParam("postal_code", zip),
				ApiParam.makeParam("zip_code", zip),
				ApiParam.makeParam("phone", phone),
				ApiParam.makeParam("comments", comments) });
	}

	/**
	 * The radius argument is only forwarded to the restaurants screen; the search itself uses
	 * getRadiusToFilter(). With no service type this simply leaves the form.
	 */
	private void doSearchRestaurantsForAddress(final Address address, final double radius) {

		if (getServiceType() != null) {

			doSearchRestaurants(address, getServiceType(), getSelectedDate(),
					getRadiusToFilter(), new TaskCallback<Result>() {

						@Override
						public void success(Context context, Result result2) {
							SearchRestaurantsResult res = (SearchRestaurantsResult) result2;
							// When results are null or empty, the user stays on this form and gets
							// a message dialog asking them to try again.
							if (res.results == null || res.results.size() == 0) {
								ConfirmationCallback callback = new ConfirmationCallback() {

									@Override
									public void onConfirm() {
									}
								};

								showMessageDialog(
										getActivity(),
										"Message",
										"We're sorry, but we don't currently have any restaurants "
												+ "in your area. If you're interested in helping us expand "
												+ "in your area, please contact us at contact@delivery-service.example. Click OK to try again."
										);

							} else {
								// This form is popped first, then the restaurants screen is opened
								// with the same type, date, radius, address and search result.
								getHomeActivity().onBackPressed();
								goToRestaurantsFragment(getServiceType(),
										getSelectedDate(), radius, address, res);
							}
						}

						@Override
						public void fail(Context context, Throwable e) {
							onFail(context, e);
						}
					});
		} else {
			getHomeActivity().onBackPressed();
		}
	}

	/**
	 * This labels the actionbar_right_btn that starts the save path in onClick.
	 */
	@Override
	protected String getActionBarRightBtnText() {
		return "Done";
	}

	@Override
	protected String getActionBarTitle() {
		return "New Address";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}
}
