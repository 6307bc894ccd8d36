/*
 * Static wrapper that reads and writes ints in one private preferences file. setContext must run
 * before getInt2 or putInt, which use the stored context directly. putInt commits synchronously,
 * so the value is written when it returns.
 */
package com.dorvalia.comment.emoji.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private static Context appContext;

    public static int getInt2(String key, int defaultValue) {
        SharedPreferences sp = appContext.getSharedPreferences("com.wobiancao.keyboarddemohelp_key" ,Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }
    public static void setContext(Context c) {
        appContext = c;
    }

    public static void putInt(String key,int value) {
        SharedPreferences sp = appContext.getSharedPreferences("com.wobiancao.keyboarddemohelp_key" ,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key,value);
        editor.commit();
    }
}
