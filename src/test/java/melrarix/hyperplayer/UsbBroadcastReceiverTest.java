/*
 * Attaches and then detaches an LME stick with only a built (never created) player registered in
 * MediaPlayerActivity.This. It checks that the removed-device toast appears at once and that the
 * player finishes one second later.
 */
package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvalia.mytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.usb.LmeTuner;
import standin.usb.UsbTuner;

/** Pulling out a tuner: the toast, and the player closes a second later. */
@RunWith(RobolectricTestRunner.class)
public class UsbBroadcastReceiverTest {
	@Test
	public void tunerDetachedClosesPlayer() {
		// No stick may be left attached when the test starts; attaching must not produce a toast.
		UsbTuner.reset();
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class).get();
		MediaPlayerActivity.This = player;
		MediaPlayerActivity.isExit = false;
		try {
			UsbTuner tuner = new LmeTuner().attach(true);
			assertNull(ShadowToast.getLatestToast());
			tuner.detach();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.removed_device),
					ShadowToast.getTextOfLatestToast());
			// Just after the toast the player is still open; it closes only once the one-second
			// delay has passed.
			assertFalse(player.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertTrue(MediaPlayerActivity.isExit);
			assertTrue(player.isFinishing());
		} finally {
			// Cleared even when an assertion fails, so later tests do not see this activity.
			MediaPlayerActivity.This = null;
		}
	}
}
