package stubs.media;

import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Stand-in for the platform video renderer on the host: start() "plays" the clip and, once its
 * length (raw/mytv runs 2 s) has passed on the main looper, reports completion to the app's
 * OnCompletionListener, as a real VideoView does at the end of playback.
 */
@Implements(VideoView.class)
public class ShadowIntroVideoView extends ShadowVideoView {
	public static final int CLIP_MILLIS = 2000;

	@Implementation
	@Override
	protected void start() {
		super.start();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getCurrentVideoState() == START && getOnCompletionListener() != null) {
					stopPlayback();
					getOnCompletionListener().onCompletion(null);
				}
			}
		}, CLIP_MILLIS);
	}
}
