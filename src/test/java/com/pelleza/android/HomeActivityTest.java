package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelleza.android.fragments.CartFragment;
import com.pelleza.android.fragments.HomeFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.SettingsFragment;
import com.pelleza.android.model.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import restserver.RestServer;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    private RestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Fragment shown(HomeActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void startsOnHomeAndTheTabsAndBackNavigate() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.content_0) instanceof HomeFragment);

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

        activity.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.content_0) instanceof HomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aResultFromTheNoteScreenReachingARecreatedActivityIsIgnored() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("menuItem", new MenuItem()));
        assertTrue(shown(activity, R.id.content_0) instanceof HomeFragment);
    }
}
