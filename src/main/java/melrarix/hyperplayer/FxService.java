package melrarix.hyperplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the video plays in the floating window (started by MediaPlayerActivity when it
 * moves the video into the overlay, stopped when the video comes back), so the process keeps
 * running with no activity in front.
 */
public class FxService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
