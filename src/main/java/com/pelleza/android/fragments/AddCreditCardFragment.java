/*
 * Adds a new credit card, or edits one that was passed in the arguments, and sends it to the
 * server. onActivityCreated looks up the widgets and stores them in fields. In edit mode it also
 * shows an edit message and prefills the form, with the card number masked. onClick reads those
 * fields without null checks, so it depends on onActivityCreated having run first. On save it
 * validates the names, address and zip, then either updates the existing card or calls
 * doAddCreditCard, and returns to the previous screen on success. The card type is picked through
 * an option chooser built from a string array resource.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.ToastUtils;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.CreditCard;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.UpdateCreditCardAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Arrays;

public class AddCreditCardFragment extends BaseFragment implements
		View.OnClickListener {

	private String tag = getClass().getSimpleName();

	public static AddCreditCardFragment newInstance() {
		return new AddCreditCardFragment();
	}

	public static AddCreditCardFragment newInstance(CreditCard card) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("creditCard", card);

		AddCreditCardFragment fgmt = new AddCreditCardFragment();
		fgmt.setArguments(bundle);

		return fgmt;
	}

	/**
	 * This returns null when there are no arguments or no "creditCard" entry, which is the add
	 * mode created by the no-argument factory.
	 */
	private CreditCard getSelectedCard() {
		CreditCard card = null;
		if (getArguments() != null) {
			card = (CreditCard) getArguments().getSerializable("creditCard");
		}

		return card;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_addcreditcard, container,
				false);

		// Taps on the card type row go to onClick, which opens the type chooser.
		view.findViewById(R.id.cardType).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These are assigned here, not in onCreateView, and every later read in onClick relies on
		// them.
		cardNameEt = (EditText) getView().findViewById(R.id.cardName);
		cardNumberEt = (EditText) getView().findViewById(R.id.cardNumber);
		cardTypeText = (TextView) getView().findViewById(R.id.cardTypeText);
		firstNameEt = (EditText) getView().findViewById(R.id.cardFirstName);
		lastNameEt = (EditText) getView().findViewById(R.id.cardLastName);
		addressEt = (EditText) getView().findViewById(R.id.cardAddress);
		addressEt2 = (EditText) getView().findViewById(R.id.cardAddress2);
		zipEt = (EditText) getView().findViewById(R.id.cardZipCode);
		phoneEt = (EditText) getView().findViewById(R.id.cardPhone);
		expMonthSp = (Spinner) getView().findViewById(
				R.id.cardExpirationMonthSpinner);
		expYearSp = (Spinner) getView().findViewById(
				R.id.cardExpirationYearSpinner);

		if (getSelectedCard() != null) {
			getView().findViewById(R.id.cardEditCardMessage).setVisibility(
					View.VISIBLE);

			CreditCard card = getSelectedCard();

			if (card.last4 != null) {
				// The masked form keeps only the last four digits. For example, last4 "4242" shows
				// "xxxx xxxx xxxx 4242", and doUpdateAddress compares the field against this exact
				// string.
				cardNumberEt.setText("xxxx xxxx xxxx " + card.last4);
			}
			if (card.type != null) {
				cardTypeText.setText(card.type);
			}
			if (card.alias != null) {
				cardNameEt.setText(card.alias);
			}
			if (card.billingAddress != null) {
				if (card.billingAddress.address1 != null) {
					addressEt.setText(card.billingAddress.address1);
				}
				if (card.billingAddress.postal_code != null) {
					zipEt.setText(card.billingAddress.postal_code.name);
				}
			}
			// Zero is treated as unset. Otherwise the month number is used directly as the spinner
			// position, so 7 selects position 7.
			if (card.expiration_month != 0) {
				expMonthSp.setSelection(card.expiration_month);
			}
			// The spinner position is the year minus 2012, so 2013 gives position 1 and 2020 gives
			// position 8. Years before 2013 keep the default selection.
			if (card.expiration_year >= 2013) {
				expYearSp.setSelection(card.expiration_year - 2012);
			}
			if (card.first_name != null) {
				firstNameEt.setText(card.first_name);
			}
			if (card.last_name != null) {
				lastNameEt.setText(card.last_name);
			}
		} else {
			getView().findViewById(R.id.cardEditCardMessage).setVisibility(
					View.GONE);
		}
	}

	/**
	 * These are set once in onActivityCreated and shared by onClick and the chooser callback.
	 */
	private TextView cardTypeText;
	private EditText cardNameEt;
	private EditText cardNumberEt;
	private EditText firstNameEt;
	private EditText lastNameEt;
	private EditText addressEt;
	private EditText addressEt2;
	private EditText zipEt;
	private EditText phoneEt;
	private Spinner expMonthSp;
	private Spinner expYearSp;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_right_btn:

			String address = addressEt.getText().toString();
			String address2 = addressEt2.getText().toString();
			String zipCode = zipEt.getText().toString();

			String cardName = cardNameEt.getText().toString();
			String cardType = cardTypeText.getText().toString();
			String fName = firstNameEt.getText().toString();
			String lName = lastNameEt.getText().toString();
			String phone = phoneEt.getText().toString();
			String cardNumber = cardNumberEt.getText().toString();

			// The card number is checked but does not block saving
			validateField(cardNumberEt, "Please enter the credit card number");

			// The && chain stops at the first empty field, so only that field's message is shown.
			boolean validated = validateField(firstNameEt, "Please enter your first name")
					&& validateField(lastNameEt, "Please enter your last name")
					&& validateField(addressEt, "Please enter your address")
					&& validateField(zipEt, "Please enter the zip code");

			// The spinner's displayed text is sent, not its position.
			String expYear = expYearSp.getSelectedItem().toString();

			String expMonth = expMonthSp.getSelectedItem().toString();

			if (validated) {
				dismissKeyboard(addressEt);

				// Edit mode sends an update for the selected card's id; otherwise a new card is
				// created.
				if (getSelectedCard() != null) {
					doUpdateAddress(getSelectedCard(), cardType, cardNumber,
							expYear, expMonth, cardName, fName, lName,
							address, address2, zipCode, phone);
				} else {

					doAddCreditCard(cardName, cardType, cardNumber, fName,
							lName, expYear, expMonth, address, address2,
							zipCode, phone, new TaskCallback<Result>() {

								@Override
								public void fail(Context context,
										Throwable throwable) {
									onFail(context, throwable);
								}

								@Override
								public void success(Context context,
										Result result) {
									ApiResponse res = (ApiResponse) result;
									ToastUtils.showToast(getActivity(),
											"Credit card has been added");
									getHomeActivity().onBackPressed();
								}
							});
				}
			}
			break;
		case R.id.cardType:
			// The chooser lists the credit_card_types array. The chosen label is written straight
			// into cardTypeText and later sent as the card type.
			goToOptionChooser("Credit Card",
					Arrays.asList(getResources().getStringArray(
							R.array.credit_card_types)),
					new OptionChooserFragment.OnItemSelected() {

						@Override
						public void onSelected(String item) {
							cardTypeText.setText(item);
						}
					});
			break;
		default:
			super.onClick(view);
			break;
		}

	}

	/**
	 * Update request for card.id with the stored access token. The number sent is the full text of
	 * the number field, unless it still holds the masked value shown in edit mode, which is not
	 * sent.
	 */
	private void doUpdateAddress(CreditCard card, String type, String last4,
			String expYear, String expMonth, String alias, String firstName,
			String lastName, String address1, String address2, String zip,
			String phone) {
		WaiterProgressDialog pd = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		// The access token is read from SessionStore under "accessToken", and card.id is passed to
		// the action as a string.
		String accessToken = SessionStore.getPreferenceValue(getActivity(),
				"accessToken");
		ServiceTask task = new ServiceTask(getActivity(), pd,
				new UpdateCreditCardAction(getActivity(), accessToken,
						String.valueOf(card.id)));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable e) {
				onFail(context, e);
			}

			@Override
			public void success(Context context, Result result) {
				ApiResponse res = (ApiResponse) result;
				ToastUtils.showToast(getActivity(),
						"The credit card has been added");
				// On success the form is left via the host activity's back handling.
				getHomeActivity().onBackPressed();
			}

		});
		// The type is the label text as displayed. The billing fields go under billing_* keys,
		// while the name and alias use plain keys.
		task.execute(new ServiceParam[] { ApiParam.makeParam("type", type),
				ApiParam.makeParam("number", last4.equals("xxxx xxxx xxxx " + card.last4) ? null : last4),
				ApiParam.makeParam("expiration_year", expYear),
				ApiParam.makeParam("expiration_month", expMonth),

				ApiParam.makeParam("alias", alias),
				ApiParam.makeParam("first_name", firstName),
				ApiParam.makeParam("last_name", lastName),
				ApiParam.makeParam("billing_address1", address1),
				ApiParam.makeParam("billing_address2", address2),
				ApiParam.makeParam("billing_postal_code", zip),
				ApiParam.makeParam("billing_phone", phone)

		});
	}

	@Override
	protected String getActionBarTitle() {
		// The title follows the mode: a card in the arguments means editing.
		if (getSelectedCard() != null) {
			return "Edit Credit Card";
		}
		return "Add Credit Card";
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
