/*
 * Runs account flows through the app's profile tab against a local REST server, using AppDriver to
 * tap, type and wait on tab 1. Before each test an account is registered directly with
 * RegisterAction, so the login tests have a known user. The Google and Facebook tests first make
 * app.signIn know the account, and most also register a user linked to its id. Results are checked
 * through the shown fragment, toasts, the VCS tab's visibility and the values SessionStore saved.
 */
package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.R;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.LoginAction;
import com.pelleza.android.services.actions.RegisterAction;
import com.pelleza.android.utils.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = AppDriver.start();
        Context c = app.activity;
        // Registers straight against the server, bypassing the UI, so every test starts with this
        // account present.
        new RegisterAction(c, ApiParam.makeParam("email", "ann@acme.example"), ApiParam.makeParam("password", "secret1"),
                ApiParam.makeParam("first_name", "Ann"), ApiParam.makeParam("last_name", "Lee")).execute(c);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Opens the profile tab, which shows the login page while logged out, fills in user and
     * password and taps sign in; it does not wait for the result.
     */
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
        // Login must save the user's first name and an access token, but no authorization header
        // value.
        assertEquals("Ann", SessionStore.getPreferenceValue(app.activity, "firstName"));
        assertNotNull(SessionStore.getPreferenceValue(app.activity, "accessToken"));
        assertNull(SessionStore.getPreferenceValue(app.activity, SessionStore.KEY_AUTHORIZATION_HEADER));
        // The VCS tab turns visible for this account; for the newly registered user below it stays
        // gone.
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.tabVcs).getVisibility());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsReported() {
        logIn("ann@acme.example", "");
        // An empty password is caught before any request, so the toast is already there; the wrong
        // password needs the server's reply, so that toast is waited for.
        assertEquals("Please enter your password", app.toast());
        logIn("ann@acme.example", "wrong");
        app.waitUntil(() -> app.toast().startsWith("You have entered incorrect login credentials"));
    }

    private void register(String email) {
        app.tab(R.id.tab_profile);
        app.click(1, R.id.loginBtnRegister);
        app.waitFor(1, RegisterFragment.class);
        // fields and values are parallel arrays of eight entries; the email is typed as both the
        // user name and the email.
        int[] fields = {R.id.registerUsername, R.id.registerEmail, R.id.registerPassword, R.id.registerFirstName,
                R.id.registerLastName, R.id.registerAddress, R.id.registerZipCode, R.id.registerPhone};
        String[] values = {email, email, "pass99", "Bea", "Kim", "1 Main St", "10003", "212-555-0111"};
        for (int i = 0; i < fields.length; i++) {
            app.type(1, fields[i], values[i]);
        }
        app.click(1, R.id.registerBtnRegister);
    }

    @Test
    public void registerCreatesTheAccountLogsInAndShowsTheProfile() {
        register("bea@example.com");
        app.waitFor(1, ProfileFragment.class);
        assertEquals("Bea", SessionStore.getPreferenceValue(app.activity, "firstName"));
        assertEquals(View.GONE, app.activity.findViewById(R.id.tabVcs).getVisibility());
    }

    @Test
    public void registeringATakenEmailShowsTheServersError() {
        register("ann@acme.example");
        // The toast may be null until the server replies, hence the null check before contains.
        app.waitUntil(() -> app.toast() != null && app.toast().contains("Email"));
        assertTrue(app.shown(1) instanceof RegisterFragment);
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        app.tab(R.id.tab_profile);
        app.click(1, R.id.loginBtnForgotPassword);
        app.waitFor(1, ForgotPassFragment.class);
        app.type(1, R.id.forgotPassEmail, "ann@acme.example");
        app.click(1, R.id.actionbar_right_btn);
        // Sending the reset request returns the tab to the login page, and the toast repeats the
        // server's message with the address.
        app.waitUntil(() -> app.shown(1) instanceof LoginFragment);
        assertEquals("Instructions to reset your password have been sent to ann@acme.example", app.toast());
    }

    @Test
    public void logOutClearsTheSessionHidesVcsAndShowsTheLoginPage() {
        logIn("ann@acme.example", "secret1");
        app.waitFor(1, ProfileFragment.class);
        // On the profile page the right action bar button logs out.
        app.click(1, R.id.actionbar_right_btn);
        app.waitFor(1, LoginFragment.class);
        assertNull(SessionStore.getPreferenceValue(app.activity, "accessToken"));
        assertEquals(View.GONE, app.activity.findViewById(R.id.tabVcs).getVisibility());
    }

    /** Taps the Google button; Google's sign-in answers for this account. */
    private void signInWithGoogle(String id, String email) {
        // app.signIn must know the account before the button is tapped; answer then supplies the
        // sign-in result for this id.
        app.signIn.addGoogleAccount(id, email);
        app.tab(R.id.tab_profile);
        app.click(1, R.id.sign_in_button);
        app.answer(asked -> app.signIn.googleSignIn(app.activity, id));
    }

    @Test
    public void logInWithALinkedGoogleAccountShowsTheProfile() throws Exception {
        // Registers a user whose google_id matches the account, so Google sign-in finds a linked
        // user and logs straight in.
        new RegisterAction(app.activity, ApiParam.makeParam("email", "gus@example.com"), ApiParam.makeParam("first_name", "Gus"),
                ApiParam.makeParam("google_id", "g-7"), ApiParam.makeParam("google_access_token", "t")).execute(app.activity);
        signInWithGoogle("g-7", "gus@example.com");
        app.waitFor(1, ProfileFragment.class);
        assertEquals("Gus", SessionStore.getPreferenceValue(app.activity, "firstName"));
    }

    @Test
    public void anUnlinkedGoogleAccountIsOfferedTheChooseLoginDialogAndLinkedByLoggingIn() throws Exception {
        // No user has this google_id, so the app offers a dialog to choose a login; the test waits
        // until a dialog with its text view is showing.
        signInWithGoogle("g-9", "other@example.com");
        app.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.choose_login_no_account_google),
                ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        // Choosing an existing account leads to an ordinary login, after which the Google id is
        // linked to that user.
        dialog.findViewById(R.id.existing_account).performClick();

        logIn("ann@acme.example", "secret1");
        app.waitFor(1, ProfileFragment.class);
        // The link is proved through the server: logging in by that google_id must now give an
        // auth token, and failures count as not yet and are retried.
        app.waitUntil(() -> {
            try {
                return new LoginAction(app.activity, ApiParam.makeParam("google_id", "g-9"),
                        ApiParam.makeParam("google_access_token", "t")).execute(app.activity).getAuthToken() != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Registers a user linked to this Facebook account on the REST stand-in, and the account with Facebook. */
    private void linkFacebookAccount(String id, String email, String firstName) throws Exception {
        new RegisterAction(app.activity, ApiParam.makeParam("email", email), ApiParam.makeParam("first_name", firstName),
                ApiParam.makeParam("facebook_id", id), ApiParam.makeParam("facebook_access_token", "t")).execute(app.activity);
        // The Facebook account must exist for app.signIn before the login button is tapped, or
        // there is nothing to answer with.
        app.signIn.addFacebookAccount(id, email, firstName, "Fox");
        app.tab(R.id.tab_profile);
        app.click(1, R.id.login_button);
    }

    @Test
    public void logInWithALinkedFacebookAccountShowsTheProfile() throws Exception {
        linkFacebookAccount("fb-1", "fay@example.com", "Fay");
        app.answer(asked -> app.signIn.facebookLogin(asked, "fb-1"));
        app.waitFor(1, ProfileFragment.class);
        assertEquals("Fay", SessionStore.getPreferenceValue(app.activity, "firstName"));
        // A new FacebookAccountSignIn reads back the id and email stored during login.
        FacebookAccountSignIn facebook = FacebookAccountSignIn.newInstance(app.activity);
        assertEquals("fb-1", facebook.getUserFacebookId());
        assertEquals("fay@example.com", facebook.retrieveData("email"));
    }

    @Test
    public void aFacebookTokenThatGraphRefusesLeavesTheLoginPage() throws Exception {
        linkFacebookAccount("fb-2", "flo@example.com", "Flo");
        app.answer(asked -> {
            Intent answer = app.signIn.facebookLogin(asked, "fb-2");
            // The login result is returned, but the account is removed first, so the app's later
            // Graph request for it is refused.
            app.signIn.removeFacebookAccount("fb-2");
            return answer;
        });
        // With no page change to wait on, waiting for background work lets the refused request
        // finish before the test checks that the login page stays and no token was saved.
        app.waitForBackground();
        assertTrue(app.shown(1) instanceof LoginFragment);
        assertNull(SessionStore.getPreferenceValue(app.activity, "accessToken"));
    }
}
