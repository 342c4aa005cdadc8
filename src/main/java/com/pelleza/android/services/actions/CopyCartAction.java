/*
 * Copies an existing cart with a POST to a path built from the cart id, reading the new cart as a
 * GetCartResult; each param goes to the superclass and is also added as a URL parameter.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCartResult;

public class CopyCartAction extends ApiServiceAction<GetCartResult> {

	private String cartId;
	
	public CopyCartAction(Context context, String cartId, final ApiParam... params) {
		super(context, GetCartResult.class, params);
		this.cartId = cartId;
		for (ApiParam param: params){
			this.addUrlParam(param);
		}
		
		this.setHttpMethod(HttpMethod.POST);
	}
	
	@Override
	protected String getAction() {
		// Example: cartId "12" gives "carts/12/copy"; the id is not checked, so null yields
		// "carts/null/copy".
		return "carts/"+this.cartId+"/copy";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token",
                                "client_id",
                                "client_secret",
                                ApiParam.Key.name,
                                "time"};
	}

}
