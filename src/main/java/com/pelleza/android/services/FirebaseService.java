/*
 * Handles Firebase Cloud Messaging callbacks. A message that carries a notification payload has
 * its title and body copied into the title and message fields and is posted as a system
 * notification that opens HomeActivity; a data-only message posts nothing. Those two fields are
 * state shared by onMessageReceived, showNotification and createNotificationChannel, so they must
 * be set before the other two run. onNewToken only logs, and sendRegistrationToServer separately
 * reports a token through an FCMRegisterAction task.
 */
package com.pelleza.android.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.HomeActivity;
import com.pelleza.android.R;
import com.pelleza.android.services.actions.FCMRegisterAction;
import com.pelleza.android.utils.SessionStore;

public class FirebaseService extends FirebaseMessagingService {
	private static final String TAG = "FirebaseService";
	Context mContext;
	private static final String CHANNEL_ID = "ConsumerAppFCMService";
	/**
	 * A fixed id, so each new message replaces the notification already shown instead of adding
	 * another.
	 */
	private static final int NOTIF_ID = 456;
	String title;
	String message;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());
		title = "Waiter Notification";
		message = "You have notification from service.example";
		if (remoteMessage.getNotification() != null) {
			title = remoteMessage.getNotification().getTitle();
			message = remoteMessage.getNotification().getBody();
			showNotification();
		}

	}

	@Override
	public void onNewToken(String token) {
		Log.d(TAG, "Refreshed token received");
	}

	/**
	 * Sends the user's FCM token to the server, only when an access token is stored.
	 *
	 * @param token
	 *            The new token.
	 */
	public void sendRegistrationToServer(String token, Context c, String deviceId) {
		Log.d(TAG, "Sending FCM token to server");
		if (mContext != null) {
			mContext = c;
		}

		// Both values come from SessionStore and may be null. The task is built with them either
		// way, but it runs only when accessToken is present.
		String accessToken = SessionStore.getPreferenceValue(c, "accessToken");
		String userId = SessionStore.getPreferenceValue(c, "userId");

		ServiceTask registerTask = new ServiceTask(c, null, new FCMRegisterAction(c, userId, accessToken, token, deviceId));
		// These callbacks only log, so a failed registration is not retried here.
		registerTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context c, Result result) {
				Log.d(TAG, "FCM token sent");
			}

			@Override
			public void fail(Context c, Throwable t) {
				Log.d(TAG, "Fail to send FCM token: ");
			}
		});
		if (accessToken != null) {
			registerTask.execute();
		}
	}

	/**
	 * Create and show a simple notification containing the received FCM
	 * message.
	 */
	private void showNotification() {
		Intent intent = new Intent(this, HomeActivity.class);
		// NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task, finishing any activities
		// already in that task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE keeps other apps from
		// altering its intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notifiction_waiter);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

		notificationBuilder.setLargeIcon(largeIcon).setSmallIcon(R.drawable.ic_notification_white_120).setContentTitle(title)
				.setColor(Color.RED)
				.setContentText(message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

		notificationBuilder.setColor(getResources().getColor(R.color.red_btn_start));
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// On API 26 and later, a notification posted to a channel that was never created is not
		// shown, so the channel is registered before notify.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
		}

		notificationManager.notify(NOTIF_ID, /* ID of notification */
				notificationBuilder.build());

	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel takes its user-visible name and description from the current message's
			// title and body.
			CharSequence name = title;
			String description = message;
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

}
