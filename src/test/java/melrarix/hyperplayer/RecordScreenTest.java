/*
 * Takes one channel from a fresh install through a whole recording under Robolectric with the USB
 * tuner classes shadowed. The player records for about three seconds, then RecordActivity must
 * list the file as its single row with length and size, replay it through the player's new-intent
 * path, and delete it. Both activity controllers are kept in fields so tearDown can destroy
 * whichever ones were built, even when an assertion failed partway.
 */
package melrarix.hyperplayer;

import static melrarix.hyperplayer.PlayerTestSupport.attachTuner;
import static melrarix.hyperplayer.PlayerTestSupport.freshInstall;
import static melrarix.hyperplayer.PlayerTestSupport.noTuner;
import static melrarix.hyperplayer.PlayerTestSupport.playing;
import static melrarix.hyperplayer.PlayerTestSupport.runFor;
import static melrarix.hyperplayer.PlayerTestSupport.runUntil;
import static melrarix.hyperplayer.PlayerTestSupport.saveChannel;
import static melrarix.hyperplayer.PlayerTestSupport.startPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvalia.me.record.RecordActivity;
import com.dorvalia.mytv.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.usb.ShadowTunerConnection;
import standin.usb.ShadowTunerRequest;

/** A recording made in the player is listed in the "Me" recordings screen with length and size, plays, and is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTunerConnection.class, ShadowTunerRequest.class })
public class RecordScreenTest {
	private ActivityController<MediaPlayerActivity> controller;
	private ActivityController<RecordActivity> records;

	@After
	public void tearDown() {
		if (records != null)
			records.pause().stop().destroy();
		if (controller != null)
			controller.pause().stop().destroy();
		// Closing goes through a static call rather than an activity, so it runs here even if the
		// test failed early; noTuner then resets the tuner support state for the next test.
		PlayerNative.closePlayer();
		noTuner();
	}

	// The cast assumes the id names a TextView inside the given row.
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordingIsListedPlaysAndIsDeletedFromDisk() throws Exception {
		saveChannel(freshInstall(), 0, 0, 0);
		attachTuner();
		controller = startPlayer();
		MediaPlayerActivity player = controller.get();
		// Recording starts only once playback runs and the player's static progress dialog field
		// has been cleared.
		runUntil(() -> playing() && MediaPlayerActivity.mProgressDialog == null);
		player.findViewById(R.id.bn_record).performClick();
		// Read right after the first click, when this static field holds the path of the recording
		// just started.
		String path = MediaPlayerActivity.record_filename;
		runFor(3000);
		player.findViewById(R.id.bn_record).performClick();
		// The second click stops recording; waiting for the native status to report 0 means the
		// file is finished before it is measured.
		runUntil(() -> PlayerNative.getPlayerStatus().recording == 0);
		File file = new File(path);
		// The time comes back in milliseconds and integer division drops the remainder, so 3400 ms
		// gives 3.
		long seconds = MediaPlayerActivity.recorded_get_time(path) / 1000;
		assertTrue(seconds >= 3);

		controller.pause().stop();
		records = Robolectric.buildActivity(RecordActivity.class).setup();
		RecordActivity screen = records.get();
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
		// A RecyclerView has no child views until it is measured and laid out, so getChildAt(0)
		// below depends on this 320 by 470 pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		assertEquals(1, list.getAdapter().getItemCount());
		View row = list.getChildAt(0);
		assertEquals(file.getName(), text(row, R.id.txt_title));
		// Minutes are fixed at 0, which holds only while the recording stays under a minute; 3 s
		// gives "Length:0m3s".
		assertEquals("Length:0m" + seconds + "s", text(row, R.id.txt_length));
		assertEquals("Size:" + FileSizeUtil.getFileSize(path, 3) + "MB", text(row, R.id.txt_size));
		// More than 100 blocks of 188 bytes, the transport-stream packet size, must have been
		// written.
		assertTrue(file.length() > 100 * 188);

		// a tap plays it in the player (singleTask: new intent, action "file")
		row.performClick();
		// Robolectric records the started intent without launching anything, so the test hands it
		// to the player itself.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals("file", intent.getStringExtra("action"));
		records.pause();
		controller.newIntent(intent).restart().resume();
		assertEquals(1, MediaPlayerActivity.isTvState);
		runUntil(() -> playing() && PlayerNative.getPlayerStatus().duration >= 3000);
		controller.pause().stop();

		// delete: the row goes and the file leaves the disk
		records.restart().resume();
		row.findViewById(R.id.button_delete).performClick();
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_file_tip).getVisibility());
		runUntil(() -> !file.exists());
	}
}
