/*
 * Runs work on an AsyncTask thread and reports the outcome to a TaskCallback on the UI thread.
 * onPreExecute shows either the supplied dialog or, when only a message id was given, a cancelable
 * ProgressDialog whose cancel or dismiss cancels the task. doInBackground calls the subclass's
 * doExecute and stores any Throwable instead of letting it escape. onPostExecute then closes the
 * dialog and calls fail if a Throwable was stored, else success. setCallback must be called before
 * the task finishes for the outcome to be delivered.
 */
package com.alteria.restapi.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Serializable;

public abstract class Task<R extends Result> extends AsyncTask<ServiceParam, Integer, R> implements Serializable {

    protected static final String TAG = Task.class.getSimpleName();
    protected static final int SUCCESS = 0;

    protected final Context mContext;
    /**
     * Written on the background thread and read in onPostExecute; it is reset to null at the start
     * of each run so only that run's failure counts.
     */
    Throwable mException;
    private String mMessage;

    protected TaskCallback<R> callback;
    /**
     * A supplied dialog is only shown, dismissed or cancelled here; no cancel listener is attached
     * to it.
     */
    protected AlertDialog dialog;

    public Task(Context context) {
        mContext = context;
        mMessage = null;
        callback = null;
    }

    /**
     * Resolves the string resource at construction, so the context must already be usable here.
     */
    public Task(Context context, int messageId) {
        mContext = context;
        mMessage = mContext.getString(messageId);
        callback = null;
    }

    public Task(Context context, AlertDialog dialog) {
        mContext = context;
        this.dialog = dialog;
        callback = null;
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.show();
        } else if (mMessage != null) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mMessage);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTask();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelTask();
                }
            });
            dialog.show();
        }
    }

    /**
     * Interrupts the background thread if it is running. AsyncTask then calls onCancelled instead
     * of onPostExecute, so the callback is not invoked.
     */
    private void cancelTask() {
        super.cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cancel dialog.");
            }
        }
    }

    @Override
    protected R doInBackground(ServiceParam... params) {

        mException = null;

        R result = null;
        try {
            result = doExecute(params);
        } catch (Throwable e) {
            mException = e;
            if (ServiceAction.DEBUG) Log.w(TAG, mException.getMessage(), mException);
        }

        return result;
    }

    protected abstract R doExecute(ServiceParam... params) throws Exception;

    @Override
    protected void onPostExecute(R result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }


        // With no callback set, both the result and any failure are dropped.
        if (callback != null) {
            if (mException != null) {

                callback.fail(mContext, mException);
            } else {
                callback.success(mContext, result);
            }
        }
    }

    public void setCallback(TaskCallback<R> callback) {
        this.callback = callback;
    }
}
