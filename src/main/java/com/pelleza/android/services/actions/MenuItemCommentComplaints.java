/*
 * Sends a POST, with an ApiResponse result, to a path with no .json suffix. The token and the
 * comment id are not part of the path. They appear only as the declared names oauth_token and
 * menu_item_comment_id, so both have to come in through apiParams.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

/**
 * This api service allows users to report a particular menu item comment.
 * 
 */
public class MenuItemCommentComplaints extends ApiServiceAction<ApiResponse>{

	@Override
	protected String[] getParamsNames() {
		return new String[] {
				"oauth_token",
				"menu_item_comment_id"
		};
	}

	@Override
	protected String getAction() {
		return "menu_item_comment_complaints";
	}
	
	public MenuItemCommentComplaints(Context context, ApiParam...apiParams) {
		super(context, ApiResponse.class,  apiParams);
		setHttpMethod(HttpMethod.POST);
	}

}
