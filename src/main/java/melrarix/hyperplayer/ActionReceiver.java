/*
 * Reacts to broadcasts about connectivity changes and phone calls. When a usable network appears,
 * it retries a log upload in the background. On an outgoing call, or while the phone rings or is
 * off the hook, it mutes the music stream. When the call state goes back to idle, it unmutes the
 * music stream and logs the volume it read.
 */
package melrarix.hyperplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d("ActionReceiver", intent.getAction());

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            // Only a network that is present and reports available triggers the upload. A null
            // active network means there is no connection, so nothing is done.
            if (activeNetwork != null && activeNetwork.isAvailable()) {

                Log.i("ActionReceiver",
                        "EXTRA_NETWORK_INFO vailable:" + activeNetwork.isAvailable() + " connect:" + activeNetwork.isConnected());

                // The retries run on their own thread because onReceive runs on the main thread
                // and must not sleep for seconds.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;

                        // Backoff grows linearly: sleep 1 s, try, then 2 s, try, and so on up to 5
                        // tries, about 15 s in total. The loop stops early the first time
                        // uploadLogs returns true.
                        do {
                            i++;
                            try {
                                Thread.sleep(i*1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (DeviceUtil.uploadLogs(context)) {
                                break;
                            }
                        } while (i < 5);

                    }
                }).start();
            }
        } else {
            String action = intent.getAction();
            String message;
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (volume != 0) {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    // The volume is read again after muting, so the log shows the value after the
                    // mute.
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }

                message = "ACTION_NEW_OUTGOING_CALL volume:" + volume;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Any call state not listed returns before logging, because message would still be
                // unassigned.
                switch (telephonyManager.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // A reading of 0 is taken as the muted state, so only then is the stream
                        // unmuted.
                        if (volume == 0) {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        }

                        message = "CALL_STATE_IDLE volume:" + volume;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (volume != 0) {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        }

                        message = "CALL_STATE_OFFHOOK volume:" + volume;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (volume != 0) {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        }

                        message = "CALL_STATE_RINGING volume:" + volume;
                        break;
                    default:
                        return;
                }
            }

            Log.d("ActionReceiver", message);
        }

    }
}
