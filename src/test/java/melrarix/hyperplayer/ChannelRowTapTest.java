package melrarix.hyperplayer;

import static melrarix.hyperplayer.PlayerTestSupport.attachTuner;
import static melrarix.hyperplayer.PlayerTestSupport.freshInstall;
import static melrarix.hyperplayer.PlayerTestSupport.noTuner;
import static melrarix.hyperplayer.PlayerTestSupport.playing;
import static melrarix.hyperplayer.PlayerTestSupport.runUntil;
import static melrarix.hyperplayer.PlayerTestSupport.saveChannel;
import static melrarix.hyperplayer.PlayerTestSupport.startPlayer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

import standin.usb.Air;
import standin.usb.ShadowTunerConnection;
import standin.usb.ShadowTunerRequest;

/** A tap on a row of the channel list (ChannelFragment on the player's first page) tunes that channel and plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTunerConnection.class, ShadowTunerRequest.class })
public class ChannelRowTapTest {
	// the player's servers, up before its first HTTPS set-up so the run's trust store is in place for later tests
	@Rule
	public StubServers.Rule servers = new StubServers.Rule();
	private ActivityController<MediaPlayerActivity> controller;

	@After
	public void tearDown() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		PlayerNative.closePlayer();
		noTuner();
		Air.set(null);
	}

	/** The list's row showing the named channel, after laying the list out. */
	private static View row(RecyclerView list, String name) {
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.channel)).getText().toString()))
				return row;
		}
		return null;
	}

	@Test
	public void tappingAChannelRowTunesItAndThePlayerShowsItPlaying() throws Exception {
		saveChannel(freshInstall(), 0, 0, 0);
		attachTuner();
		controller = startPlayer();
		MediaPlayerActivity player = controller.get();
		TextView name = (TextView) player.findViewById(R.id.channel_name);
		ImageButton signal = (ImageButton) player.findViewById(R.id.signal);
		runUntil(() -> playing() && MediaPlayerActivity.mProgressDialog == null
				&& "GMA Air One".equals(name.getText().toString())
				&& shadowOf(signal.getDrawable()).getCreatedFromResId() == R.drawable.ic_signal_5);

		// the channel list of the first page shows both saved channels
		RecyclerView list = (RecyclerView) player.findViewById(R.id.channel_recycler_view);
		runUntil(() -> list.getAdapter().getItemCount() == 2);
		// GMA Air One watched for 17 s before the switch (the player times it by the wall clock)
		MediaPlayerActivity.currentMi -= 17000;
		View forever = row(list, "Forever One");
		forever.findViewById(R.id.text_channel_info).performClick();

		// Forever One (service 1300 on 491143 kHz, 3 bars) plays
		runUntil(() -> "Forever One".equals(name.getText().toString()) && playing()
				&& MediaPlayerActivity.mProgressDialog == null
				&& shadowOf(signal.getDrawable()).getCreatedFromResId() == R.drawable.ic_signal_3);
		assertEquals(1, MediaPlayerActivity.m_current_channel);
		assertEquals("491_1300", MediaPlayerActivity.getCurrentChannelId());
		// the play log gives the time to the channel that was watched
		List<LogInfo> log = DbHelper.getInstance(player).findAll(LogInfo.class);
		assertEquals("479_1200", log.get(0).getLive());
		assertEquals(View.GONE, player.findViewById(R.id.surface_tips).getVisibility());
		assertEquals(R.drawable.btn_play_pause, shadowOf(((ImageButton) player.findViewById(R.id.button3)).getDrawable())
				.getCreatedFromResId());
	}
}
