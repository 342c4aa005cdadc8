/*
 * Builds the request for me.json, parsed into MeResult. It declares no named parameters and
 * carries the constructor's token in the query string that getAction builds. A null token yields
 * the literal text "null" there.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.MeResult;

public class MeAction extends ApiServiceAction<MeResult> {

	private String tag = getClass().getSimpleName();

	private String mTkn;

	public MeAction(Context context, String tkn, ApiParam... apiParams) {

		super(context, MeResult.class, apiParams);
		mTkn = tkn;
	}

	@Override
	protected String[] getParamsNames() {
		return new String[0];
	}

	@Override
	protected String getAction() {
		return "me.json?oauth_token=" + mTkn;

	}
}
