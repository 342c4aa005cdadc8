/*
 * Sends an HTTP DELETE for a menu item's note and reads the answer as a plain ApiResponse.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

/**
 * Deletes the user's note on a menu item, the one PostCommentAsyncTask posts.
 */
public class DeleteMenuItemsNoteAction extends ApiServiceAction<ApiResponse> {

	private String menuItemId;

	public DeleteMenuItemsNoteAction(Context context, String menuItemId, ApiParam... params) {
		super(context, ApiResponse.class, params);
		this.menuItemId = menuItemId;
		setHttpMethod(HttpMethod.DELETE);
	}

	@Override
	protected String getAction() {
		// Example: menuItemId "7" gives "menu_items/7/note". The note is reached through its item,
		// so no note id is needed.
		return "menu_items/" + this.menuItemId + "/note";
	}

	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token", "client_id", "client_secret" };
	}
}
