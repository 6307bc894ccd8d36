package com.dorvalia.epg;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Daemon service the player starts and binds (action android.intent.action.DaemonService) so the
 * process that owns the EPG reminders stays alive; the reminders themselves are AlarmManager
 * alarms delivered to EpgRemindReceiver.
 */
public class EpgAlarmService extends Service {
    private static final String TAG = "EpgAlarmService";

    private final IBinder binder = new Binder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Restarted by the system after the process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: " + (intent == null ? null : intent.getAction()));
        return binder;
    }
}
