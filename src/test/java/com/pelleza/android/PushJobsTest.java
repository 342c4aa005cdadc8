/*
 * Checks the app's push wiring against a local REST server that AppDriver starts before each test
 * and stops after it. Logging in must register this device's Firebase token with the server, and
 * logging out must remove it. FirebaseService must turn only messages that have a notification
 * part into a system notification.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.services.FirebaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.Set;

@RunWith(AppTestRunner.class)
public class PushJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theDeviceTokenIsSentWhenLoggedInAndRemovedOnLogout() throws Exception {
        app.logIn("ann@acme.example", "secret1");
        // This is the device token the app registers; the server must end up holding exactly this
        // one token for the account, not merely containing it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        app.waitUntil(() -> app.server.pushDevices("ann@acme.example").equals(Set.of(token)));

        // On the profile tab the right action bar button logs out, which returns the tab to the
        // login page.
        app.click(1, R.id.actionbar_right_btn);
        app.waitFor(1, LoginFragment.class);
        app.waitUntil(() -> app.server.pushDevices("ann@acme.example").isEmpty());
    }

    /**
     * Builds a message the way Firebase delivers it, as a Bundle; withNotification adds the
     * notification keys so the message carries a title and body, while false leaves only the data
     * fields.
     */
    private static RemoteMessage message(boolean withNotification) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("order", "12");
        if (withNotification) {
            data.putString("gcm.n.e", "1");
            data.putString("gcm.notification.title", "Order on its way");
            data.putString("gcm.notification.body", "Your food leaves the restaurant now");
        }
        return new RemoteMessage(data);
    }

    @Test
    public void aReceivedNotificationIsShownAndADataOnlyMessageIsNot() {
        FirebaseService service = Robolectric.setupService(FirebaseService.class);
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // A data-only message must post nothing.
        service.onMessageReceived(message(false));
        assertEquals(Collections.emptyList(), notifications.getAllNotifications());

        service.onMessageReceived(message(true));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Order on its way", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your food leaves the restaurant now", shown.extras.getString(Notification.EXTRA_TEXT));
        // On Android O and later a notification needs an existing channel to be shown, so the test
        // checks that the notification's channel was created.
        assertTrue(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(shown.getChannelId()) != null);
        // Tapping the notification must open HomeActivity; the shadow exposes the Intent saved in
        // the PendingIntent.
        assertEquals(HomeActivity.class.getName(),
                Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
