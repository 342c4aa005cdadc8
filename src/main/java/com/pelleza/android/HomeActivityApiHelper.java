/*
 * Static wrappers that keep calls to newer platform APIs in one place, each marked with @TargetApi
 * for the level it needs: building a notification channel (API 26), requesting runtime permissions
 * on HomeActivity, and getting a system service by class from FirebaseService. Callers check the
 * SDK level first, as HomeActivity.onStart does.
 */
package com.pelleza.android;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.pelleza.android.services.FirebaseService;

public final class HomeActivityApiHelper {
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static void requestPermissions(HomeActivity homeActivity, String[] permissions, int requestCode) {
        homeActivity.requestPermissions(permissions, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static Object getSystemService(FirebaseService firebaseService, Class<NotificationManager> type) {
        return firebaseService.getSystemService(type);
    }
}
