package com.alteria.restapi.core;

import android.content.Context;

/**
 * Told on the UI thread how a Task ended.
 */
public interface TaskCallback<R extends Result> {

    void success(Context c, R result);

    void fail(Context c, Throwable t);
}
