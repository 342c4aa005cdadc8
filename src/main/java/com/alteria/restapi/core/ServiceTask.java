/*
 * Runs any Action on Task's background thread, passing it the task's context and the ServiceParams
 * given to execute(). The three constructors only choose how Task shows progress: no dialog, a
 * ProgressDialog with a message resource, or a supplied dialog.
 */
package com.alteria.restapi.core;

import android.app.AlertDialog;
import android.content.Context;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.client.ClientProtocolException;

public class ServiceTask extends Task<Result> implements Serializable {

	private Action<?> action;

	public ServiceTask(Context context, Action<?> action) {
		super(context);
		this.action = action;
	}

	public ServiceTask(Context context, int message, Action<?> action) {
		super(context, message);
		this.action = action;
	}

	public ServiceTask(Context context, AlertDialog dialog, Action<?> action) {
		super(context, dialog);
		this.action = action;
	}

	protected Result doExecute(ServiceParam... params) throws ClientProtocolException, IllegalStateException, IOException, ServiceException {
		return this.action.execute(mContext, params);
	}
}
