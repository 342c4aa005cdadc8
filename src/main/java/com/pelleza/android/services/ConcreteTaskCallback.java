/*
 * A TaskCallback whose success and fail both do nothing, so a subclass can override only the one
 * it needs.
 */
package com.pelleza.android.services;

import android.content.Context;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;

public class ConcreteTaskCallback<R extends Result> implements TaskCallback<R> {
    @Override
    public void success(Context c, R result) {}

    @Override
    public void fail(Context c, Throwable t) {}
}
