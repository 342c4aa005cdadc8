package com.pelleza.android;

import com.pelleza.android.utils.SessionStore;

import org.robolectric.RuntimeEnvironment;

import restserver.RestServer;

/**
 * Starts the REST stand-in on a free port and points the app's waiterApiUrl setting at it.
 */
public final class TestServer {

    private TestServer() {
    }

    public static RestServer start() throws Exception {
        RestServer server = RestServer.start(0);
        SessionStore.savePreferenceValue(RuntimeEnvironment.getApplication(), SessionStore.SERVER_URL, server.url());
        return server;
    }
}
