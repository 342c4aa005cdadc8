package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelleza.android.R;
import com.pelleza.android.utils.AppUtils;

/**
 * Single text field dialog; the right action bar button passes the typed text to the callback and
 * closes the dialog.
 */
public class TextEntryDialogFragment extends DialogFragment implements View.OnClickListener {

	//Log Helper
	protected final String TAG = getClass().getSimpleName();
	
	//View related elements
	private String title = "Billing Code";
	private View vRoot;
	
	//Listener callback fragment
	private OptionChooserFragment.OnItemSelected mOnFilterSelected;

	public static TextEntryDialogFragment newInstance() {
		return new TextEntryDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Frameless dialog that takes its look from the PopupDialog style.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PopupDialog);
	}

	/**
	 * Call before the dialog is shown: the title is applied in onCreateView, and onClick calls the
	 * callback. Without a call, as in a dialog recreated by the system, the title stays "Billing
	 * Code" and there is no callback.
	 */
	public void setItems(String title, String comma_sep_items, OptionChooserFragment.OnItemSelected callback){
		this.title = title;
		this.mOnFilterSelected = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vRoot	= inflater.inflate(R.layout.fgmt_text_dialog, container, false);
		TextView vTitle = (TextView)vRoot.findViewById(R.id.actionbar_title);
		vTitle.setText(title);
		vRoot.findViewById(R.id.actionbar_right_btn).setVisibility(View.VISIBLE);
		vRoot.findViewById(R.id.actionbar_right_btn).setOnClickListener(this);
		return vRoot;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.actionbar_right_btn){
			// The keyboard is hidden before dismiss while the view is still attached.
			AppUtils.dismissKeyboard(getActivity(), v);
			EditText item = (EditText)getView().findViewById(R.id.forgotPassEmail);
			String text = item.getText().toString();
			// The text is passed as typed, including an empty string.
			if (mOnFilterSelected != null)
				mOnFilterSelected.onSelected(text);
			this.dismiss();
		}
	}

}
