package com.dorvalia.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.api.ServerApi;
import com.dorvalia.comment.controller.CommentService;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the "Me" tab tests: app restart, waiting for the stand-in servers, hosting MeFragment. */
final class MeTestSupport {
    private MeTestSupport() {
    }

    /** What a process restart drops: the app's singletons (prefs and database stay). */
    static void restartApp() throws Exception {
        for (Class<?> c : new Class<?>[] {UserManager.class, UserCache.class, ServerApi.class, CommentService.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // ButterKnife's click debounce re-arms through the main looper of the test that clicked last.
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            text = ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString().trim();
        }
        return text;
    }

    /** Signs up at the account stand-in through UserManager, kept signed in as SignupActivity does; returns the user. */
    static User register(String email, String password) throws Exception {
        final User[] result = new User[1];
        final int[] error = {0};
        UserManager.getInstance().register(email, password, new UserManager.UserCallback() {
            @Override
            public void onSuccess(User user) {
                result[0] = user;
            }

            @Override
            public void onFailure(int errorCode) {
                error[0] = errorCode;
            }
        });
        idleUntil(() -> result[0] != null || error[0] != 0);
        assertTrue("register failed " + error[0], result[0] != null);
        UserCache.getInstance().saveUser(result[0]);
        return result[0];
    }

    /** The main screen's "Me" page, in a plain host activity. */
    static MeFragment showMe() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MeFragment me = MeFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return me;
    }

    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
