/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (a sign-in service that is not served here). It holds
 * one Facebook account (ACCOUNT_*, no picture) and answers every sign-in with it, on the main thread, as the SDK's login
 * screen would once the person has signed in. No session is kept, so logOut() has nothing to close.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String ACCOUNT_ID = "100004217";
    public static final String ACCOUNT_NAME = "Maria Santos";
    public static final String ACCOUNT_BIRTHDAY = "04/16/1990";

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new LoginResult(new AccessToken(ACCOUNT_ID)));
            }
        });
    }

    public void logOut() {
    }
}
