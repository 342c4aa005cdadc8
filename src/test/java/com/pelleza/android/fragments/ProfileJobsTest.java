/*
 * Drives the account screens of the running app through AppDriver and checks each change against
 * the server by calling the API actions directly, so a passing test means the edit was sent, not
 * only shown. Before each test an account is registered by RegisterAction and then logged into
 * through the profile tab's form, leaving ProfileFragment on screen; after each test the driver is
 * stopped. token() reads the access token the login left in preferences, and the tests hand it to
 * MeAction, GetAddressesAction and GetCreditCardsAction to compare the server's records with what
 * the screens did. save() is how an edit screen is confirmed: it taps the action bar's right
 * button and waits until the expected fragment is shown again.
 */
package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.R;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetAddressesAction;
import com.pelleza.android.services.actions.GetCreditCardsAction;
import com.pelleza.android.services.actions.LoginAction;
import com.pelleza.android.services.actions.MeAction;
import com.pelleza.android.services.actions.RegisterAction;
import com.pelleza.android.services.responses.GetAddressesResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    private AppDriver app;

    @Before
    public void logIn() throws Exception {
        app = AppDriver.start();
        // Registering over the API gives the login form below an existing account to accept.
        new RegisterAction(app.activity, ApiParam.makeParam("email", "ann@acme.example"), ApiParam.makeParam("password", "secret1"),
                ApiParam.makeParam("first_name", "Ann"), ApiParam.makeParam("last_name", "Lee")).execute(app.activity);
        app.tab(R.id.tab_profile);
        app.type(1, R.id.editText1, "ann@acme.example");
        app.type(1, R.id.editText2, "secret1");
        app.click(1, R.id.loginSingInBtn);
        // Every test begins once this wait sees ProfileFragment, which the form shows only after a
        // successful login.
        app.waitFor(1, ProfileFragment.class);
    }

    @After
    public void stop() {
        app.stop();
    }

    private String token() {
        // Read from preferences on each call rather than kept in a field, so it reflects whatever
        // the session store holds at that moment.
        return SessionStore.getPreferenceValue(app.activity, "accessToken");
    }

    private void save(Class<?> back) {
        app.click(1, R.id.actionbar_right_btn);
        // Waits on the fragment's class rather than on the click, so the server checks that follow
        // run only after the edit screen has closed.
        app.waitUntil(() -> back.isInstance(app.shown(1)));
    }

    @Test
    public void nameEmailAndPasswordChangesReachTheServer() throws Exception {
        app.click(1, R.id.profileBtnEditName);
        app.waitFor(1, ChangeNameFragment.class);
        app.type(1, R.id.changeNameName, "Anna");
        app.type(1, R.id.changeNameLastName, "Berg");
        save(ProfileFragment.class);
        // MeAction fetches the account from the server with the current token, so this checks the
        // stored first name, not the field just typed.
        assertEquals("Anna", new MeAction(app.activity, token()).execute(app.activity).getFirstName());

        app.click(1, R.id.profileBtnEditName);
        app.waitFor(1, ChangeNameFragment.class);
        // A blank first name with a new last name: the server is expected to keep the last name
        // from the first edit, so this edit must not be sent.
        app.type(1, R.id.changeNameName, "");
        app.type(1, R.id.changeNameLastName, "Cole");
        // Taps the save button directly instead of calling save(), since the screen is expected to
        // stay open; waitForBackground lets any background work end before the server is read.
        app.click(1, R.id.actionbar_right_btn);
        app.waitForBackground();
        assertEquals("Berg", new MeAction(app.activity, token()).execute(app.activity).getLastName());
        // Leaves the still-open name screen by hand to get back to the profile for the next edit.
        app.activity.onBackPressed();
        app.waitFor(1, ProfileFragment.class);

        app.click(1, R.id.profileBtnChangeEmail);
        app.waitFor(1, ChangeEmailFragment.class);
        app.type(1, R.id.forgotPassEmail, "anna@acme.example");
        save(ProfileFragment.class);
        assertEquals("anna@acme.example", new MeAction(app.activity, token()).execute(app.activity).getEmail());

        app.click(1, R.id.addressBtnAdd);
        app.waitFor(1, ChangePasswordFragment.class);
        app.type(1, R.id.forgotPassOldPassword, "secret1");
        app.type(1, R.id.registerPassword, "newpass1");
        save(ProfileFragment.class);
        // No assertion is needed: LoginAction throws HttpResponseException on refused credentials,
        // so this line passes only if both the new email and the new password were saved.
        new LoginAction(app.activity, "anna@acme.example", "newpass1").execute(app.activity);
    }

    @Test
    public void deletingTheAccountRemovesItFromTheServerAndLogsOut() throws Exception {
        // Copied before deleting, so the check below uses the token the account had while it
        // existed.
        String token = token();
        app.click(1, R.id.profileBtnDeleteAccount);
        app.waitFor(1, DeleteAccountFragment.class);
        app.click(1, R.id.deleteButton);
        // Landing on LoginFragment shows the app logged out after the deletion.
        app.waitFor(1, LoginFragment.class);
        try {
            new MeAction(app.activity, token).execute(app.activity);
            fail("the account is still there");
        } catch (HttpResponseException e) {
            // A 401 for the old token means the server no longer accepts it.
            assertEquals(401, e.getStatusCode());
        }
    }

    private ViewGroup rows() {
        // The address and card screens both keep their rows in a container with this id, so both
        // tests use this helper.
        return app.view(1, R.id.addressesSavedAddressesContainer);
    }

    @Test
    public void addressesAreAddedEditedAndRemoved() throws Exception {
        app.click(1, R.id.profileBtnManageAddresses);
        app.waitFor(1, AddressesFragment.class);
        app.click(1, R.id.addressesBtnAddAddress);
        app.waitFor(1, AddAddressFragment.class);
        app.type(1, R.id.registerUsername, "Home");
        app.type(1, R.id.registerFirstName, "Ann");
        app.type(1, R.id.registerLastName, "Lee");
        app.type(1, R.id.registerAddress, "1 Main St");
        app.type(1, R.id.registerZipCode, "10003");
        app.type(1, R.id.registerPhone, "212-555-0100");
        save(AddressesFragment.class);
        // The list is refilled after returning, so the test waits for the row to appear rather
        // than reading the container at once.
        app.waitUntil(() -> rows().getChildCount() == 1);
        assertEquals("1 Main St", ((TextView) rows().getChildAt(0).findViewById(R.id.address_title)).getText().toString());

        // Tapping a saved row opens the same form for editing; only the street line is changed.
        rows().getChildAt(0).performClick();
        app.waitFor(1, AddAddressFragment.class);
        app.type(1, R.id.registerAddress, "9 Oak St");
        save(AddressesFragment.class);
        // Waiting for exactly one row with the new text shows the entry was updated in place, not
        // added as a second address.
        app.waitUntil(() -> rows().getChildCount() == 1
                && "9 Oak St".equals(((TextView) rows().getChildAt(0).findViewById(R.id.address_title)).getText().toString()));

        // The right button is tapped before the row's delete button; a second button in the same
        // row then completes the removal, with idle() letting the UI settle between the two taps.
        app.click(1, R.id.actionbar_right_btn);
        rows().getChildAt(0).findViewById(R.id.addressesBtnDelete).performClick();
        app.idle();
        rows().getChildAt(0).findViewById(R.id.addressBtnDeleteFull).performClick();
        app.waitUntil(() -> rows().getChildCount() == 0);
        // The empty-list check is made against the server's address list, not only the screen.
        GetAddressesResult left = new GetAddressesAction(app.activity, ApiParam.makeParam("oauth_token", token())).execute(app.activity);
        assertTrue(left.updated.addresses.isEmpty());
    }

    @Test
    public void creditCardsAreAddedEditedAndRemoved() throws Exception {
        app.click(1, R.id.profileBtnManageCreditCards);
        app.waitFor(1, CreditCardsFragment.class);
        // The cards screen reuses the address screen's add button id.
        app.click(1, R.id.addressesBtnAddAddress);
        app.waitFor(1, AddCreditCardFragment.class);
        app.click(1, R.id.cardType);
        OptionChooserFragment chooser = app.dialog(OptionChooserFragment.class);
        ListView types = chooser.getView().findViewById(R.id.cuisines_type);
        // Picks the first entry of the card type chooser dialog; the row's brand text is compared
        // with a fixed name after saving.
        types.performItemClick(types.getChildAt(0), 0, 0);
        app.idle();
        app.type(1, R.id.cardNumber, "4111 1111 1111 1111");
        app.type(1, R.id.cardFirstName, "Ann");
        app.type(1, R.id.cardLastName, "Lee");
        app.type(1, R.id.cardAddress, "1 Main St");
        app.type(1, R.id.cardZipCode, "10003");
        ((Spinner) app.view(1, R.id.cardExpirationMonthSpinner)).setSelection(12);
        ((Spinner) app.view(1, R.id.cardExpirationYearSpinner)).setSelection(2040 - 2012);
        // The expiry spinners set above take indexes: the year index is the year minus 2012, so 28
        // selects 2040, and month index 12 is the month later read back as 12.
        save(CreditCardsFragment.class);
        app.waitUntil(() -> rows().getChildCount() == 1);
        assertEquals("Visa", ((TextView) rows().getChildAt(0).findViewById(R.id.creditCardBrand)).getText().toString());

        rows().getChildAt(0).performClick();
        app.waitFor(1, AddCreditCardFragment.class);
        ((Spinner) app.view(1, R.id.cardExpirationYearSpinner)).setSelection(2041 - 2012);
        // Only the year spinner was changed, to index 29, which is 2041 minus 2012; the row's
        // expiry text must then end with 12/2041.
        save(CreditCardsFragment.class);
        app.waitUntil(() -> rows().getChildCount() == 1 && ((TextView) rows().getChildAt(0)
                .findViewById(R.id.creditCardExpires)).getText().toString().endsWith("12/2041"));

        // Same two-tap removal as for addresses, followed by a check of the server's card list.
        app.click(1, R.id.actionbar_right_btn);
        rows().getChildAt(0).findViewById(R.id.addressesBtnDelete).performClick();
        app.idle();
        rows().getChildAt(0).findViewById(R.id.addressBtnDeleteFull).performClick();
        app.waitUntil(() -> rows().getChildCount() == 0);
        assertTrue(new GetCreditCardsAction(app.activity, ApiParam.makeParam("oauth_token", token()))
                .execute(app.activity).updated.creditCards.isEmpty());
    }

    @Test
    public void settingsPointTheAppAtAnotherServer() {
        app.tab(R.id.tab_home);
        app.click(0, R.id.homeBtnSettings);
        app.waitFor(0, SettingsFragment.class);
        // A loopback address on port 1; only the stored value is checked, so nothing has to answer
        // there.
        app.type(0, R.id.settingsServerUrl, "https://127.0.0.1:1");
        app.click(0, R.id.actionbar_right_btn);
        app.waitFor(0, HomeFragment.class);
        // The typed base comes back from AppUtils.getServerUrl with /api/v1/ appended.
        assertEquals("https://127.0.0.1:1/api/v1/", AppUtils.getServerUrl(app.activity));
    }
}
