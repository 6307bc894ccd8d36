package com.dorvalia.comment.emoji.keyboard;

import android.app.Activity;

/**
 * Gets the keyboard helpers ready before the emoji panel is laid out: the keyboard height is kept in
 * SharedPrefs, which needs a context.
 */
public class EmotionLayoutHelper {
    public static void prepare(Activity activity) {
        SharedPrefs.setContext(activity.getApplicationContext());
    }
}
