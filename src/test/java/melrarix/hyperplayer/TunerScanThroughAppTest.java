package melrarix.hyperplayer;

import static melrarix.hyperplayer.PlayerTestSupport.freshInstall;
import static melrarix.hyperplayer.PlayerTestSupport.noTuner;
import static melrarix.hyperplayer.PlayerTestSupport.playing;
import static melrarix.hyperplayer.PlayerTestSupport.runUntil;
import static melrarix.hyperplayer.PlayerTestSupport.startPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.dorvalia.mytv.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.usb.It9300Tuner;
import standin.usb.LmeTuner;
import standin.usb.OmegaTuner;
import standin.usb.ShadowTunerConnection;
import standin.usb.ShadowTunerRequest;
import standin.usb.UsbTuner;

/**
 * Each driver family through the main screen's manual scan (long press on the scan button, one frequency of the chosen
 * country): the services stubs/air/air.txt puts there are found, the first is tuned and its signal level shows, and
 * pulling the stick out gives the no-device state (the toast, then the player closes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTunerConnection.class, ShadowTunerRequest.class })
public class TunerScanThroughAppTest {
	// Indices into CountryData.countries, saved through CountryIndex.saveIndex before the player
	// starts.
	private static final int PHILIPPINES = 0, MYANMAR = 3, UNITED_STATES = 5;
	private Application app;
	private ActivityController<MediaPlayerActivity> controller;

	@Before
	public void setUp() {
		app = freshInstall();
		// isExit is static and is set by the no-device path; it is cleared before and after each
		// test so one test's exit is not seen by the next.
		MediaPlayerActivity.isExit = false;
	}

	@After
	public void tearDown() {
		// A test that failed before startPlayer leaves controller null. tearDown then also closes
		// the native player, unplugs the sticks and resets the country and the static activity.
		if (controller != null)
			controller.pause().stop().destroy();
		CountryIndex.selectedIndex = -1;
		PlayerNative.closePlayer();
		noTuner();
		MediaPlayerActivity.isExit = false;
		MediaPlayerActivity.This = null;
	}

	private void scanTuneDetach(UsbTuner tuner, int country, int freq, int level, String names) throws Exception {
		tuner.attach(true);
		CountryIndex.saveIndex(app, country);
		controller = startPlayer();
		MediaPlayerActivity player = controller.get();
		player.findViewById(R.id.button_search_channel).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
		// Frequencies are compared at even indices from 2. A match at index i selects spinner item
		// i/2-1: index 2 gives item 0, index 6 gives item 2. With no match, the spinner keeps its
		// default item.
		int[] table = CountryData.countries[country].frequencies;
		for (int i = 2; i < table.length; i += 2)
			if (table[i] == freq)
				spinner.setSelection(i / 2 - 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the whole chain: channels found, one chosen, progress dialog closed, and
		// playback running.
		runUntil(() -> !MediaPlayerActivity.m_channels.isEmpty() && MediaPlayerActivity.m_current_channel >= 0
				&& MediaPlayerActivity.mProgressDialog == null && playing());

		List<String> found = new ArrayList<>();
		for (HYPERDVB_ChannelInfo c : MediaPlayerActivity.m_channels) {
			assertEquals(freq, c.freq);
			found.add(c.channel_name);
		}
		// List.toString gives "[A, B]", so both the names and their order must match.
		assertEquals(names, found.toString());
		// The level picks a drawable by name, for example 4 gives ic_signal_4. The runUntil below
		// waits until the signal button shows it.
		int icon = app.getResources().getIdentifier("ic_signal_" + level, "drawable", app.getPackageName());
		ImageButton signal = (ImageButton) player.findViewById(R.id.signal);
		runUntil(() -> shadowOf(signal.getDrawable()).getCreatedFromResId() == icon);

		tuner.detach();
		// Runs the main looper's pending work so the detach broadcast is handled and the toast is
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.removed_device), ShadowToast.getTextOfLatestToast());
		// The player closes one second after the toast, so the clock is moved on 1000 ms before
		// isExit and finishing are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(MediaPlayerActivity.isExit);
		assertTrue(player.isFinishing());
	}

	@Test
	public void omega() throws Exception {
		scanTuneDetach(new OmegaTuner(), MYANMAR, 474000, 4, "[Air One HD, Air Two]");
	}

	@Test
	public void it9300Mn88553() throws Exception {
		scanTuneDetach(new It9300Tuner(It9300Tuner.FrontEnd.MN88553), PHILIPPINES, 479143, 5, "[GMA Air One, GMA Air One 1SEG]");
	}

	@Test
	public void it9300Atbm78xx() throws Exception {
		scanTuneDetach(new It9300Tuner(It9300Tuner.FrontEnd.ATBM78XX), MYANMAR, 562000, 5, "[Air Cinema, Air Radio T2]");
	}

	@Test
	public void it9300Ew100() throws Exception {
		scanTuneDetach(new It9300Tuner(It9300Tuner.FrontEnd.EW100), PHILIPPINES, 491143, 3,
				"[Forever One, Pay Movies, Radio Air FM]");
	}

	@Test
	public void it9300Mn88436() throws Exception {
		scanTuneDetach(new It9300Tuner(It9300Tuner.FrontEnd.MN88436), UNITED_STATES, 509000, 4, "[Metro HD, Metro Weather]");
	}

	@Test
	public void lme() throws Exception {
		scanTuneDetach(new LmeTuner(), PHILIPPINES, 479143, 5, "[GMA Air One, GMA Air One 1SEG]");
	}
}
