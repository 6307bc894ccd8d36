/*
 * Plays the first of two saved channels through the shadowed tuner, marks the second as a
 * favourite from the player, then opens ChannelListActivity over the stopped player. Tapping the
 * favourite's row yields an intent to MediaPlayerActivity. The test delivers it to the existing
 * player through newIntent and waits until that channel plays. The row's delete button then
 * empties the list and the stored ChannelBean records. tearDown destroys the favourites screen
 * before the player and resets static tuner and country state for later tests.
 */
package melrarix.hyperplayer;

import static melrarix.hyperplayer.PlayerTestSupport.attachTuner;
import static melrarix.hyperplayer.PlayerTestSupport.freshInstall;
import static melrarix.hyperplayer.PlayerTestSupport.noTuner;
import static melrarix.hyperplayer.PlayerTestSupport.playing;
import static melrarix.hyperplayer.PlayerTestSupport.runUntil;
import static melrarix.hyperplayer.PlayerTestSupport.saveChannel;
import static melrarix.hyperplayer.PlayerTestSupport.startPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvalia.me.favorite.ChannelListActivity;
import com.dorvalia.mytv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.usb.ShadowTunerConnection;
import standin.usb.ShadowTunerRequest;

/** A favourite added in the player shows in the favourites screen, tunes from there, and its delete removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTunerConnection.class, ShadowTunerRequest.class })
public class FavouritesScreenTest {
	private Application app;
	private ActivityController<MediaPlayerActivity> controller;
	private ActivityController<ChannelListActivity> favourites;

	@Before
	public void setUp() {
		app = freshInstall();
	}

	@After
	public void tearDown() {
		if (favourites != null)
			favourites.pause().stop().destroy();
		if (controller != null)
			controller.pause().stop().destroy();
		// selectedIndex is static, so it is put back to -1 for the next test.
		CountryIndex.selectedIndex = -1;
		PlayerNative.closePlayer();
		noTuner();
	}

	// A RecyclerView creates child rows only after measure and layout, so it is laid out at
	// 320×470; the one favourite is its first child.
	private static View row(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		return list.getChildAt(0);
	}

	@Test
	public void favouriteShowsTunesAndIsDeletedInTheFavouritesScreen() throws Exception {
		attachTuner();
		// The saved channels include Forever One at index 1, the one made favourite below.
		saveChannel(app, 0, 0, 0);
		controller = startPlayer();
		MediaPlayerActivity player = controller.get();
		// Waits until the first channel plays and the tuning progress dialog is gone, before the
		// current channel is touched.
		runUntil(() -> playing() && MediaPlayerActivity.mProgressDialog == null);
		// Forever One made favourite from the player
		MediaPlayerActivity.m_current_channel = 1;
		player.onToggleFavoriteStatus();
		// onToggleFavoriteStatus acts on m_current_channel, so it was set to 1 only for the toggle
		// and goes back to 0, the channel still playing.
		MediaPlayerActivity.m_current_channel = 0;

		// the favourites screen covers the player, which stops
		controller.pause().stop();
		favourites = Robolectric.buildActivity(ChannelListActivity.class).setup();
		ChannelListActivity screen = favourites.get();
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
		// Only Forever One is a favourite, so there is one row and the empty-list tip is hidden.
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(View.GONE, screen.findViewById(R.id.no_channel_tip).getVisibility());
		View row = row(list);
		assertEquals("Forever One", ((TextView) row.findViewById(R.id.channel)).getText().toString());

		// a tap brings the player (singleTask) back with a new intent for that channel
		row.findViewById(R.id.text_channel_info).performClick();
		// The tap only records the start; Robolectric does not deliver it, so the test hands it to
		// the player itself.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		favourites.pause();
		// The existing player instance gets the intent through newIntent, then restarts and
		// resumes; the favourites screen is paused first, as it is when covered.
		controller.newIntent(intent).restart().resume();
		TextView name = (TextView) player.findViewById(R.id.channel_name);
		runUntil(() -> "Forever One".equals(name.getText().toString()) && playing()
				&& MediaPlayerActivity.mProgressDialog == null);
		// Forever One is service 1300 on 491143 kHz, giving 491 and 1300.
		assertEquals("491_1300", MediaPlayerActivity.getCurrentChannelId());

		// delete: the row goes, the tip shows and the stored favourite is removed
		row.findViewById(R.id.button_epg).performClick();
		// The delete's result reaches the list only after main-looper work runs, so the test
		// polls; a further idle lets the tip update.
		runUntil(() -> list.getAdapter().getItemCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_channel_tip).getVisibility());
		// The delete also removes the stored record, so no ChannelBean remains in the database.
		assertTrue(DbHelper.getInstance(app).findAll(ChannelBean.class).isEmpty());
	}
}
