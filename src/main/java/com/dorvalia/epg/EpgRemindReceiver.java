package com.dorvalia.epg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorvalia.mytv.R;

import melrarix.hyperplayer.MediaPlayerActivity;

/**
 * Turns the reminder alarm into a notification that opens the player.
 */
public class EpgRemindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("EpgRemindReceiver", "onReceive: " + intent.getAction());
		// getAction() is called without a null check, so an intent with no action would throw
		// here.
		if (intent.getAction().equals("com.dorvalia.alarm.epgreminder")) {
			String channelId = intent.getStringExtra("channel-id");
			String channelName = intent.getStringExtra("channel-name");
			String scheduleName = intent.getStringExtra("schedule-name");

			Log.d("EpgRemindReceiver", "onReceive: " + channelId + scheduleName);


			// The notification opens the player without the channel extras, so it does not tune to
			// the reminded channel.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					new Intent(context, MediaPlayerActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);

			NotificationManager notificationManager =(NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.a((CharSequence)channelName)
					.a(R.drawable.logo)
					.setLargeIcon(bitmap)
					.b(scheduleName)
					.c(scheduleName)
					.b(Notification.DEFAULT_ALL)
					.a(pendingIntent);

			// Fixed id 1, so each new reminder replaces the one still shown.
			notificationManager.notify(1, builder.b());
			// The bitmap is recycled after notify has been called on it.
			bitmap.recycle();

		} else if (intent.getAction().equals("com.dorvalia.alarm.reboot")){
			Log.d("EpgRemindReceiver", "onReceive: ");
		}
	}
}
