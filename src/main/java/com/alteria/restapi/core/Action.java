package com.alteria.restapi.core;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * One call to a service, run by the tasks.
 */
public interface Action<R extends Result> {

    R execute(Context context, ServiceParam... params) throws ClientProtocolException, IOException, IllegalStateException, ServiceException;
}
