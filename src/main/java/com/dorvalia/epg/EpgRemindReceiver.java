/*
 * Turns the reminder broadcast that EpgFragment schedules into a notification. The notification is
 * titled with the channel name, carries the schedule text, and opens MediaPlayerActivity when
 * tapped. The reboot action only logs. Intents with any other action do nothing.
 */
package com.dorvalia.epg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorvalia.mytv.R;

import melrarix.hyperplayer.MediaPlayerActivity;

public class EpgRemindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("EpgRemindReceiver", "onReceive: " + intent.getAction());
		if (intent.getAction().equals("com.dorvalia.alarm.epgreminder")) {
			String channelId = intent.getStringExtra("channel-id");
			String channelName = intent.getStringExtra("channel-name");
			String scheduleName = intent.getStringExtra("schedule-name");

			Log.d("EpgRemindReceiver", "onReceive: " + channelId + scheduleName);


			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
			// activity. The intent carries no channel extras, so a tap opens the player without
			// picking a channel.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					new Intent(context, MediaPlayerActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
			// The decoded logo serves as the large icon and is recycled once the notification is
			// posted.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);

			NotificationManager notificationManager =(NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);

			// From Android 8 a notification is only shown through a channel.
			if (Build.VERSION.SDK_INT >= 26) {
				// From API 26 a notification must belong to a channel. Creating a channel that
				// already exists leaves it unchanged, so this runs safely on every reminder.
				notificationManager.createNotificationChannel(new NotificationChannel("epg_reminder",
						"EPG reminder", NotificationManager.IMPORTANCE_HIGH));
			}
			// The channel id must match the one created above, or the notification isn't shown on
			// API 26 and later.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "epg_reminder");
			builder.setContentTitle((CharSequence)channelName)
					.setSmallIcon(R.drawable.logo)
					.setLargeIcon(bitmap)
					.setContentText(scheduleName)
					.setTicker(scheduleName)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pendingIntent);

			// A fixed id of 1 makes each new reminder replace the one before it instead of
			// stacking.
			notificationManager.notify(1, builder.build());
			bitmap.recycle();

		} else if (intent.getAction().equals("com.dorvalia.alarm.reboot")){
			Log.d("EpgRemindReceiver", "onReceive: ");
		}
	}
}
