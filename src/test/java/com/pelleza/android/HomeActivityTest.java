/*
 * Drives HomeActivity under Robolectric against a local REST server that TestServer starts before
 * each test and stops after it. Each tab keeps its own fragment container, which shown reads.
 * Every interaction is followed by idling the main looper, so pending fragment transactions run
 * before an assertion. The tests cover tab and back navigation, an activity result arriving at a
 * fresh activity, and choice dialogs that outlive their caller when the activity is recreated.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelleza.android.fragments.CartFragment;
import com.pelleza.android.fragments.HomeFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.PriceFilterFragment;
import com.pelleza.android.fragments.RestaurantsFilterFragmentNew;
import com.pelleza.android.fragments.RestauratnsFilterFragment;
import com.pelleza.android.fragments.SettingsFragment;
import com.pelleza.android.fragments.TextEntryDialogFragment;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import restserver.RestServer;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    private RestServer server;

    @Before
    public void startServer() throws Exception {
        // TestServer.start binds a free port and saves its URL as the app's server setting, so the
        // activity built afterwards talks to this server.
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * findFragmentById returns the fragment currently attached to that container view, or null
     * when it holds none.
     */
    private static Fragment shown(HomeActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void startsOnHomeAndTheTabsAndBackNavigate() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Setup and clicks post fragment transactions to the main looper; without idling, the
        // container would still hold the previous fragment.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.content_0) instanceof HomeFragment);

        // Container content_0 belongs to the home tab, content_1 to the profile tab and content_2
        // to the cart tab; while logged out, the profile tab shows the login page.
        activity.findViewById(R.id.tab_profile).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.content_1) instanceof LoginFragment);

        activity.findViewById(R.id.tab_cart).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.content_2) instanceof CartFragment);

        activity.findViewById(R.id.tab_home).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.homeBtnSettings).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.content_0) instanceof SettingsFragment);

        // Back from settings must pop the one transaction that opened it, leaving home shown and
        // an empty back stack.
        activity.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.content_0) instanceof HomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aResultFromTheNoteScreenReachingARecreatedActivityIsIgnored() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The result carries a menu item, but no fragment of this fresh activity asked for it; the
        // home page must stay and nothing may throw.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("menuItem", new MenuItem()));
        assertTrue(shown(activity, R.id.content_0) instanceof HomeFragment);
    }

    @Test
    public void choiceDialogsRecreatedWithoutTheirCallerCloseOrAcceptDone() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        RestaurantsFilterFragmentNew filters = RestaurantsFilterFragmentNew.newInstance();
        // Only the restaurants filter dialog gets filter data from its caller, and after recreate
        // that data is gone.
        filters.setFilterTypes(new ArrayList<>(), Service.ServiceType.delivery, null, null, false);
        filters.show(fm, "filters");
        PriceFilterFragment.newInstance().show(fm, "prices");
        RestauratnsFilterFragment.newInstance().show(fm, "cuisines");
        TextEntryDialogFragment.newInstance().show(fm, "billingCode");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // recreate tears the activity down and builds a new one, restoring its dialog fragments
        // without the objects that showed them.
        fm = controller.recreate().get().getSupportFragmentManager();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The filters dialog, lacking its filter data, closes instead of being restored.
        assertNull(fm.findFragmentByTag("filters"));
        // The price, cuisine and text entry dialogs survive; each done or accept button must work
        // with no caller to report to, and the text entry dialog then dismisses itself.
        fm.findFragmentByTag("prices").getView().findViewById(R.id.doneBtn).performClick();
        fm.findFragmentByTag("cuisines").getView().findViewById(R.id.doneBnt).performClick();
        fm.findFragmentByTag("billingCode").getView().findViewById(R.id.actionbar_right_btn).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("billingCode"));
    }
}
