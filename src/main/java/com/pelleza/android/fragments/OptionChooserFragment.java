/*
 * Shows a titled list of string options in a frameless dialog and reports the tapped string
 * through OnItemSelected, then closes. The caller must call setItems before the view is created,
 * because onCreateView builds the list adapter from the copied items and reads the title. The
 * promo-code, Wdd-order and waiter-biller flags are read on each tap and can turn a tap on the
 * "Cash" row into a warning alert. Only the "Use Cash" button in that alert reports the choice and
 * also notifies a target fragment, if one is set.
 */
package com.pelleza.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelleza.android.R;
import com.pelleza.android.adapters.OptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionChooserFragment extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected final String TAG = getClass().getSimpleName();
	private String title;
	private View vRoot;
	private List<String> mCuisineTypes;

	private OnItemSelected mOnFilterSelected;

	private static final int QUIT_PROMOTION = 1;
	private boolean quitPromoCode = false;

	private boolean isPromoCode = false;
	private boolean isWddOrder = false;
	private boolean isWaiterBiller = false;

	public static OptionChooserFragment newInstance() {
		return new OptionChooserFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the default dialog frame so the inflated layout and the FilterDialog style supply
		// the whole look.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FilterDialog);
	}

	public void setItems(String title, List<String> items,
			OnItemSelected onCuisineTypeSelected) {
		this.title = title;
		this.mOnFilterSelected = onCuisineTypeSelected;
		// Copies the caller's items into a fresh list, so later changes to the caller's list do
		// not alter the rows. Each call replaces the earlier items, title and listener.
		mCuisineTypes = new ArrayList<String>();
		mCuisineTypes.addAll(items);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vRoot = inflater.inflate(R.layout.fgmt_payment_method, container, false);
		ListView vOptionList = (ListView) vRoot
				.findViewById(R.id.cuisines_type);
		// The adapter is built over the same list that onItemClick indexes, so a row's position is
		// also its index in mCuisineTypes.
		vOptionList.setAdapter(new OptionAdapter(getActivity(), mCuisineTypes));
		vOptionList.setOnItemClickListener(this);
		TextView tvTitle = (TextView) vRoot.findViewById(R.id.actionbar_title);
		tvTitle.setText(title);
		return vRoot;
	}

	@Override
	public void onClick(View view) {
		Log.d("", "Click en id:" + view.getId());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The cash warning appears only when all of these hold: a promo code is set, the order is
		// not a Wdd order, the user is not a waiter biller, and the first row, labelled exactly
		// "Cash", was tapped. The selection is then reported only if the user keeps Cash in the
		// warning, and this dialog stays open otherwise.
		if (true == this.isPromoCode()
				&& true != this.isWddOrder
				&& !this.isWaiterBiller
				&& position == 0
				&& mCuisineTypes.get(position) != null
				&& mCuisineTypes.get(position).equals("Cash")) {
			showPromoCodeAndCashDialog();
			return;
		}
		// Reports the exact string shown in the tapped row, then closes the chooser.
		mOnFilterSelected.onSelected(mCuisineTypes.get(position));
		dismiss();
	}

	/**
	 * Passes the result to the target fragment's onActivityResult with the stored request code and
	 * a null Intent, then closes. With no target fragment it returns before dismissing.
	 */
	private void sendResult(int resultCode) {
		Log.d("", "sendResult");
		if (getTargetFragment() == null) {
			return;
		}

		Log.d("", "onActivityREsult with reqCode " + getTargetRequestCode()
				+ " resCode " + resultCode + " target " + getTargetFragment());
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, null);
		dismiss();
	}

	/**
	 * Builds the warning as a plain padded TextView inside an AlertDialog that has two buttons.
	 */
	private void showPromoCodeAndCashDialog() {
		TextView txt = new TextView(getActivity());
		txt.setText("Promo Codes can't be used with cash for takeout orders or when the restaurant delivers.");
		txt.setPadding(10, 10, 10, 10);
		txt.setGravity(Gravity.LEFT);
		txt.setTextSize(18f);
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setView(txt);
		b.setNegativeButton(
				"Use Cash without the Promo Code",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Reports row 0, which onItemClick has already checked is "Cash", then
						// sends RESULT_OK to any target fragment and closes the chooser.
						quitPromoCode = true;
						mOnFilterSelected.onSelected(mCuisineTypes.get(0));
						sendResult(Activity.RESULT_OK);
						dismiss();
					}
				});

		// This button only closes the warning and sends no result, leaving the choices open.
		b.setPositiveButton(
				"Don't use Cash",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		b.show();
	}

	/**
	 * The flags below are read only when a row is tapped, so they can be set at any point before
	 * that.
	 */
	private boolean isPromoCode() {
		return isPromoCode;
	}

	public void setIsWaiterBiller(boolean isWaiterBiller) {
		this.isWaiterBiller = isWaiterBiller;
	}

	/**
	 * Receives the selected string exactly as it appears in the list passed to setItems.
	 */
	public interface OnItemSelected {
		void onSelected(String cuisineType);
	}

	public void setPromoCode(boolean isPromoCode) {
		this.isPromoCode = isPromoCode;
	}

	public void setWddOrder(boolean isWddOrder) {
		this.isWddOrder = isWddOrder;

	}
}
