/*
 * Shows the signed-in user's saved addresses as a vertical list of inflated rows and lets them
 * open, add, edit or delete one. A fetch through GetAddressesAction fills the panel via
 * bindAddress and caches the list in mAddresses. The retained instance and the toggleReload flag
 * decide, in show and onActivityCreated, whether to refetch or rebind the cache. Tapping a row
 * either runs a restaurant search, when a service type is available, or opens the address editor.
 * Edit mode adds per-row delete controls whose delete call ends in a fresh fetch.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetAddressesAction;
import com.pelleza.android.services.actions.RemoveAddressAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetAddressesResult;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Calendar;
import java.util.List;

public class AddressesFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Log tag, used when a delete starts.
	 */
	private String tag = getClass().getSimpleName();

	private LinearLayout vSavedAddressPanel;
	/**
	 * Holds only the most recent fetch or delete task; each new request replaces it.
	 */
	private ServiceTask mTask;

	private boolean mEditMode = false;
	/**
	 * Last list from a successful fetch; null until a response with an updated part arrives.
	 */
	protected List<Address> mAddresses = null;

    /**
     * Stores only the tab, so the argument bundle carries no type, date or radius.
     */
    public static AddressesFragment newInstance(int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab);
        AddressesFragment f = new AddressesFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * The service type and Calendar go in as Serializable extras and the radius as a double, all
     * beside the tab.
     */
    public static AddressesFragment newInstance(int tab, Service.ServiceType type, Calendar date, double radius) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        bundle.putSerializable("date", date);
        bundle.putDouble("radius", radius);
        bundle.putInt("tab", tab);
        AddressesFragment f = new AddressesFragment();
        f.setArguments(bundle);
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object outlives activity recreation, so mAddresses and toggleReload survive
		// while onCreateView builds a new panel.
		this.setRetainInstance(true);
	}

    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fgmt_addresses, container, false);

		view.findViewById(R.id.addressBtnAdd).setOnClickListener(this);
		view.findViewById(R.id.addressesBtnAddAddress)
				.setOnClickListener(this);

		vSavedAddressPanel = view
				.findViewById(R.id.addressesSavedAddressesContainer);
		// The panel starts empty on every new view; rows appear only through bindAddress.
		vSavedAddressPanel.removeAllViews();
		return view;
	}

    @Override
    public void show() {
        super.show();

        // Before the fragment is attached getActivity() is null and no task can be built, so the
        // load is deferred by the flag for onActivityCreated.
        if (getActivity() != null) {
            doGetAddresses();
        } else {
            toggleReload = true;
        }
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// True forces a network fetch; false rebinds mAddresses when it is set, and fetches
		// otherwise.
		if (toggleReload) {
			reloadData(true);
		} else {
			reloadData(false);
		}
	}

    /**
     * Starts true, so the first onActivityCreated always fetches; it is set again by show before
     * attach and before the editor opens.
     */
    private boolean toggleReload = true;
    private void reloadData(boolean forceReload) {
        // Se hoje existir dados ja carregados, usar esse....
        if (this.mAddresses != null && !forceReload) {
            bindAddress(mAddresses);
        } else {
            doGetAddresses();
        }
    }

	/**
	 * The flag is cleared when the request starts, not when it succeeds, so a failed fetch still
	 * counts as the one load.
	 */
	private void doGetAddresses() {
        toggleReload = false;						// Ja foi carregado uma vez...
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(
				getActivity(), R.style.CustomDialogTheme);
		progressDialog.setMessage("Loading");
		mTask = new ServiceTask(getActivity(), progressDialog,
				new GetAddressesAction(getActivity()));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable error) {
				onFail(context, error);
			}

			@Override
			public void success(Context context, Result result) {
				// The cast relies on GetAddressesAction yielding a GetAddressesResult.
				GetAddressesResult getAddressesResult = (GetAddressesResult) result;
				// With no updated part, the panel and the cache are left as they were.
				if (getAddressesResult.updated != null) {
					List<Address> addresses = getAddressesResult.updated.addresses;
					// Clearing first keeps a repeat fetch from duplicating rows, because
					// bindAddress only appends.
					vSavedAddressPanel.removeAllViews();
					bindAddress(addresses);
					AddressesFragment.this.mAddresses = addresses;
				}

			}
		});

		ApiParam param = ApiParam.makeParam("oauth_token", 
				SessionStore.getPreferenceValue(getActivity(), "accessToken"));

		mTask.execute(param);
	}

	/**
	 * Appends one row per address without clearing, and needs an attached activity for its
	 * inflater; an empty list adds nothing.
	 */
	private void bindAddress(List<Address> addresses) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (Address address : addresses) {
			View view = inflater
					.inflate(R.layout.lst_edit_address_item, null);
			TextView txtAddress1 = view
					.findViewById(R.id.address_title);
			TextView txtCEP = view
					.findViewById(R.id.address_location);
			TextView txtName = view
					.findViewById(R.id.address_name);
			TextView txtPhone = view
					.findViewById(R.id.address_phone);
			TextView txtAlias = view
					.findViewById(R.id.address_alias);SetValues(address, txtAddress1, txtCEP, txtName, txtPhone,
					txtAlias);

			vSavedAddressPanel.addView(view);
			View editItem = view.findViewById(R.id.lstEditAddressItem);

			// The row tag is what toggleEditMode reads for its delete buttons, and the edit item's
			// tag is what onClick reads.
			view.setTag(address);
			editItem.setTag(address);

			editItem.setOnClickListener(this);
		}
	}

	/**
	 * postal_code must be non-null, since its label is read unguarded; each optional field that is
	 * null is set GONE so it takes no space in the row.
	 */
	private void SetValues(Address address, TextView txtAddress1, TextView txtCEP, TextView txtName,
						   TextView txtPhone, TextView txtAlias) {
		txtAddress1.setText(address.address1);
		txtCEP.setText(address.postal_code.label);

		if (address.first_name != null) {
            // The name is shown only when first_name is set, as first_name, a space, then
            // last_name.
            txtName.setText(address.first_name + " " + address.last_name);
            txtName.setVisibility(View.VISIBLE);
        } else {
            txtName.setVisibility(View.GONE);
        }
		if (address.alias != null) {
            txtAlias.setText(address.alias);
            txtAlias.setVisibility(View.VISIBLE);
        } else {
            txtAlias.setVisibility(View.GONE);
        }
		if (address.phone != null) {
            // A phone value is shown after the "Phone: " prefix.
            txtPhone.setText("Phone: " + address.phone);
            txtPhone.setVisibility(View.VISIBLE);
        } else {
            txtPhone.setVisibility(View.GONE);
        }
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.addressBtnAdd) {
			goToAddAddress(getTab());
		} else if (id == R.id.lstEditAddressItem) {
			// The address comes from the tag set on the edit item in bindAddress.
			final Address tag = (Address) v.getTag();
			// A service type picks the search path; without one the tap opens the editor instead.
			if (getServiceType() != null) {
                // Nos vamos ate a proxima tela buscar um restaurante
				if (getRadius() > 15.0) {
					getRadius();
				}
                // TODO: Internationalize
				doSearchRestaurants(tag, getServiceType(), getSelectedDate(), getRadiusToFilter(), new TaskCallback<Result>() {
                    @Override
                    public void success(Context context, Result result) {
                        SearchRestaurantsResult results = (SearchRestaurantsResult) result;
                        // A null or empty result list shows the message dialog and stops here
                        // without navigating.
                        if (results.results == null || results.results.size() == 0) {
                            // Se nao encontrar nenhum, avisa o usuario que ele
                            // tem que entrar em contato com a gente
                            ConfirmationCallback confirmationCallback = null;
                            confirmationCallback = new ConfirmationCallback() {
                                @Override
                                public void onConfirm() {

                                }
                            };
                            showMessageDialog(
                                    getActivity(),
                                    "Message",
                                    "We're sorry, but we don't currently have any restaurants in your area. If you're interested in helping us expand in your area, please contact us at help@food-delivery.example. Click OK to try again.");
                            return;
                        }
                        // Navigation passes getRadius(), while the search itself was given
                        // getRadiusToFilter().
                        goToRestaurantsFragment(getServiceType(),
                                getSelectedDate(), getRadius(), tag, results);
                    }

                    @Override
                    public void fail(Context context, Throwable error) {
                        onFail(context, error);
                    }
                });
            } else {
				// Set before leaving so that the next onActivityCreated fetches again rather than
				// rebinding the cached list.
				toggleReload = true;
				// Opens the editor on tab 1 with the tapped address.
				goToAddAddress(1, tag);
			}
		} else if (id == R.id.actionbar_right_btn) {
			toggleEditMode(!mEditMode);
		} else if (id == R.id.addressesBtnAddAddress) {
			goToAddAddress(getTab());
		} else {
			// Ids not handled here go to the base class.
			super.onClick(v);
		}
	}

	/**
	 * Deletes one address by id, and on success leaves edit mode and refetches the whole list.
	 */
	private void doDeleteAddress(Address address) {
		Log.i(tag, "Deleting address " + address.address1);

		WaiterProgressDialog progressDialog = new WaiterProgressDialog(
				getActivity(), R.style.CustomDialogTheme);

		// The action is given the numeric id as a string and the stored access token.
		RemoveAddressAction action = new RemoveAddressAction(getActivity(),
				String.valueOf(address.id), 
				SessionStore.getPreferenceValue(getActivity(), "accessToken"));

		mTask = new ServiceTask(getActivity(), progressDialog, action);
		mTask.setCallback(new TaskCallback<Result>() {
			@Override public void fail(Context context, Throwable error) { onFail(context, error); }
			@Override public void success(Context context, Result result) {
				ApiResponse getAddressesResult = (ApiResponse) result;
				// Edit mode is reset before the rows are dropped so the action bar reads "Edit"
				// again and the add button is hidden, matching the fresh rows.
				toggleEditMode(false);
				vSavedAddressPanel.removeAllViews();
				doGetAddresses();
			}
		});

		// Runs with no parameters; the id and token travel inside the action.
		mTask.execute();
	}

	/**
	 * Needs a live view, since getView() is dereferenced in both branches; with no rows the loop
	 * body never runs, so on entering edit mode the button text and add button stay as they were
	 * while mEditMode still becomes true.
	 */
	private void toggleEditMode(boolean toggle) {
		if (toggle) {
			mEditMode = true;
			for (int x = 0; x < vSavedAddressPanel.getChildCount(); x++) {
				final View item = vSavedAddressPanel.getChildAt(x);
				final View delete = item.findViewById(R.id.addressesBtnDelete);
				delete.setVisibility(View.VISIBLE);
				// Copies the row's address onto the delete icon.
				delete.setTag(item.getTag());

				final View deleteFull = item.findViewById(R.id.addressBtnDeleteFull);

				// The full delete button removes the address tagged on its own row.
				deleteFull.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) { doDeleteAddress((Address) item.getTag()); }});

				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						// isShown also reflects ancestor visibility, so each tap flips between
						// revealing the full delete button and hiding it, each with its own
						// animation pair.
						if (!deleteFull.isShown()) {
							deleteFull.setVisibility(View.VISIBLE);
							delete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_90));
							deleteFull.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
						} else {
							deleteFull.setVisibility(View.GONE);
							delete.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_back));
							deleteFull.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right));
						}
					}
				});

				((Button) getView().findViewById(R.id.actionbar_right_btn))
				.setText("Done");

				getView().findViewById(R.id.addressesBtnAddAddress)
				.setVisibility(View.VISIBLE);
			}
		} else {
			mEditMode = false;
			// Leaving edit mode hides both delete controls on every row.
			for (int x = 0; x < vSavedAddressPanel.getChildCount(); x++) {
				View item = vSavedAddressPanel.getChildAt(x);
				View delete = item.findViewById(R.id.addressesBtnDelete);
				View deleteFull = item.findViewById(R.id.addressBtnDeleteFull);
				delete.setVisibility(View.GONE);
				deleteFull.setVisibility(View.GONE);
				delete.setTag(item.getTag());
			}
			((Button) getView().findViewById(R.id.actionbar_right_btn))
					.setText("Edit");
			getView().findViewById(R.id.addressesBtnAddAddress).setVisibility(
					View.GONE);
		}
	}

	@Override
	protected String getActionBarTitle() {
		return "Saved Addresses";
	}

	@Override
	protected String getActionBarRightBtnText() {
		return "Edit";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected String getAnalyticsName() {
		return "Addresses Screen";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the fetch or delete held in mTask is cancelled here.
		cancelWork(mTask);
	}

}
