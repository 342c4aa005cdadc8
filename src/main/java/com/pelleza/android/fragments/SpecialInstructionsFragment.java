/*
 * Edits the special-instructions text of either one menu item or a whole cart, depending on which
 * newInstance built the fragment. The text box is seeded from the item's instructions or the
 * cart's food_comments. Each save goes through doUpateName. For a menu item it sets the text on
 * the item and reports it to the static callback. For a cart it writes food_comments and sends the
 * cart to the server with updateCart. A save happens when the action bar button is pressed and
 * again in onPause whenever the box is not empty.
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
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.services.responses.CreateCartResult;

public class SpecialInstructionsFragment extends BaseFragment implements View.OnClickListener{
	
	private EditText specialInstructionEt;
	private String tag = getClass().getSimpleName();
	/**
	 * Static, so it is shared by every instance and replaced by each call to the menu-item
	 * newInstance; the cart newInstance leaves it unchanged, and it is not part of the arguments
	 * bundle.
	 */
	private static SpecialInstructionChanged cback;
	
	public interface SpecialInstructionChanged{
		public void specialInstructionsChanged(MenuItem mi, String newText);
	}
	
	public static SpecialInstructionsFragment newInstance(MenuItem mi, SpecialInstructionChanged cb){
		SpecialInstructionsFragment sif = new SpecialInstructionsFragment();
		cback = cb;
		Bundle args = new Bundle();
		args.putSerializable("menuItem", mi);
		sif.setArguments(args);
		return sif;
	}
	
	public static SpecialInstructionsFragment newInstance(Cart cart){
		SpecialInstructionsFragment sif = new SpecialInstructionsFragment();
		Bundle args = new Bundle();
		args.putSerializable("cart", cart);
		sif.setArguments(args);
		return sif;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fgmt_special_instructions, container, false);
		specialInstructionEt = (EditText)v.findViewById(R.id.specialInstructionsEditText);
		
		// The menu-item path is taken whenever getMenuItem returns non-null, otherwise the cart
		// from the arguments is used; null or empty text on either side leaves the box blank.
		if(getMenuItem() != null){
			if(getMenuItem().getSpecialInstructions() != null && getMenuItem().getSpecialInstructions().length() > 0){
				specialInstructionEt.setText(getMenuItem().getSpecialInstructions());
			}
		}else{
			if(getCart() != null && getCart().food_comments != null && getCart().food_comments.length() > 0){
				specialInstructionEt.setText(getCart().food_comments);
			}
		}
		return v;
	}
	
	@Override
	public Cart getCart() {
		// Reads the cart stored under "cart"; this is null when the fragment was built for a menu
		// item.
		return (Cart)getArguments().getSerializable("cart");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showKeyboard(specialInstructionEt);
	}
	
	@Override
	public void onDestroyView() {
		Log.v(tag, "onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		
		Log.v(tag, "onPause");
		// Empty text is not saved on pause, so clearing the box and leaving keeps the previous
		// instructions; after a Save, leaving saves the same text again, which for a cart sends a
		// second update.
		String text = specialInstructionEt.getText().toString();
		if(text != null && text.length() > 0){
			doUpateName(text);
		}
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.actionbar_right_btn){
			dismissKeyboard(v);
			// Unlike onPause, the button runs validateField first; on success it saves but does
			// not close the screen.
			boolean passed = validateField(specialInstructionEt, "Please insert the special instructions text");
			String view = specialInstructionEt.getText().toString();
			
			if(passed){
				doUpateName(view);
			}
		}else super.onClick(v);
	}
	
	private void doUpateName(final String text){
		if(getMenuItem() != null){
			Log.v(tag, "Updating special instruction on menu item with text: "+text);
			// The item obtained from getMenuItem is changed in place before the callback receives
			// it along with the text.
			getMenuItem().setSpecialInstructions(text);
			if(cback != null){
				cback.specialInstructionsChanged(getMenuItem(), text);
			}
		}
		else{
			Log.v(tag, "Updating special instruction for cart");
			// food_comments is set on the cart returned by getCart before it goes to updateCart;
			// the success handler only logs, and a failure goes to onFail.
			getCart().food_comments = text;
			
			updateCart(getCart(), new TaskCallback<Result>(){

				@Override
				public void success(Context context, Result res) {
					Log.i(tag, "cart updated");
					final CreateCartResult cartRes = (CreateCartResult)res;
				}

				@Override
				public void fail(Context context, Throwable e) {
					onFail(context, e);
				}
				
			});
		}
	}

	@Override
	protected String getActionBarTitle() {
		return "Special Instructions";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

}
