/*
 * Posts one item to "cart_items.json" and reads an AddItemToCartResult. The same params go to the
 * superclass constructor and are also added one by one with addUrlParam, and only then is the
 * method set to POST.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.AddItemToCartResult;

public class AddItemToCartAction extends ApiServiceAction<AddItemToCartResult> {
	
	public AddItemToCartAction(Context context, final ApiParam... params) {
		super(context, AddItemToCartResult.class, params);
		// Each param is registered as a URL parameter in the order passed; an empty params array
		// adds none.
		for (ApiParam param: params){
			this.addUrlParam(param);
		}
		
		this.setHttpMethod(HttpMethod.POST);
	}
	
	@Override
	protected String[] getParamsNames() {
		
		return new String[] { 
				"oauth_token",
				"client_id",
				"client_secret",
				"cart_id",
				"menu_item_id",
				"menu_item_option_choice_ids",
				"quantity",
				"comments",
				"ordered_for",
				ApiParam.Key.billingCode,
				ApiParam.Key.billingCodeNotes};
	}

	@Override
	protected String getAction() {
		return "cart_items.json";
	}
}
