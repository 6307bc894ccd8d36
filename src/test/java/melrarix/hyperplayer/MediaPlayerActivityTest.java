/*
 * Drives the main player screen end to end under Robolectric, with the USB tuner shadows and, in
 * one test, the stub HTTP servers. Most tests go through startTuned, which plugs in the tuner and
 * writes a channel file before the activity starts, then polls with runUntil until the player
 * reports playing. Checks read static state on MediaPlayerActivity and EGLActivity, the native
 * player status, the database and the files written. Because so much state is static, every test
 * starts from freshInstall and tearDown destroys the activity and resets the air.
 */
package melrarix.hyperplayer;

import static melrarix.hyperplayer.PlayerTestSupport.attachTuner;
import static melrarix.hyperplayer.PlayerTestSupport.freshInstall;
import static melrarix.hyperplayer.PlayerTestSupport.playing;
import static melrarix.hyperplayer.PlayerTestSupport.runFor;
import static melrarix.hyperplayer.PlayerTestSupport.runUntil;
import static melrarix.hyperplayer.PlayerTestSupport.saveChannel;
import static melrarix.hyperplayer.PlayerTestSupport.startPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvalia.me.SettingsActivity;
import com.dorvalia.mytv.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.usb.Air;
import standin.usb.ShadowTunerConnection;
import standin.usb.ShadowTunerRequest;
import stubs.server.StubServers;

/**
 * The main screen (MediaPlayerActivity) on the tuner and player stand-ins, from its start: tune and play, scan, favourites,
 * display/audio/subtitle modes, snapshot, recording and its playback with pause/resume, the floating window, the trial.
 * The air is stubs/air/air.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTunerConnection.class, ShadowTunerRequest.class })
public class MediaPlayerActivityTest {
    // Set by setUp; read to resolve string resources and the started and stopped services.
    private Application app;
    // Stays null in tests that use their own controller or none, which is why tearDown checks it
    // before tearing down.
    private ActivityController<MediaPlayerActivity> controller;
    // Always controller.get(), refreshed each time a test starts the player.
    private MediaPlayerActivity player;

    // Each test gets storage permissions, a mounted phone volume with free space, no open tuner
    // and an install time of now, so the trial notice does not appear.
    @Before
    public void setUp() {
        app = freshInstall();
    }

    // Destroys the activity so its statics, threads and services do not carry into the next test,
    // then clears any air a test set with Air.set.
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Air.set(null);
    }

    // The tuner and the channel file must exist before startPlayer, because resume opens the
    // device and tunes the saved current channel. The modes written are display 0, audio 1,
    // subtitles 1; the restart test relies on audio 1 and subtitles on.
    private void startTuned() throws Exception {
        attachTuner();
        saveChannel(app, 0, 1, 1);
        controller = startPlayer();
        player = controller.get();
        // Waits until the native player is playing and the tuning progress dialog has been
        // dismissed.
        runUntil(() -> playing() && MediaPlayerActivity.mProgressDialog == null);
    }

    // Only valid for ids whose view is a TextView; any other view fails with a ClassCastException.
    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    // Channel names in list order, so a test can compare the whole sorted list in one assertion.
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (HYPERDVB_ChannelInfo c : MediaPlayerActivity.m_channels) {
            names.add(c.channel_name);
        }
        return names;
    }

    // Assumes the latest dialog is a support AlertDialog with a positive button. Idling the main
    // looper afterwards runs the work the click posted, such as starting the scan.
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The channel id has the form frequency in MHz, an underscore, then the service id: 479143 kHz
    // and service 1200 give "479_1200".
    @Test
    public void resumeOpensTheTunerAndPlaysTheSavedChannel() throws Exception {
        startTuned();
        ImageButton signal = (ImageButton) player.findViewById(R.id.signal);
        // signal level 5 of the air file, polled from the tuner
        runUntil(() -> shadowOf(signal.getDrawable()).getCreatedFromResId() == R.drawable.ic_signal_5);
        assertEquals("GMA Air One", text(R.id.channel_name));
        assertEquals("479_1200", MediaPlayerActivity.getCurrentChannelId());
        assertEquals(View.GONE, player.findViewById(R.id.surface_tips).getVisibility());
        assertEquals(View.VISIBLE, EGLActivity.m_surface.getVisibility());
    }

    // After the scan, index 2 of the sorted list is GMA Air One, which is why m_current_channel is
    // expected to be 2.
    @Test
    public void scanFindsWhatIsOnAirSortsSavesAndTunesTheDefaultChannel() throws Exception {
        startTuned();
        player.findViewById(R.id.button_search_channel).performClick();
        confirm();
        runUntil(() -> MediaPlayerActivity.m_channels.size() == 6 && MediaPlayerActivity.m_current_channel == 2
                && MediaPlayerActivity.mProgressDialog == null && playing());

        // "service3" is dropped; the Forever Group comes first, then names in order
        assertEquals("[Forever One, Far Away TV, GMA Air One, GMA Air One 1SEG, Pay Movies, Radio Air FM]", names().toString());
        // Index 4, Pay Movies, is the encrypted service; index 5, Radio Air FM, is the audio-only
        // one.
        assertEquals(1, MediaPlayerActivity.m_channels.get(4).encrypted);
        assertEquals(1, MediaPlayerActivity.m_channels.get(5).audio_only);
        // the default channel (R.string.default_channel, not its SEG variant) is tuned
        runUntil(() -> "GMA Air One".equals(text(R.id.channel_name)));

        // the list is saved: a new start loads it
        MediaPlayerActivity.m_channels.clear();
        // Reads back the file the scan saved, including the current index.
        MediaPlayerActivity.load_channels();
        assertEquals(6, MediaPlayerActivity.m_channels.size());
        assertEquals(2, MediaPlayerActivity.m_current_channel);

        // channel up/down pass over the encrypted channel (HIDE_ENCRYPT_PROGRAM is on by default)
        View next = player.findViewById(R.id.button_channel_next);
        // From index 2, next goes to 3. The following next skips the encrypted index 4 and lands
        // on 5, and prev from 5 skips 4 again and returns to 3.
        next.performClick();
        assertEquals(3, MediaPlayerActivity.m_current_channel);
        next.performClick();
        assertEquals(5, MediaPlayerActivity.m_current_channel);
        player.findViewById(R.id.button_channel_prev).performClick();
        assertEquals(3, MediaPlayerActivity.m_current_channel);

        // DvbPlayerManager hides the encrypted channel when it loads the list; the save of its next tune keeps it
        DvbPlayerManager manager = DvbPlayerManager.getInstance();
        // Every callback is empty; the test only needs the manager's load, tune and save, not its
        // events.
        manager.setOnPlayListener(new DvbPlayerManager.DvbListener() {
            public void onBeforeScan2(DvbPlayerManager m) { }
            public void onScan2(DvbPlayerManager m, android.os.Bundle b) { }
            public void onAfterScan2(DvbPlayerManager m) { }
            public void onBeforeTune2(DvbPlayerManager m) { }
            public void onTune2(DvbPlayerManager m) { }
            public void onAfterTune2(DvbPlayerManager m) { }
        });
        manager.loadChannelFromFile();
        manager.tune();
        // A named last channel shows that the tune has finished, so the file read next already
        // holds what that tune saved. A count of 6 shows the hidden encrypted channel was kept.
        runUntil(() -> manager.getLastChannel().name != null);
        MediaPlayerActivity.load_channels();
        assertEquals(6, MediaPlayerActivity.m_channels.size());
    }

    @Test
    public void scanWithNothingOnAirFindsNoChannelsAndTheListSaysNoSignal() throws Exception {
        // The empty air is set before the tuner attaches, so a scan finds no services on any
        // frequency.
        Air.set("");
        attachTuner();
        controller = startPlayer();
        player = controller.get();
        // button1 is a second way into the scan; it leads to the same confirmation dialog as the
        // search button.
        player.findViewById(R.id.button1).performClick();
        confirm();
        // the channel list (ChannelFragment in the tabs) reloads after the scan and shows its no-signal state
        runUntil(() -> player.findViewById(R.id.no_channels).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.nosignal), text(R.id.no_channels_txt));
        assertTrue(MediaPlayerActivity.m_channels.isEmpty());
        assertFalse(playing());
    }

    @Test
    public void scanWithoutTunerSaysTheDongleIsMissing() throws Exception {
        // No tuner is attached here; freshInstall has closed any device, so the scan must fail
        // with a toast.
        controller = startPlayer();
        player = controller.get();
        player.findViewById(R.id.button1).performClick();
        confirm();
        runUntil(() -> app.getString(R.string.dongle_invalid).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void displayAndAudioModesReachThePlayerAndSurviveARestart() throws Exception {
        startTuned();
        View zoom = player.findViewById(R.id.button5);
        // Two clicks from mode 0 give 2. Four give 1, as a cycle of three modes (0→1→2→0→1) would.
        zoom.performClick();
        zoom.performClick();
        assertEquals(2, MediaPlayerActivity.displayMode);
        assertEquals(2, PlayerTestSupport.engine("displayMode"));
        zoom.performClick();
        zoom.performClick();
        assertEquals(1, MediaPlayerActivity.displayMode);

        // After the destroy, the static and the engine settings are zeroed. The values read after
        // the restart can then only come from what the player stored, not from leftovers.
        controller.pause().stop().destroy();
        MediaPlayerActivity.displayMode = 0;
        PlayerTestSupport.setEngine("displayMode", 0);
        PlayerTestSupport.setEngine("audioMode", 0);
        PlayerTestSupport.setEngine("subtitles", false);
        controller = startPlayer();
        assertEquals(1, MediaPlayerActivity.displayMode);
        assertEquals(1, PlayerTestSupport.engine("displayMode"));
        // the audio and subtitle modes saved with the channels reach the player too
        assertEquals(1, PlayerTestSupport.engine("audioMode"));
        assertEquals(true, PlayerTestSupport.engine("subtitles"));
        // Me > Settings > audio track reaches the playing channel at once
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.radio_track_main_sub).performClick();
        assertEquals(2, PlayerTestSupport.engine("audioMode"));
    }

    @Test
    public void snapshotWritesAPictureOfTheChannel() throws Exception {
        startTuned();
        File dir = new File(DeviceUtil.mytvPath);
        // The directory outlives the test, so earlier pictures are counted first and only one new
        // file is expected.
        int before = dir.listFiles((d, n) -> n.endsWith(".jpg")).length;
        player.findViewById(R.id.button7).performClick();
        // jpgs[0] throws if no file name ends with the channel name. The first two bytes FF D8 are
        // the JPEG start-of-image marker.
        File[] jpgs = dir.listFiles((d, n) -> n.endsWith("_GMA Air One.jpg"));
        assertEquals(before + 1, dir.listFiles((d, n) -> n.endsWith(".jpg")).length);
        FileInputStream in = new FileInputStream(jpgs[0]);
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
    }

    @Test
    public void recordWritesTheStreamWithThumbnailAndLength() throws Exception {
        startTuned();
        View record = player.findViewById(R.id.bn_record);
        // Taken before the click, so the real duration covers the whole recording, including the
        // stop.
        long started = System.currentTimeMillis();
        record.performClick();
        String path = MediaPlayerActivity.record_filename;
        assertTrue(path, path.startsWith(DeviceUtil.mytvPath) && path.endsWith("_GMA Air One.mtv"));
        runUntil(() -> player.findViewById(R.id.recording).getVisibility() == View.VISIBLE);
        runFor(3000);
        long real = System.currentTimeMillis() - started;
        record.performClick();
        runUntil(() -> PlayerNative.getPlayerStatus().recording == 0);

        // 188 bytes is one MPEG transport-stream packet, so the file must hold more than 100
        // packets.
        assertTrue(new File(path).length() > 100 * 188);
        assertTrue(new File(MediaPlayerActivity.recorded_get_thumb(path)).length() > 0);
        // the length the player reads back from the stream's clock (Native.get_file_time)
        long ms = MediaPlayerActivity.recorded_get_time(path);
        // The length read from the stream clock must be within one second of the wall-clock time
        // measured around the recording.
        assertTrue("length " + ms + " of " + real + " ms recorded", Math.abs(ms - real) <= 1000);
        runUntil(() -> player.findViewById(R.id.recording).getVisibility() == View.GONE);
    }

    @Test
    public void recordingPlaysBackAndPausesAndResumes() throws Exception {
        startTuned();
        player.findViewById(R.id.bn_record).performClick();
        String path = MediaPlayerActivity.record_filename;
        runFor(3000);
        player.findViewById(R.id.bn_record).performClick();

        // RecordActivity's way in: action "file" (a singleTask activity is paused for onNewIntent)
        controller.pause().newIntent(new Intent().putExtra("action", "file").putExtra("file", path).putExtra("name", "rec"))
                .resume();
        // The file intent must switch the screen's state to 1 before playback starts.
        assertEquals(1, MediaPlayerActivity.isTvState);
        // About 3 s were recorded, so a duration of at least 2000 ms is expected.
        runUntil(() -> player.state != null && player.state.duration >= 2000 && playing());

        player.findViewById(R.id.button3).performClick();
        assertFalse(playing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PauseDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While paused, the position must not move over 500 ms of looper time.
        long at = PlayerNative.getPlayerStatus().position;
        runFor(500);
        assertEquals(at, PlayerNative.getPlayerStatus().position);

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_play).performClick();
        assertTrue(playing());
        runUntil(() -> PlayerNative.getPlayerStatus().position > at);

        // the seek bar (its maximum is the file's length) moves the player to where it is let go
        SeekBarVideo bar = (SeekBarVideo) player.findViewById(R.id.seekbar);
        runUntil(() -> bar.getMax() == PlayerNative.getPlayerStatus().duration);
        // With a bar maximum of, say, 3000 ms, the target is 1500. The position must then fall in
        // [1500, 2500) after the release.
        int target = bar.getMax() / 2;
        bar.setProgress(target);
        // setProgress alone does not seek; the player acts only when the touch is released.
        shadowOf((SeekBar) bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        long pos = PlayerNative.getPlayerStatus().position;
        assertTrue(pos + " for " + target, pos >= target && pos < target + 1000);
    }

    @Test
    public void floatWindowShowsTheVideoOverOtherAppsAndComesBack() throws Exception {
        startTuned();
        // With the overlay permission already granted, the float button goes straight to its
        // confirmation and no settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        ((View) PlayerTestSupport.field(player, "rightView")).findViewById(R.id.btn_float_window).performClick();
        confirm();
        assertTrue(EGLActivity.isFloatWindow);
        assertEquals(FxService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the overlay is sized from the stream's SPS (1920x1080) to the screen's short side (320 px here)
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) PlayerTestSupport.field(player, "mLayout");
        // Width 320 is the screen's short side. Height 320 × 1080 / 1920 = 180 keeps the stream's
        // 16:9 shape.
        assertEquals(320, window.width);
        assertEquals(180, window.height);
        // The float window resets the engine's display mode to 0.
        assertEquals(0, PlayerTestSupport.engine("displayMode"));

        // screen off and on again: the video plays again in the float window
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the screen off must stop the native player even in the float window.
        assertFalse(playing());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        runUntil(() -> playing() && MediaPlayerActivity.mProgressDialog == null);

        // back in the app: the video returns to the player and the service stops
        controller.pause().resume();
        assertFalse(EGLActivity.isFloatWindow);
        assertEquals(FxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(playing());
    }

    @Test
    public void favouriteIsStoredAndTunesFromTheFavouritesScreen() throws Exception {
        startTuned();
        ImageButton fav = (ImageButton) player.findViewById(R.id.button_toggle_fav);
        fav.performClick();
        // The toggle stores one row, keyed by the same id format as getCurrentChannelId.
        List<ChannelBean> rows = DbHelper.getInstance(app).findAll(ChannelBean.class);
        assertEquals(1, rows.size());
        assertEquals("479_1200", rows.get(0).getChannelId());
        assertEquals("GMA Air One", rows.get(0).getChannelName());
        assertEquals(R.drawable.ic_favorite_on, shadowOf(fav.getDrawable()).getCreatedFromResId());

        // the favourites screen (over the player, which stops) asks for Forever One by frequency and service id
        controller.pause().stop();
        // Frequency 491143 and service 1300 name Forever One, the second channel of the saved
        // file. Its id, 491143 / 1000 = 491, gives "491_1300", which has no favourite row, so the
        // icon turns off.
        controller.newIntent(new Intent().putExtra("action", "channel").putExtra("freq", 491143).putExtra("channel_id", 1300));
        controller.restart().resume();
        runUntil(() -> "Forever One".equals(text(R.id.channel_name)) && playing() && MediaPlayerActivity.mProgressDialog == null);
        assertEquals("491_1300", MediaPlayerActivity.getCurrentChannelId());
        assertEquals(R.drawable.ic_favorite_off, shadowOf(fav.getDrawable()).getCreatedFromResId());

        // toggled off again on GMA Air One: the row is deleted
        MediaPlayerActivity.m_current_channel = 0;
        player.onToggleFavoriteStatus();
        assertTrue(DbHelper.getInstance(app).findAll(ChannelBean.class).isEmpty());
    }

    @Test
    public void forcedReleaseFromTheUpdateServerAsksForStorageToDownload() throws Exception {
        // The servers are stopped in finally so a timeout does not leave them running for later
        // tests.
        StubServers.start();
        try {
            StubServers.update().publish(3, "1.2", true);
            // With write access denied, the player must ask for storage before downloading.
            // Request code 4 is the request the test waits for.
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            controller = startPlayer();
            player = controller.get();
            runUntil(() -> shadowOf(player).getLastRequestedPermission() != null
                    && shadowOf(player).getLastRequestedPermission().requestCode == 4);
        } finally {
            StubServers.stop();
        }
    }

    @Test
    public void overdueInstallShowsTheTrialNotice() {
        // An install 100 days old makes the screen hand over to the trial notice in onCreate.
        PlayerTestSupport.installedDaysAgo(app, 100);
        // Only created, not started or resumed, and kept in a local controller, so tearDown leaves
        // it alone and the test destroys it itself.
        ActivityController<MediaPlayerActivity> c = Robolectric.buildActivity(MediaPlayerActivity.class).create();
        List<String> started = new ArrayList<>();
        // Drains every started activity, so any start other than the notice makes the list differ.
        for (Intent i; (i = shadowOf(c.get()).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(i.getComponent()));
        }
        // the main screen only hands over to the notice
        assertEquals(Collections.singletonList(new ComponentName(app, OverdueActivity.class).toString()), started);
        // Finishing, with no EventBus registration and no permission request: creation stopped
        // right after the hand-over.
        assertTrue(c.get().isFinishing());
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
        assertNull(shadowOf(c.get()).getLastRequestedPermission());
        c.destroy();
    }
}
