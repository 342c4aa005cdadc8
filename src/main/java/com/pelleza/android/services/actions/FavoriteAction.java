package com.pelleza.android.services.actions;

import android.content.Context;

import com.alteria.restapi.core.HttpMethod;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.ApiResponse;

/**
 * The Class FavoriteAction.
 */
public abstract class FavoriteAction extends
		ApiServiceAction<ApiResponse> {

	private String mId;
	private String mTkn;

	/**
	 * Instantiates a new favorite action.
	 * 
	 * @param context
	 *            the context
	 * @param post
	 *            the post
	 * @param id
	 *            the id
	 * @param m_tkn
	 *            the m_tkn
	 */
	public FavoriteAction(Context context, boolean post, String id, String m_tkn) {
		super(context, ApiResponse.class);
		this.mId = id;
		this.mTkn = m_tkn;
		// true favorites the entity with a POST; false removes the favorite with a DELETE to the
		// same path.
		if (post) {
			this.setHttpMethod(HttpMethod.POST);
		} else {
			this.setHttpMethod(HttpMethod.DELETE);
		}
	}

	@Override
	protected String getAction() {
		// Subclasses supply only the leading segment; with "carts" and id "8" this gives
		// "carts/8/favorite?oauth_token=<token>".
		return getEntityIdentifier() + "/" + this.mId + "/favorite"
				+ "?oauth_token=" + this.mTkn;
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.services.ApiServiceAction#getParamsNames()
	 */
	@Override
	protected String[] getParamsNames() {
		return new String[] { "oauth_token" };
	}

	/**
	 * Gets the entity identifier.
	 *
	 * @return the entity identifier
	 */
	protected abstract String getEntityIdentifier();
}
