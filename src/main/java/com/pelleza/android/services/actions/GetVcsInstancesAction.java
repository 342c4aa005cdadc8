/*
 * Builds the request for vcs.json, parsed into VcsInstanceResponse. The token given to the
 * constructor is kept and spliced into the action path as the oauth_token query value. No named
 * parameters are declared.
 */
package com.pelleza.android.services.actions;

import android.content.Context;

import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.ApiServiceAction;
import com.pelleza.android.services.responses.VcsInstanceResponse;

public class GetVcsInstancesAction extends ApiServiceAction<VcsInstanceResponse> {

    private String mTkn;

    public GetVcsInstancesAction(Context context, String tkn, ApiParam... apiParams) {

        super(context, VcsInstanceResponse.class, apiParams);
        mTkn = tkn;
    }

    @Override
    protected String[] getParamsNames() {
        return new String[0];
    }

    @Override
    protected String getAction() {
        return "vcs.json?oauth_token=" + mTkn;

    }
}
