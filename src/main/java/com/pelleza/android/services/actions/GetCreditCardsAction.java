package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCreditCardsResult;

/**
 * The Class GetCreditCardsAction.
 */
public class GetCreditCardsAction extends
		ApiServiceAction<GetCreditCardsResult> {

	@SuppressWarnings("unused")
	private String tag = getClass().getSimpleName();

	/**
	 * Instantiates a new gets the credit cards action.
	 * 
	 * @param context
	 *            the context
	 * @param params
	 *            the params
	 */
	public GetCreditCardsAction(Context context, final ApiParam... params) {
		// No HTTP method is set here, so the superclass setting applies. Only oauth_token is
		// listed as a parameter, unlike GetAddressesAction, which also lists client credentials.
		super(context, GetCreditCardsResult.class, params);
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.services.ApiServiceAction#getParamsNames()
	 */
	@Override
	protected String[] getParamsNames() {
		return new String[] { 
				"oauth_token" };
	}

	/* (non-Javadoc)
	 * @see com.pelleza.android.services.ApiServiceAction#getAction()
	 */
	@Override
	protected String getAction() {
		return "credit_cards.json";
	}
}
