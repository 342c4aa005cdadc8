/*
 * Price filter dialog: it shows a list backed by a PricesFilterAdapter built over a Filters
 * object, which each fragment instance creates in its constructor. The caller registers a listener
 * through getChoice. Tapping Done notifies that listener and dismisses the dialog, and a cancel,
 * such as back or an outside touch, notifies it in the same way, so the caller gets one signal for
 * both exits.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelleza.android.R;
import com.pelleza.android.adapters.PricesFilterAdapter;
import com.pelleza.android.model.Filters;

public class PriceFilterFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button doneBtn;
	private OnPriceFilterSelected mOnPriceFilterSelected;
	private ListView vList;
	private PricesFilterAdapter adapter;
	/**
	 * Created once per instance in the constructor and handed to the adapter each time the view is
	 * built.
	 */
	private Filters mFilter;
	private View vRoot;
	
	public PriceFilterFragment() {
		mFilter = Filters.newInstance();
	}
	
	public static PriceFilterFragment newInstance() {
		return new PriceFilterFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run in onCreate, before the dialog is created, for the frameless style and theme to
		// apply.
		setStyle(STYLE_NO_FRAME, R.style.FilterDialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		vRoot = inflater.inflate(R.layout.fgmt_price_filter, container, false);
		vList = (ListView) vRoot.findViewById(R.id.price_filter);
		vList.setOnItemClickListener(PriceFilterFragment.this);
		
		doneBtn = (Button) vRoot.findViewById(R.id.doneBtn);
		doneBtn.setOnClickListener(PriceFilterFragment.this);
		
		// Built with the application context rather than the activity.
		adapter = new PricesFilterAdapter(getActivity().getApplicationContext(), mFilter);
		TextView tvTitle = (TextView) vRoot.findViewById(R.id.actionbar_title);
		tvTitle.setText("Prices");
		vList.setAdapter(adapter);
		
		return vRoot;
	}
	
	public void setOptions(String options) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * Sets the listener notified when the price filter is done
	 * @param onPriceFilterSelected
	 */
	public void getChoice(OnPriceFilterSelected onPriceFilterSelected) {
		mOnPriceFilterSelected = onPriceFilterSelected;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.doneBtn) {
			// A dialog recreated by the system has no listener from getChoice.
			if (mOnPriceFilterSelected != null)
				mOnPriceFilterSelected.onDoneSelected();
			this.dismiss();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener is null-checked here as in onClick, so a recreated dialog can still be
		// cancelled.
		if (mOnPriceFilterSelected != null)
			mOnPriceFilterSelected.onDoneSelected();
		super.onCancel(dialog);
	}
		
	
	public interface OnPriceFilterSelected {
		public void onDoneSelected();
	}
}
