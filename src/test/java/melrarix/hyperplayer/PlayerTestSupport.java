package melrarix.hyperplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import standin.usb.It9300Tuner;
import standin.usb.UsbTuner;

/** Shared steps of the player tests: a fresh install, the tuner stick, the saved channels, the running player. */
final class PlayerTestSupport {
    /** GMA Air One of the test air (stubs/air/air.txt): ISDB-T 479143 kHz, 6 MHz, service 1200. */
    static final int FREQ = 479143, BW = 6000, SERVICE = 1200;

    private PlayerTestSupport() {
    }

    /** The app as just installed, storage granted, no tuner yet (TestMyApplication has reset the other statics). */
    static Application freshInstall() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        phoneStorage(app);
        noTuner();
        return app;
    }

    /** The phone's own storage, where recordings, pictures and updates go (the start command's phone has it too). */
    static void phoneStorage(Application app) {
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("phone", Environment.getExternalStorageDirectory(),
                "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        // room on it for recordings (StatFs has none under Robolectric)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** As in a new process: no tuner opened, no demodulator kept by a receiver. */
    static void noTuner() {
        Native.close_device();
        UsbTuner.reset();
        Mn88553Receiver.m_demod = null;
        EndeavourReceiver.m_endeavour = null;
        Ew100Receiver.m_demod = null;
        Atbm78xReceiver.m_demod = null;
        Mn88436Receiver.m_demod = null;
        OmegaReceiver.m_demod = null;
    }

    /** Plugs in an IT9300 stick with an ISDB-T (MN88553) front-end, permission granted. */
    static void attachTuner() {
        new It9300Tuner(It9300Tuner.FrontEnd.MN88553).attach(true);
    }

    /**
     * The channel file as MediaPlayerActivity.save_channels writes it: GMA Air One (current) and Forever One of the
     * test air, then the three modes.
     */
    static void saveChannel(Application app, int displayMode, int audioMode, int subtitleMode) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(app.getFilesDir() + "/hyperplayer_config.bin"));
        out.writeInt(0);
        out.writeInt(2);
        writeChannel(out, FREQ, "Air Test Network", "GMA Air One", SERVICE, 1920, 1080);
        writeChannel(out, 491143, "Forever Group", "Forever One", 1300, 1280, 720);
        out.writeInt(displayMode);
        out.writeInt(audioMode);
        out.writeInt(subtitleMode);
        out.close();
    }

    private static void writeChannel(ObjectOutputStream out, int freq, String provider, String name, int id, int w, int h)
            throws Exception {
        out.writeInt(6);
        out.writeInt(freq);
        out.writeInt(BW);
        out.writeUTF(provider);
        out.writeUTF(name);
        out.writeInt(id);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(w);
        out.writeInt(h);
        out.writeInt(0);
        out.writeInt(0);
    }

    /** Starts the main screen and creates its video surface (Robolectric runs no SurfaceHolder callbacks). */
    static ActivityController<MediaPlayerActivity> startPlayer() {
        ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
        PlayerSurfaceView surface = (PlayerSurfaceView) EGLActivity.m_layout.getChildAt(0);
        surface.surfaceCreated(surface.getHolder());
        return controller;
    }

    /** Runs the main looper on (with its clock) until the condition holds; the player's threads run meanwhile. */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper on for about ms of real time. */
    static void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The trial test's install: the app was installed or last updated days ago. */
    static void installedDaysAgo(Application app, int days) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis() - days * 86400000L;
    }

    /** A private field of the player screen (its popups and windows are not in its view tree). */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A setting the player stand-in (libMain) was given. */
    static Object engine(String field) throws Exception {
        return engineField(field).get(null);
    }

    static void setEngine(String field, Object value) throws Exception {
        engineField(field).set(null, value);
    }

    private static Field engineField(String field) throws Exception {
        Field f = Class.forName("stubs.nativeplayer.LibMain").getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    static boolean playing() {
        return PlayerNative.getPlayerStatus().playing == 1;
    }
}
