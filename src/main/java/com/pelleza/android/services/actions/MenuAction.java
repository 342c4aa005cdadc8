package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.MenuResult;

/**
 * Gets a menu with its sections and items. A cart id, or a store id and a delivery time, tell
 * which items can be ordered.
 */
public class MenuAction extends ApiServiceAction<MenuResult> {

	private String menuId;

	public MenuAction(Context context, String menuId, ApiParam... params) {
		super(context, MenuResult.class, params);
		this.menuId = menuId;
	}

	@Override
	protected String getAction() {
		return "menus/" + this.menuId;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret",
				ApiParam.Key.cartId, ApiParam.Key.storeId, "time" };
	}
}
