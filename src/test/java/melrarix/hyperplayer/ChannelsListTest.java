/*
 * Fills the static MediaPlayerActivity.m_channels with three channels, saves an encryption record
 * and one favourite, then opens ChannelsActivity and checks its two list tabs. The all-channels
 * list leaves out the channel flagged encrypted 1. It keeps the one flagged -1, whose dvd_mode
 * comes out "1" from the saved record. Channel ids are the frequency divided by 1000, an
 * underscore and the channel id, so 485143 and 3 give "485_3". Opening the activity sets
 * isChannelListOpenSate, and destroying it clears it.
 */
package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvalia.mytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The channel list the main screen opens: all channels (encrypted ones hidden) and the favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsListTest {
	/**
	 * The encrypted flag is 0 for clear, 1 for encrypted, or -1 for the unknown state the comment
	 * below describes.
	 */
	private static HYPERDVB_ChannelInfo channel(int freq, int id, String name, int encrypted) {
		HYPERDVB_ChannelInfo info = new HYPERDVB_ChannelInfo();
		info.freq = freq;
		info.channel_id = id;
		info.channel_name = name;
		info.provider_name = "Provider";
		info.encrypted = encrypted;
		return info;
	}

	/**
	 * The ListView wraps its adapter in a HeaderViewListAdapter, so the channel rows are read from
	 * the wrapped one.
	 */
	private static ListAdapter rows(ChannelsActivity activity, int id) {
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void listsClearChannelsMarksFavouritesAndClosesOnBack() {
		Context context = RuntimeEnvironment.getApplication();
		MediaPlayerActivity.m_channels.clear();
		MediaPlayerActivity.m_channels.add(channel(473143, 1, "News", 0));
		MediaPlayerActivity.m_channels.add(channel(479143, 2, "Movies", 1));
		MediaPlayerActivity.m_channels.add(channel(485143, 3, "Sport", -1));
		// The scan saw "Sport" encrypted earlier; the tuner now reports its state as unknown.
		new EncryptionChecker(context).saveEncryption("Sport", 1);
		ChannelBean favourite = new ChannelBean();
		favourite.setChannelId("473_1");
		favourite.setChannelName("News");
		favourite.setIsFavorites("1");
		DbHelper.getInstance(context).save(favourite);

		ActivityController<ChannelsActivity> controller = Robolectric.buildActivity(ChannelsActivity.class).setup();
		ChannelsActivity activity = controller.get();
		assertTrue(MediaPlayerActivity.isChannelListOpenSate);

		ListAdapter all = rows(activity, R.id.mListView);
		// "Movies" is left out as encrypted, leaving News and Sport.
		assertEquals(2, all.getCount());
		ChannelBean news = (ChannelBean) all.getItem(0);
		// News matches the saved favourite by its id "473_1".
		assertEquals("1", news.getIsFavorites());
		ChannelBean sport = (ChannelBean) all.getItem(1);
		assertEquals("485_3", sport.getChannelId());
		assertEquals("1", sport.getDvd_mode());
		// the star of the row after the hidden channel marks that row's own channel
		all.getView(1, null, (ListView) activity.findViewById(R.id.mListView)).findViewById(R.id.isFavorites).performClick();
		// The star at row 1 marked Sport, not the hidden Movies, even though Sport sits at index 2
		// of m_channels.
		assertEquals("1", sport.getIsFavorites());

		activity.findViewById(R.id.bt_favorites).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mListView2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mListView).getVisibility());
		ListAdapter favourites = rows(activity, R.id.mListView2);
		// News comes from the stored favourite and Sport from the star tapped above.
		assertEquals(2, favourites.getCount());
		assertEquals(0, ((ChannelBean) favourites.getItem(0)).getId());
		// These ids match the channels' places in m_channels (News 0, Sport 2), not their row
		// positions.
		assertEquals(2, ((ChannelBean) favourites.getItem(1)).getId());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(MediaPlayerActivity.isChannelListOpenSate);
		// m_channels is static and outlives this test, so it is emptied for the tests that follow.
		MediaPlayerActivity.m_channels.clear();
	}
}
