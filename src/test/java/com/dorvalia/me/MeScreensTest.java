package com.dorvalia.me;

import static com.dorvalia.me.MeTestSupport.idleUntil;
import static com.dorvalia.me.MeTestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvalia.comment.model.Message;
import com.dorvalia.me.message.MessageActivity;
import com.dorvalia.me.message.SystemMessageFragment;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.StubServers;
import stubs.server.TvServer;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
    @Rule
    public StubServers.Rule servers = new StubServers.Rule();

    @Before
    public void freshProcess() throws Exception {
        // Prefs and database stay, so state saved by an earlier test can still show, but no cached
        // user or API client carries over.
        MeTestSupport.restartApp();
    }

    @Test
    public void feedbackArrivesAtTheTvService() throws Exception {
        // With no signed-in user, submitting is refused and only the sign-in toast appears.
        FeedbackActivity guest = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        guest.findViewById(R.id.btn_issue_1).performClick();
        guest.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please sign in to send your feedbacks.", latestToast());

        // register also saves the user in UserCache, so the next FeedbackActivity sees a signed-in
        // user.
        MeTestSupport.register("viewer@example.com", "pw1234");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_issue_1).performClick();
        feedback.findViewById(R.id.btn_issue_3).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("freezes at night");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The send goes over the network, and the activity finishes itself once it succeeds, so
        // finishing marks the end of the round trip.
        idleUntil(feedback::isFinishing);

        assertEquals("Your feedback has been sent.", latestToast());
        List<TvServer.Feedback> received = StubServers.tv().feedback();
        assertEquals(1, received.size());
        // The issue labels are joined with commas and the typed text follows with no separator:
        // "No signal" + "," + "No sound" + "freezes at night".
        assertEquals("No signal,No soundfreezes at night", received.get(0).text);
    }

    /**
     * Builds a Message from the JSON with loadFromJson and stores it through saveIfAbsent, so the
     * inbox finds it in the database.
     */
    private static void store(String json) throws Exception {
        Message m = new Message();
        m.loadFromJson(new JSONObject(json));
        m.saveIfAbsent();
    }

    /**
     * Counts the adapter's items, not the rows laid out, so no layout pass is needed.
     */
    private static int rows(View page) {
        return ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    @Test
    public void messagesShowInTheirTabsAndTheDotClearsOnceRead() throws Exception {
        MeTestSupport.register("reader@example.com", "pw1234");
        // The type decides the tab: the type 1 message is the only row of the user page, and the
        // type -1 message is the only row of the system page.
        store("{\"id\":\"m1\",\"title\":\"Hi\",\"content\":\"For you\",\"type\":1,\"time\":1700000000000}");
        store("{\"id\":\"m2\",\"title\":\"Upgrade\",\"content\":\"For all\",\"type\":-1,\"time\":1700000001000}");
        MeFragment me = MeTestSupport.showMe();
        // Both stored messages are unread at this point, so the dot is shown.
        assertEquals(View.VISIBLE, me.messageCount.getVisibility());

        me.getView().findViewById(R.id.messgeId).performClick();
        // The tap only records the MessageActivity start; building the activity from that intent
        // keeps its extras.
        Intent toMessages = shadowOf(me.getActivity()).getNextStartedActivity();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, toMessages).setup().get();
        View userPage = messages.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView();
        assertEquals(1, rows(userPage));
        messages.findViewById(R.id.sysLayoutId).performClick();
        // Idling lets the tab switch's fragment transaction run before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View sysPage = null;
        // The system page is found by type because it is added only on the tab switch, not at a
        // fixed container id.
        for (android.support.v4.app.Fragment f : messages.getSupportFragmentManager().getFragments()) {
            if (f instanceof SystemMessageFragment) sysPage = f.getView();
        }
        assertEquals(1, rows(sysPage));
        assertEquals(View.GONE, userPage.getVisibility());

        // Marking as read happens only after main-looper time passes; three seconds of it leave no
        // unread message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, Message.countUnread());
        // The fragment is not resumed again by its host, so onResume is called by hand to refresh
        // the dot from the new zero count.
        me.onResume();
        assertEquals(View.GONE, me.messageCount.getVisibility());
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.switch_receive_push_message)).setChecked(true);
        ((Switch) settings.findViewById(R.id.switch_hide_encrypt_program)).setChecked(false);
        ((RadioButton) settings.findViewById(R.id.radio_vdec_hard)).setChecked(true);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmation's click handler run, so the hardware choice is saved before
        // the booster moves.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar booster = (SeekBar) settings.findViewById(R.id.volume_seekbar);
        booster.setProgress(2);
        // setProgress alone does not save the booster; the listener's onStopTrackingTouch is
        // called as a real drag would end.
        shadowOf(booster).getOnSeekBarChangeListener().onStopTrackingTouch(booster);

        // Singletons are dropped but prefs stay, so every value below must be read back from
        // prefs.
        MeTestSupport.restartApp();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switch_receive_push_message)).isChecked());
        assertTrue(!((Switch) again.findViewById(R.id.switch_hide_encrypt_program)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio_vdec_hard)).isChecked());
        assertTrue(DeviceUtil.getBoolPref(again, "VDEC_IS_HARDWARE", false));
        // Seek position 2 is stored as 10, and the label shows that stored value as "(10dB)".
        assertEquals(10, DeviceUtil.getIntPref(again, "VOLUME_BOOSTER", 0));
        assertEquals(2, ((SeekBar) again.findViewById(R.id.volume_seekbar)).getProgress());
        assertEquals("(10dB)", ((TextView) again.findViewById(R.id.volume_dB)).getText().toString());
    }

    private static SettingsActivity checkForUpdates() throws Exception {
        // Storage access lets the update flow read and write the APK folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The host lists no storage volume for initStoragePaths: this test's phone storage, as a device would name it.
        DeviceUtil.mytvPath = android.os.Environment.getExternalStorageDirectory() + "/" + settings.getString(R.string.app_folder) + "/";
        // Clears earlier dialogs, so the latest dialog seen afterwards belongs to this check.
        ShadowAlertDialog.reset();
        settings.findViewById(R.id.link_check_updates).performClick();
        return settings;
    }

    /** The "New update available" question, once the version check has answered. */
    private static AlertDialog offeredUpdate() throws Exception {
        // The progress dialog shown during the check is also an AlertDialog, so waiting ends only
        // when a dialog of another kind is the latest.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void offeredUpdateIsDownloadedAndThenInstalled() throws Exception {
        // The first check offers version 1.1, and yes starts DownloadService with the version and
        // a download URL.
        SettingsActivity settings = checkForUpdates();
        offeredUpdate().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The service starts only after the version answer arrives, hence the wait.
        idleUntil(() -> shadowOf(settings).peekNextStartedService() != null);
        Intent download = shadowOf(settings).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("1.1", download.getStringExtra("curVersionName"));
        String url = download.getStringExtra("downUrl");

        // What the download leaves behind: the APK under <mytvPath>Update/, which the next check reuses.
        File apk = new File(DeviceUtil.mytvPath + "Update/" + settings.getString(R.string.app_folder) + "_1.1.apk");
        apk.getParentFile().mkdirs();
        // The test plays the download service's part: it copies the served file to the APK path
        // the next check looks at.
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // With the APK already in place, the same question's yes now leads to installing rather
        // than downloading.
        SettingsActivity again = checkForUpdates();
        offeredUpdate().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent install = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI of the app's file provider, not a file path.
        assertEquals("com.dorvalia.mytv.fileProvider", install.getData().getAuthority());
        // After starting the installer the app kills its own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void noNewVersionIsSaid() throws Exception {
        StubServers.update().publish(1, "1.0", false);
        checkForUpdates();
        String noNew = RuntimeEnvironment.getApplication().getString(R.string.no_new_version);
        idleUntil(() -> noNew.equals(latestToast()));
        // No update question follows: the check's progress dialog stays the latest dialog and is
        // dismissed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
