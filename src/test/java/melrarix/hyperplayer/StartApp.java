package melrarix.hyperplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import standin.usb.OmegaTuner;
import stubs.server.StubServers;

/**
 * The README's start command (not part of the test run): starts the app in its host, Robolectric, as the launcher would
 * (MyApplication first, then WelcomeActivity with the launcher intent), runs the main looper on, follows each screen the app
 * opens and prints what is on screen: the activity and its visible texts.
 * The stand-in servers (stubs/server) run for it, and an Omega USB tuner stand-in receiving what stubs/air/air.txt puts on
 * air is plugged in. -Dstart.seconds=N sets how long the looper runs (default 20); -Dstart.later=true starts as an install
 * that has run before (the splash path); -Dstart.tuner=false starts with no tuner attached; -Dstart.tap=A,B taps the
 * buttons labelled (text, content description or id name) A, then B, as they show (default: "Start", the guide's last button).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        int seconds = Integer.getInteger("start.seconds", 20);
        List<String> taps = new ArrayList<>(java.util.Arrays.asList(System.getProperty("start.tap", "Start").split(",")));
        installNow();
        StubServers.start();
        StubServers.seedDemo();
        if (!"false".equals(System.getProperty("start.tuner"))) {
            new OmegaTuner().attach(true);
        }
        if (Boolean.getBoolean("start.later")) {
            DeviceUtil.putBoolPref(org.robolectric.RuntimeEnvironment.getApplication(), "first_open", true);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dorvalia.mytv", WelcomeActivity.class.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        Activity current = controller.get();
        String last = screen(current);
        System.out.println(last);
        for (int s = 0; s < seconds; s++) {
            Thread.sleep(1000); // the app's worker threads (scan, downloads) run in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            endVideo(current.getWindow().getDecorView());
            createSurfaces(current.getWindow().getDecorView());
            tap(current.getWindow().getDecorView(), taps);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                tap(dialog.getWindow().getDecorView(), taps);
            }
            String shown = screen(current) + (dialog != null && dialog.isShowing() ? " dialog: " + texts(dialog.getWindow().getDecorView()) : "");
            if (!shown.equals(last)) {
                System.out.println(shown);
                last = shown;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            while (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("[start] " + current.getClass().getSimpleName() + " opens " + cls.getSimpleName());
                controller = Robolectric.buildActivity(cls, next).setup();
                current = controller.get();
                last = screen(current);
                System.out.println(last);
                next = shadowOf(current).getNextStartedActivity();
            }
        }
        System.out.println("[start] after " + seconds + " s the screen is " + current.getClass().getSimpleName());
        StubServers.stop();
    }

    /** The host installs the app now: the trial (99 days from install or update) runs from this moment. */
    static void installNow() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
    }

    /** The host's media player: a video that plays reaches its end (the intro video is short). */
    static void endVideo(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getCurrentVideoState() == ShadowVideoView.START && video.getOnCompletionListener() != null) {
                System.out.println("[start] the video " + video.getVideoURIString() + " ends");
                video.getOnCompletionListener().onCompletion(null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endVideo(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The host's window system: a shown SurfaceView gets its surface (once), as on a device. */
    static void createSurfaces(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof SurfaceView && !(view instanceof VideoView) && created.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static final java.util.Set<View> created = new java.util.HashSet<>();

    /** The person at the screen: taps, once each, the shown button whose text is next in -Dstart.tap (default "Start"). */
    static void tap(View view, List<String> taps) {
        if (taps.isEmpty() || view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : null;
        if (view.isClickable() && (label != null && taps.get(0).contentEquals(label) || taps.get(0).equals(id))) {
            System.out.println("[start] tap \"" + taps.remove(0) + "\"");
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), taps);
            }
        }
    }

    static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    static String screen(Activity activity) {
        return "[screen] " + activity.getClass().getName() + " texts: " + texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
