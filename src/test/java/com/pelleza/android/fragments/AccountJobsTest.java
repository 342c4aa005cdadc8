package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.R;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.RegisterAction;
import com.pelleza.android.utils.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = AppDriver.start();
        Context c = app.activity;
        new RegisterAction(c, ApiParam.makeParam("email", "ann@acme.example"), ApiParam.makeParam("password", "secret1"),
                ApiParam.makeParam("first_name", "Ann"), ApiParam.makeParam("last_name", "Lee")).execute(c);
    }

    @After
    public void stop() {
        app.stop();
    }

    private void logIn(String user, String password) {
        app.tab(R.id.tab_profile);
        app.type(1, R.id.editText1, user);
        app.type(1, R.id.editText2, password);
        app.click(1, R.id.loginSingInBtn);
    }

    @Test
    public void logInShowsTheProfileStoresTheSessionAndShowsTheVcsTab() {
        logIn("ann@acme.example", "secret1");
        app.waitFor(1, ProfileFragment.class);
        assertEquals("Ann", SessionStore.getPreferenceValue(app.activity, "firstName"));
        assertNotNull(SessionStore.getPreferenceValue(app.activity, "accessToken"));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.tabVcs).getVisibility());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsReported() {
        logIn("ann@acme.example", "");
        assertEquals("Please enter your password", app.toast());
        logIn("ann@acme.example", "wrong");
        app.waitUntil(() -> app.toast().startsWith("You have entered incorrect login credentials"));
    }
}
