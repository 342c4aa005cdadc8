/*
 * Fetches corporate accounts from "corporate_accounts.json" into a GetCorporateAccountsResult. The
 * only parameter name listed is oauth_token, and the constructor sets no HTTP method, leaving the
 * superclass default.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.GetCorporateAccountsResult;

/**
 * Gets the corporate accounts.
 */
public class GetCorporateAccountsAction extends ApiServiceAction<GetCorporateAccountsResult> {

    public GetCorporateAccountsAction(Context context, final ApiParam... params) {
        super(context, GetCorporateAccountsResult.class, params);
    }

    @Override
    protected String[] getParamsNames() {
        return new String[] { "oauth_token" };
    }

    @Override
    protected String getAction() {
        return "corporate_accounts.json";
    }
}
