/*
 * Screen where the user enters a promotion code for a cart. The cart travels in the arguments
 * Bundle, and the code can be submitted with the Apply button or the Enter key. Either path writes
 * the code onto the cart returned by getCart, then sends it with updateCartPromoCode. The reply's
 * promo_comments on the first updated cart decides the outcome: an empty value navigates back, and
 * any other text is shown in the warning view. Touching the field or pressing a key hides the
 * warning again.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.services.responses.CreateCartResult;

public class PromotionCodeFragment extends BaseFragment {
	protected final String tag = getClass().getSimpleName();

	private EditText registerPromotionCode;
	private Button buttonApplyPromo;
	private TextView warnPromotionTextView;

	/**
	 * The cart is serialized into the arguments Bundle under "cart", which the system keeps across
	 * fragment recreation.
	 */
	public static PromotionCodeFragment newInstance(Cart cart) {
		Bundle args = new Bundle();
		args.putSerializable("cart", cart);
		PromotionCodeFragment f = new PromotionCodeFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fgmt_promotion_code,
				container, false);

		TextView tvTitle = (TextView) rootView
				.findViewById(R.id.actionbar_title);
		tvTitle.setText(getActionBarTitle());
		
		registerPromotionCode = (EditText) rootView
				.findViewById(R.id.registerPromotionCode);
	    warnPromotionTextView = (TextView) rootView
				.findViewById(R.id.warningPromotionTextView);
	    buttonApplyPromo = (Button) rootView
	    		.findViewById(R.id.buttonApplyPromo);
	    // The fragment itself handles Apply through its onClick override.
	    buttonApplyPromo.setOnClickListener(this);
		
	    registerPromotionCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warnPromotionTextView.setVisibility(View.GONE);
			}
		});
	    
		// Every key event hides the warning first. Non-down events return true and are consumed,
		// Enter applies the code without the empty check the Apply button makes, and Back
		// navigates back. Other keys return false so normal typing goes on.
		registerPromotionCode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View currentView, int keyCode, KeyEvent event) {
				warnPromotionTextView.setVisibility(View.GONE);
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return true;
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_ENTER:
						Log.d(tag, "Enter key pressed");
						// Dismiss the keyboard
						dismissKeyboard(currentView);
						doApplyPromotionCode(registerPromotionCode.getText().toString());
						return true;

					case KeyEvent.KEYCODE_BACK:
						getHomeActivity().onBackPressed();
						return true;
				}
				return false;
			}
		});
		
		return rootView;
	}

	private void doApplyPromotionCode(String promo_code) {
		Log.d(tag, "Apply promotion code");
		// Changes the cart object in place before the update request is sent.
		getCart().promo_code = promo_code;
		doUpdateCart();
	}

	@Override
	protected String getActionBarTitle() {
		return "Promo Code";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonApplyPromo) {
			dismissKeyboard(v);
			String promotion_code_str = registerPromotionCode.getText().toString();
			// An empty field shows the warning and sends no request.
			if (promotion_code_str.equals("")) {
				warnPromotionTextView.setVisibility(View.VISIBLE);
			} else {
				doApplyPromotionCode(promotion_code_str);
			}
		}
	}


	private void doUpdateCart() {
		updateCartPromoCode(getCart(), new TaskCallback<Result>() {
			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "cart updated");
				// Reads promo_comments from the first cart in the update response.
				String promo_comments = ((CreateCartResult)result).updated.carts.get(0).promo_comments;
				// With null or empty comments, the warning text is changed but its visibility is
				// not, and the screen navigates back. Any other comment text is displayed as the
				// warning.
				if (promo_comments == null || promo_comments.equals("")) {
					// means it is a valid promotion code
					warnPromotionTextView.setText("The code you've entered isn't valid. Double check and try again.");
					getHomeActivity().onBackPressed();
				} else { // otherwise, it is an invalid code, show disclaimer
					warnPromotionTextView.setText(promo_comments);
					warnPromotionTextView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void fail(Context context, Throwable e) {
				// On failure the warning is shown with whatever text it already holds, from the
				// layout or an earlier response.
				warnPromotionTextView.setVisibility(View.VISIBLE);
			}
		});
	}

}
