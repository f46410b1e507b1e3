/*
 * Wraps every broadcast in a fresh GCMReceiver whose anonymous listener does the work, so no state
 * lasts between broadcasts except the session, GlobalData and the two screens' static listeners. A
 * registration id is stored in SessionManager and GlobalData before ConfigAsync sends it with the
 * user number, key and ak read from GlobalData. Unregistration clears only the session copy. A
 * message first refreshes any live screen and then posts the notification.
 */
package com.priravan.pictalk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.priravan.pictalk.activity.LogActivity;
import com.priravan.pictalk.activity.SplashActivity;
import com.priravan.pictalk.activity.StoryActivity;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.LogDataListener;

/**
 * The app's receiver of the push service (declared in the manifest). A registration id is kept
 * and sent to the server; a message refreshes an open log or story screen and is shown as a
 * notification that opens the log (SplashActivity with "refresh").
 * A message's "title" is the other user's nick, its "value" the log action it announces:
 * "2" a shot received, "4" a friend request received, "3" a friend request accepted.
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "PushReceiver";
	private static final String CHANNEL_ID = "push";

	@Override
	public void onReceive(final Context context, Intent intent) {
		new GCMReceiver(new GCMReceiver.IGCMListener() {
			public void onGCMRegistrationId(String regid) {
				new SessionManager(context).editRegId(regid);
				GlobalData globalData = (GlobalData) context.getApplicationContext();
				globalData.setRegId(regid);
				new ConfigAsync(context).addRegId(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), regid);
			}

			public void onGCMUnregister(String regid) {
				new SessionManager(context).removeRegId();
			}

			public void onGCMError(String errorid) {
				Log.d(LOG_TAG, "onGCMError : " + errorid);
			}

			public void onGCMMessage(Bundle data) {
				refresh(LogActivity.mStaticLogDataListener);
				refresh(StoryActivity.mStaticLogDataListener);
				showNotification(context, data);
			}
		}).onReceive(context, intent);
	}

	/**
	 * A null listener fails the instanceof test, so a screen that was never opened is skipped. A
	 * finishing activity is skipped too, so only a live screen reloads its data.
	 */
	private static void refresh(LogDataListener screen) {
		if (screen instanceof Activity && !((Activity) screen).isFinishing()) {
			screen.onPushRefresh();
		}
	}

	private static void showNotification(Context context, Bundle data) {
		String value = data.getString("value");
		// Any value other than "4" or "3", null included, falls through to the shot message; for
		// example "2" gives push_shot_message.
		int message = "4".equals(value) ? R.string.push_request_friend
				: "3".equals(value) ? R.string.push_accept_friend : R.string.push_shot_message;
		// A missing title becomes an empty nick, so the format argument of the message string is
		// never null.
		String nick = data.getString("title") != null ? data.getString("title") : "";

		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("refresh", true);
		// NEW_TASK is needed because a receiver starts the activity from outside any activity.
		// CLEAR_TOP removes the activities above an existing SplashActivity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, updated with the latest extras. FLAG_IMMUTABLE is added from API 23
		// because newer Android versions require an explicit mutability flag.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel again with the same id does not add a second channel, so this
			// runs on every message.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(message, nick))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// With the fixed id 1, a new message replaces the previous notification instead of adding
		// another one.
		manager.notify(1, builder.build());
	}
}
