/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (a sign-in service that is not
 * served here). No Facebook session is ever opened, so logOut() has nothing to close; it exists so
 * the app's logout path runs.
 */
package com.facebook.login;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
    }
}
