package com.pelleza.android.services.actions;

import android.content.Context;

/**
 * The Class CartFavoriteAction.
 */
public class CartFavoriteAction extends FavoriteAction{

	/**
	 * Instantiates a new cart favorite action.
	 *
	 * @param context the context
	 * @param post the post
	 * @param mId the m id
	 * @param mTkn the m tkn
	 */
	public CartFavoriteAction(Context context, boolean post,
			String mId, String mTkn) {
		super(context, post, mId, mTkn);
	}

	@Override
	protected String getEntityIdentifier() {
		// Gives paths such as "carts/<id>/favorite?oauth_token=<token>".
		return "carts";
	}
}
