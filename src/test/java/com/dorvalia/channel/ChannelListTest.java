/*
 * Hosts ChannelFragment and checks its list against a saved channel file: two rows on resume, then
 * three after a new file and a ChannelListChangedEvent. With an empty file it checks the empty
 * view. Under the ONBOARD preference the no-signal text shows and tapping the icon posts a
 * ScanRequestEvent; without it the dongle text shows and the tap posts nothing. The test object
 * subscribes to EventBus to count those requests.
 */
package com.dorvalia.channel;

import static com.dorvalia.channel.ChannelTestSupport.host;
import static com.dorvalia.channel.ChannelTestSupport.idleUntil;
import static com.dorvalia.channel.ChannelTestSupport.saveChannelFile;
import static com.dorvalia.channel.ChannelTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import melrarix.hyperplayer.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 2: the channel list on the live-TV tab, its reload after a scan, and its empty states. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    private ActivityController<FragmentActivity> controller;
    private final List<Object> scanRequests = new ArrayList<>();

    /**
     * Uses the default posting thread mode, so the event is recorded inside performClick and the
     * count can be checked right after without idling.
     */
    @Subscribe
    public void onScanRequest(ScanRequestEvent event) {
        scanRequests.add(event);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault() is shared by all tests and only two tests register, hence the
        // check before unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads each row's channel text in adapter order through its view holder, so every row has
        // to be bound when this runs.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            names.add(((TextView) row.itemView.findViewById(R.id.channel)).getText().toString());
        }
        return names;
    }

    @Test
    public void listLoadsOnResumeAndReloadsAfterScan() throws Exception {
        saveChannelFile("Alpha TV", "Beta News");
        ChannelFragment fragment = ChannelFragment.newInstance();
        controller = host(fragment);
        final RecyclerView list = fragment.channelListView;

        // onResume -> ChannelPresenter.subscribe() -> repository -> channel file, delivered on the main thread
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[Alpha TV, Beta News]", rowNames(list).toString());
        assertTrue(shown(list));
        assertFalse(shown(fragment.noChannelView));
        assertFalse(shown(fragment.loadingSpinner));

        // a scan saved a new file and posts the event the player posts after scanning
        saveChannelFile("Alpha TV", "Beta News", "Gamma Sport");
        // The fragment is expected to reload on this event and pick up the third name from the new
        // file.
        EventBus.getDefault().post(new ChannelListChangedEvent());
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[Alpha TV, Beta News, Gamma Sport]", rowNames(list).toString());
    }

    @Test
    public void noSignalIconRequestsScan() throws Exception {
        // onboard tuner mode (no USB dongle needed) and a scan that found nothing
        MyApplication.getInstance().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD", true).commit();
        // No names: the file exists but holds no channel, which leads to the empty view.
        saveChannelFile();
        EventBus.getDefault().register(this);
        ChannelFragment fragment = ChannelFragment.newInstance();
        controller = host(fragment);

        idleUntil(() -> shown(fragment.noChannelView));
        assertFalse(shown(fragment.channelListView));
        assertEquals(fragment.getString(R.string.nosignal), fragment.noChannelsText.getText().toString());

        fragment.noChannelsIcon.performClick();
        assertEquals(1, scanRequests.size());
    }

    @Test
    public void withoutDongleIconAsksNothing() throws Exception {
        // No ONBOARD preference in this test, so the fragment is expected to report that no dongle
        // was found.
        saveChannelFile();
        EventBus.getDefault().register(this);
        ChannelFragment fragment = ChannelFragment.newInstance();
        controller = host(fragment);

        idleUntil(() -> shown(fragment.noChannelView));
        assertEquals(fragment.getString(R.string.dongle_not_found), fragment.noChannelsText.getText().toString());
        fragment.noChannelsIcon.performClick();
        assertEquals(0, scanRequests.size());
    }
}
