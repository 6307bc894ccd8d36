/*
 * Gives emoji-package code static access to the application object through
 * MyApplication.getInstance.
 */
package com.dorvalia.comment.emoji;

import melrarix.hyperplayer.MyApplication;

public class AppProvider {

    public static MyApplication getApplication() {

        return MyApplication.getInstance();

    }
}
