/*
 * Measures the soft keyboard and system bar heights from the window's visible display frame and
 * the display metrics, and shows or hides the keyboard through InputMethodManager. The keyboard
 * height is the screen height minus the status bar inset and the visible frame height. A nonzero
 * result is saved through SharedPrefs, and a zero result falls back to the saved value, so
 * SharedPrefs needs its context set before any height is read. isKeyboardShown and
 * getNavigationBarHeight reuse the same three measurements.
 */
package com.dorvalia.comment.emoji.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvalia.comment.emoji.AppProvider;

public class KeyboardUtils {
    public static int getKeyboardHeight(Activity activity) {
        int screenHeight = KeyboardUtils.getScreenHeight(activity);//获取屏幕的高度
        int statusBarHeight = KeyboardUtils.getStatusBarHeight(activity);//获取状态栏高度
        int visibleFrameHeight = KeyboardUtils.getVisibleFrameHeight(activity);//获取可视部分高度

        // Example: a screen of 1920, a frame top of 72 and a visible height of 1000 give 848,
        // which is stored. When the keyboard is closed the visible frame fills the rest, the gap
        // is 0, and the last stored height (787 if none was stored) is returned instead.
        int digitalHeight = screenHeight - statusBarHeight - visibleFrameHeight;
        if (digitalHeight == 0) {
            digitalHeight = SharedPrefs.getInt2("KeyboardHeight", 787);
        } else {
            SharedPrefs.putInt("KeyboardHeight", digitalHeight);
        }
        return digitalHeight;
    }
    public static void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)(AppProvider.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    public static void showKeyboard(View view){
        view.requestFocus();
        // The show request is posted so it runs on a later turn of the UI thread, after the focus
        // request has been handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)(AppProvider.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(view,0);
            }
        });
    }
    public static int getStatusBarHeight(Activity activity){
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The frame's top edge is taken as the status bar height, since the visible frame starts
        // below it.
        return frame.top;
    }
    /**
     * @return 当前PhoneWindow的DecorView的可视高度
     */
    public static int getVisibleFrameHeight(Activity activity){
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    public static int getNavigationBarHeight(Activity activity) {
        int screenHeight = getScreenHeight(activity);
        int statusBarHeight = getStatusBarHeight(activity);
        int bottomInset = getBottomInset(activity);
        int keyboardHeight = isKeyboardShown(activity) ? getKeyboardHeight(activity) : 0;

        // getKeyboardHeight substitutes the stored value when hidden, so it is only subtracted while
        // the keyboard is shown. The full display height includes the navigation bar.
        DisplayMetrics realMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        // getRealMetrics counts the full display. Whatever remains after the status bar, keyboard
        // and visible frame are removed is taken as the navigation bar.
        return realMetrics.heightPixels - statusBarHeight - bottomInset - keyboardHeight - getVisibleFrameHeight(activity);
    }

    public static int getScreenHeight(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    /**
     * Always returns 0, so getNavigationBarHeight subtracts nothing for a bottom inset.
     */
    public static int getBottomInset(Activity activity) {
        int bottomInset = 0;
        return bottomInset;

    }

    public static boolean isKeyboardShown(Activity activity){
        int keyboardHeight = getScreenHeight(activity) - getStatusBarHeight(activity) - getVisibleFrameHeight(activity);
        // Any nonzero gap counts as shown, including a negative one.
        return (keyboardHeight != 0? true:false);
    }
}
