package melrarix.hyperplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import standin.usb.OmegaTuner;
import stubs.server.StubServers;

/**
 * The README's start command (not part of the test run): starts the app in its host, Robolectric, as the launcher would
 * (MyApplication first, then WelcomeActivity with the launcher intent), runs the main looper on, follows each screen the app
 * opens and prints what is on screen: the activity and its visible texts, and the toasts. As the host it also gives the phone
 * its storage and IMEI, answers permission requests with "Allow", keeps the back stack (results, singleTask), turns the
 * screen as asked, runs started services and downloads.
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
        java.util.Deque<ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>(); // the activities below
        java.util.Map<ActivityController<? extends Activity>, ShadowActivity.IntentForResult> results = new java.util.HashMap<>();
        Activity current = controller.get();
        String last = screen(current);
        System.out.println(last);
        int toasts = 0;
        for (int s = 0; s < seconds; s++) {
            Thread.sleep(1000); // the app's worker threads (scan, downloads) run in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            endVideo(current.getWindow().getDecorView());
            createSurfaces(current.getWindow().getDecorView());
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // a shown dialog takes the taps, as on a device
            tap((dialog != null && dialog.isShowing() ? dialog.getWindow() : current.getWindow()).getDecorView(), taps);
            allowPermissions(current);
            rotate(controller);
            startServices();
            download();
            if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
                toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
                System.out.println("[toast] " + (toast.getView() != null ? texts(toast.getView())
                        : org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            }
            String shown = screen(current) + (dialog != null && dialog.isShowing() ? " dialog: " + texts(dialog.getWindow().getDecorView()) : "");
            if (!shown.equals(last)) {
                System.out.println(shown);
                last = shown;
            }
            for (Intent next; (next = shadowOf(current).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) { // for another app, such as the package installer
                    if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) // answered by allowPermissions
                        System.out.println("[start] " + current.getClass().getSimpleName() + " hands the host " + next.getAction()
                            + " " + next.getDataString());
                    continue;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    shadowOf(current).getNextStartedActivityForResult();
                } else {
                    forResult = null;
                }
                ActivityController<? extends Activity> task = singleTask(cls, controller, stack);
                if (task != null) { // a singleTask activity comes back with the new intent, over what was above it
                    System.out.println("[start] " + current.getClass().getSimpleName() + " brings back " + cls.getSimpleName());
                    while (controller != task) {
                        controller.pause().stop().destroy();
                        controller = stack.pop();
                    }
                    controller.newIntent(next).restart().resume();
                } else {
                    System.out.println("[start] " + current.getClass().getSimpleName() + " opens " + cls.getSimpleName());
                    controller.pause().stop();
                    stack.push(controller);
                    controller = Robolectric.buildActivity(cls, next).setup();
                    results.put(controller, forResult);
                }
                current = controller.get();
                last = screen(current);
                System.out.println(last);
            }
            // a finished activity gives way to the one below it, which gets its result
            while (current.isFinishing() && !stack.isEmpty()) {
                ActivityController<? extends Activity> done = controller;
                done.pause().stop().destroy();
                controller = stack.pop();
                current = controller.get();
                if (current.isFinishing()) {
                    continue;
                }
                System.out.println("[start] " + done.get().getClass().getSimpleName() + " ends; back to "
                        + current.getClass().getSimpleName());
                controller.restart();
                ShadowActivity.IntentForResult asked = results.remove(done);
                if (asked != null) {
                    ReflectionHelpers.callInstanceMethod(Activity.class, current, "onActivityResult",
                            ClassParameter.from(int.class, asked.requestCode),
                            ClassParameter.from(int.class, shadowOf(done.get()).getResultCode()),
                            ClassParameter.from(Intent.class, shadowOf(done.get()).getResultIntent()));
                }
                controller.resume();
                last = screen(current);
                System.out.println(last);
            }
        }
        System.out.println("[start] after " + seconds + " s the screen is " + current.getClass().getSimpleName());
        StubServers.stop();
    }

    /** The host installs the app now, on a phone with its built-in storage and IMEI: the trial (99 days from install or update) runs from this moment. */
    static void installNow() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        PlayerTestSupport.phoneStorage(app);
        // the phone's IMEI, read once the phone permission is allowed
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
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

    /** The task's activity of a singleTask class, if one is running. */
    static ActivityController<? extends Activity> singleTask(Class<? extends Activity> cls,
            ActivityController<? extends Activity> top, java.util.Deque<ActivityController<? extends Activity>> stack) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls), 0);
        if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return null;
        }
        List<ActivityController<? extends Activity>> task = new ArrayList<>(stack);
        task.add(0, top);
        for (ActivityController<? extends Activity> c : task) {
            if (c.get().getClass() == cls && !c.get().isFinishing()) {
                return c;
            }
        }
        return null;
    }

    /** The host's permission dialog, which the person answers with "Allow". */
    static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            System.out.println("[start] allow " + String.join(", ", request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    static final java.util.Set<ShadowActivity.PermissionsRequest> answered = new java.util.HashSet<>();

    /** The host's window system: the screen turns to the orientation the activity asks for. */
    static void rotate(ActivityController<? extends Activity> controller) {
        int asked = controller.get().getRequestedOrientation();
        boolean land = controller.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !land || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land) {
            System.out.println("[start] the screen turns to " + (land ? "portrait" : "landscape"));
            RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
            controller.configurationChange();
        }
    }

    /** The host starts the services the app asks for, one instance each. */
    static void startServices() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (!services.containsKey(cls)) {
                System.out.println("[start] the host starts " + cls.getSimpleName());
                services.put(cls, Robolectric.buildService(cls, intent).create());
            }
            services.get(cls).withIntent(intent).startCommand(0, services.size());
        }
    }

    static final java.util.Map<Class<?>, ServiceController<? extends Service>> services = new java.util.HashMap<>();

    /** The host's download manager: fetches each new request to its destination, then says it is complete. */
    static void download() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        try (android.database.Cursor all = manager.query(new DownloadManager.Query())) {
            while (all.moveToNext()) {
                long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
                if (request.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                    System.out.println("[start] the host downloads " + request.getUri() + " to " + request.getDestination());
                    try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                        Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
                    }
                    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                }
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
