package com.dorvalia.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import melrarix.hyperplayer.MyApplication;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the channel-list and EPG tests: the saved channel file, a host for the fragments. */
public final class ChannelTestSupport {
    public static final int CONTAINER_ID = 0x7f0affff;

    private ChannelTestSupport() {
    }

    /**
     * Writes the channel file as a scan saves it (DvbPlayerManager.saveChannelToFile's layout): every channel on
     * frequency 474000 kHz, free to air, numbered 1, 2, ... in the order given.
     */
    public static void saveChannelFile(String... names) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(MyApplication.getInstance().getConfigPath()));
        out.writeInt(0);
        out.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeInt(0);            // sortKey
            out.writeInt(474000);       // serviceId (frequency)
            out.writeInt(1);            // type
            out.writeUTF("Test Mux");   // group
            out.writeUTF(names[i]);
            out.writeInt(i + 1);        // number
            out.writeInt(0);            // channelId: 0 = free to air
            out.writeInt(0);            // region
            out.writeInt(0);            // hdLevel
            out.writeInt(i);            // order
            out.writeInt(474000);       // frequency
            out.writeInt(1);
            out.writeInt(474000);
        }
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.close();
    }

    /** Starts a plain activity showing the fragment, as the main screen's pager would. */
    public static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        activity.setTheme(com.dorvalia.mytv.R.style.AppTheme);
        controller.create();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER_ID);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commitNow();
        controller.start().resume().visible();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the EPG loads on its own thread). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
