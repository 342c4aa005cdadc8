package com.pelleza.android;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.pelleza.android.services.FirebaseService;

/**
 * Wraps platform calls that exist only on newer API levels. Callers must check
 * Build.VERSION.SDK_INT first, as onStart does for API 33.
 */
public final class HomeActivityApiHelper {
    @TargetApi(26)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelMedium, int importanceLow) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelMedium, importanceLow);
        return notificationChannel;
    }

    /**
     * Only valid from API 33. The permissions and request code pass through unchanged.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static void requestPermissions(HomeActivity homeActivity, String[] strings, int i) {
        homeActivity.requestPermissions(strings, i);
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static Object getSystemService(FirebaseService firebaseService, Class<NotificationManager> type) {
        return firebaseService.getSystemService(type);
    }
}
