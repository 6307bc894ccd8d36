/*
 * Hosts CarouselFragment, the bottom-navigation tab host, and checks tab switching and the unread
 * dot on the Me tab. An unread message is saved before hosting, the test subscribes to
 * PageSelectedEvent on the default EventBus to record page changes, then drives the tabs and
 * checks the badge after the messages are marked read while the tabs are stopped.
 */
package com.dorvalia.main;

import static com.dorvalia.channel.ChannelTestSupport.host;
import static com.dorvalia.channel.ChannelTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Update;
import com.dorvalia.channel.ChannelFragment;
import com.dorvalia.comment.model.Message;
import com.dorvalia.mytv.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import q.rorbin.badgeview.QBadgeView;
import stubs.server.StubServers;

/** Job 1: the bottom-navigation tab host with the unread dot on "Me". */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @Rule
    public StubServers.Rule servers = new StubServers.Rule();

    private ActivityController<FragmentActivity> controller;
    private final List<Integer> pages = new ArrayList<>();

    /**
     * Records each selected page index in order, so the list shows exactly which switches posted
     * an event.
     */
    @Subscribe
    public void onPage(PageSelectedEvent event) {
        pages.add(event.getPosition());
    }

    @After
    public void tearDown() {
        // The default EventBus is shared by the whole test process, so the test must unregister
        // before the next test runs.
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    private static QBadgeView badge(View meItem) {
        ViewGroup item = (ViewGroup) meItem;
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof QBadgeView) return (QBadgeView) item.getChildAt(i);
        }
        throw new AssertionError("no badge on the Me tab");
    }

    @Test
    public void tabsSwitchPagesAndMeShowsUnreadDot() {
        Message message = new Message();
        message.msgId = "m1";
        message.title = "Welcome";
        message.content = "Scan for channels";
        // Type -1 is the message type the later update marks as read.
        message.type = -1;
        message.receiveTime = new Date();
        message.save();
        // Registering before hosting shows that hosting posts no page event, since the list later
        // holds only the switch to Me.
        EventBus.getDefault().register(this);

        CarouselFragment tabs = new CarouselFragment();
        controller = host(tabs);
        BottomNavigationView navigation = (BottomNavigationView) tabs.getView().findViewById(R.id.navigation);
        View me = navigation.findViewById(R.id.navigation_me);
        assertEquals(View.VISIBLE, badge(me).getVisibility());
        // A badge number of -1 is what QBadgeView draws as a plain dot with no count.
        assertEquals(-1, badge(me).getBadgeNumber());
        assertTrue(tabs.getChildFragmentManager().getFragments().get(0) instanceof ChannelFragment);

        navigation.setSelectedItemId(R.id.navigation_me);
        idle();
        // The Me tab is index 2, and selecting it posts exactly one page event.
        assertEquals(2, tabs.getCurrentTabIndex());
        assertEquals("[2]", pages.toString());

        // the messages screen marks everything read while the tabs are stopped; back on the tabs the dot is gone
        controller.pause().stop();
        // Marking the messages read while the tabs are stopped means only the resume can notice
        // the change and hide the dot.
        new Update(Message.class).set("status=1").where("type = -1").execute();
        controller.start().resume();
        idle();
        assertEquals(View.GONE, badge(me).getVisibility());

        // Restoring the selection goes back to tab 0 and posts a second event, giving the list [2,
        // 0].
        tabs.restoreTabSelected();
        idle();
        assertEquals(0, tabs.getCurrentTabIndex());
        assertEquals("[2, 0]", pages.toString());
    }
}
