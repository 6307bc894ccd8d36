/*
 * Saves two channels and four one-hour programmes for the channel key 474_1: one from yesterday,
 * one started ten minutes ago and two starting in two and three hours. Each test then opens the
 * guide through the EPG button of the tuned channel's row. The first test checks one tab per
 * distinct start day, then each row's colour and alarm icon. The second taps alarm icons, checks
 * the one alarm left scheduled and the stored isAlarmed flags, then moves Robolectric's clock
 * until the reminder turns into a notification. Both rely on starts to find which day page holds a
 * programme.
 */
package com.dorvalia.channel;

import static com.dorvalia.channel.ChannelTestSupport.host;
import static com.dorvalia.channel.ChannelTestSupport.idle;
import static com.dorvalia.channel.ChannelTestSupport.idleUntil;
import static com.dorvalia.channel.ChannelTestSupport.saveChannelFile;
import static com.dorvalia.channel.ChannelTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import melrarix.hyperplayer.CacheCleaner;
import melrarix.hyperplayer.MyApplication;
import melrarix.hyperplayer.ProgramBean;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 3-5: a channel's guide opened from its row, day pages with programme status, reminders. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEpgTest {
    private static final long MIN = 60000L, HOUR = 60 * MIN;

    private ActivityController<FragmentActivity> controller;
    private ChannelFragment channels;
    private EpgFragment guide;
    /**
     * Insertion order is the order the programmes were saved, which row() and the tab check use to
     * number the day pages.
     */
    private final Map<String, Long> starts = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        saveChannelFile("Alpha TV", "Beta News");
        // the guide of Alpha TV (key "474_1") as the EPG reader stores it: yesterday, now, in 2 h and in 3 h
        long now = System.currentTimeMillis() / 1000 * 1000;
        // now is rounded down to a whole second, e.g. 90123 ms gives 90000, so every start is a
        // whole number of seconds.
        program("Old News", now - 24 * HOUR);
        program("Live Show", now - 10 * MIN);
        program("Movie", now + 2 * HOUR);
        program("Late Show", now + 3 * HOUR);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Each programme lasts one hour and starts unalarmed, so Live Show, ten minutes in, is running
     * and Old News ended 23 hours ago.
     */
    private void program(String title, long start) {
        ProgramBean bean = new ProgramBean();
        bean.setChannelId("474_1");
        bean.setStartTime(start);
        bean.setDuration((int) HOUR);
        bean.setTitle(title);
        bean.setIsAlarmed(0);
        CacheCleaner.getInstance(MyApplication.getInstance()).save(bean);
        starts.put(title, start);
    }

    private static String day(long time) {
        // English "MMM d" is the form the tab titles are expected to have.
        return new SimpleDateFormat("MMM d", Locale.ENGLISH).format(new Date(time));
    }

    /** Live TV tab: the player reports Alpha TV tuned, its row's EPG button opens the guide. */
    private void openGuide() throws Exception {
        channels = ChannelFragment.newInstance();
        controller = host(channels);
        idleUntil(() -> channels.channelListView.getAdapter().getItemCount() == 2);
        // Marks 474_1 at position 0 as the tuned channel; its row's EPG button is expected to be
        // shown after this.
        EventBus.getDefault().post(new ChannelSelectedEvent("474_1", 0));
        idle();
        View epgButton = channels.channelListView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_epg);
        assertTrue(shown(epgButton));
        epgButton.performClick();
        // The guide is added as a child fragment in main_layout; this waits until it is there.
        idleUntil(() -> channels.getChildFragmentManager().findFragmentById(R.id.main_layout) != null);
        guide = (EpgFragment) channels.getChildFragmentManager().findFragmentById(R.id.main_layout);
        idle();
    }

    /** The row of a programme, on its day's page. */
    private View row(String title) {
        List<String> days = new ArrayList<>();
        for (long start : starts.values()) {
            if (!days.contains(day(start))) days.add(day(start));
        }
        // The page index is the day's place among the distinct start days in saved order, e.g. Old
        // News from yesterday is page 0 and Live Show today is page 1.
        int page = days.indexOf(day(starts.get(title)));
        guide.epgViewPager.setCurrentItem(page, false);
        idle();
        // The tag FragmentPagerAdapter gives its pages, "android:switcher:" plus the pager id and
        // the position.
        Fragment dayPage = guide.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.epg_view_pager + ":" + page);
        RecyclerView list = (RecyclerView) dayPage.getView().findViewById(R.id.program_list);
        // Only laid-out children are searched; a title not found ends the test with an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) return item;
        }
        throw new AssertionError("no row " + title);
    }

    private static int background(View item) {
        // The cast expects every row background to be a plain colour.
        return ((ColorDrawable) item.getBackground()).getColor();
    }

    @Test
    public void guideShowsOneTabPerDayWithProgrammeStatus() throws Exception {
        openGuide();
        assertTrue(shown(guide.epgListContainer));
        assertFalse(shown(guide.noDataTip));

        List<String> days = new ArrayList<>();
        for (long start : starts.values()) {
            if (!days.contains(day(start))) days.add(day(start));
        }
        // Old News starts 24 hours before Live Show, so at least two days are expected.
        assertTrue(days.size() >= 2);
        assertEquals(days.size(), guide.tabDateList.getTabCount());
        for (int i = 0; i < days.size(); i++) {
            assertEquals(days.get(i), guide.tabDateList.getTabAt(i).getText().toString());
        }

        Context context = guide.getContext();
        int white = ContextCompat.getColor(context, R.color.white);
        int live = ContextCompat.getColor(context, R.color.selected_channel_background);
        // A finished programme is white with no alarm icon; the running one gets the
        // selected-channel colour and no icon; one still to come is white with an alarm icon.
        View over = row("Old News");
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(starts.get("Old News"))),
                ((TextView) over.findViewById(R.id.start_time)).getText().toString());
        assertEquals(white, background(over));
        assertFalse(shown(over.findViewById(R.id.is_alarm)));
        View now = row("Live Show");
        assertEquals(live, background(now));
        assertFalse(shown(now.findViewById(R.id.is_alarm)));
        View will = row("Movie");
        assertEquals(white, background(will));
        assertTrue(shown(will.findViewById(R.id.is_alarm)));

        // back pops the guide off the channel list
        assertTrue(channels.onBackPressed());
        idle();
        assertNull(channels.getChildFragmentManager().findFragmentById(R.id.main_layout));
    }

    @Test
    public void reminderFiresFiveMinutesBeforeStartAndCancelledOneDoesNot() throws Exception {
        // Lets Robolectric fire an alarm once its clock passes the trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        openGuide();
        Context app = MyApplication.getInstance();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        row("Late Show").findViewById(R.id.is_alarm).performClick();
        idle();
        row("Movie").findViewById(R.id.is_alarm).performClick();
        idle();
        // The second tap on the same icon cancels the Movie reminder, so only the Late Show alarm
        // is expected to remain.
        row("Movie").findViewById(R.id.is_alarm).performClick();   // second tap: cancel
        idle();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        long lateAlarm = starts.get("Late Show") - 5 * MIN;
        assertEquals(lateAlarm, scheduled.get(0).getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // Sorted by startTime the rows are Old News, Live Show, Movie and Late Show, so index 2 is
        // Movie and index 3 is Late Show.
        List<ProgramBean> rows = CacheCleaner.getInstance(app).query(ProgramBean.class, "channelId='474_1'", "startTime");
        assertEquals(0, rows.get(2).getIsAlarmed());
        assertEquals(1, rows.get(3).getIsAlarmed());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's clock passes the cancelled Movie reminder, then comes to just before the Late Show one
        clockTo(starts.get("Movie") - 5 * MIN + MIN);
        clockTo(lateAlarm - 1000);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        clockTo(lateAlarm);
        // Exactly one notification, under id 1: titled with the channel name, reading start time
        // then programme title, and its tap intent opens MediaPlayerActivity.
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification(1);
        assertNotNull(shown);
        assertEquals("Alpha TV", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(starts.get("Late Show"))) + " Late Show",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(melrarix.hyperplayer.MediaPlayerActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Moves Robolectric's clock (on which the alarm manager's RTC alarms fall due) and runs what is due. */
    private static void clockTo(long time) {
        // The step is the target minus the current elapsedRealtime, e.g. a clock at 10000 ms and a
        // target of 70000 ms advances 60000 ms; idle() then runs whatever fell due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(time - SystemClock.elapsedRealtime()));
        idle();
    }
}
