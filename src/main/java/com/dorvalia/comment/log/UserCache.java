/*
 * Keeps the logged-in user's details in a private SharedPreferences file named after the app_name
 * string resource, reached through one lazily created instance. saveUser and clearUser write
 * through a single shared editor and commit after each put. The getters read the same keys back,
 * with an empty string as the default. Login state is derived only from a non-empty client id, and
 * a JSON array stored under "ads" can be parsed into a list of strings.
 */
package com.dorvalia.comment.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserCache {
    private static UserCache instance;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    private ArrayList<String> ads;

    private UserCache() {

        Context ctx = MyApplication.getInstance();
        prefs = ctx.getSharedPreferences(ctx.getString(R.string.app_name),
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Built on the first call, which needs MyApplication.getInstance() to already return a usable
     * context.
     */
    public static UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    private void loadAds(String adsJson) {
        Logger.logInfo("UserCacheHelper", "loadAds :"
                + adsJson);
        ads = new ArrayList<String>();

        // An empty string, the default when no "ads" key exists, skips parsing and leaves an empty
        // list; malformed JSON is printed and also leaves the list empty.
        if (adsJson.length() > 0) {
            JSONArray json = null;
            try {
                json = new JSONArray(adsJson);

                for (int x = 0; x < json.length(); x++) {
                    String cid = json.get(x).toString();

                    ads.add(cid);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.logInfo("UserCacheHelper", "loadAds size:"
                + ads.size());
    }

    public void saveUser(User user) {
        // Each put is committed at once, and displayName is stored under the "accessToken" key,
        // which getAccessToken reads back.
        prefsEditor.putString("username", user.userName).commit();
        prefsEditor.putString("clientid", user.userId).commit();
        prefsEditor.putString("origin", user.origin).commit();
        prefsEditor.putString("nickname", user.nickName).commit();
        prefsEditor.putString("accessToken", user.displayName).commit();
        // A null or empty photo URL leaves any earlier stored avatar in place.
        if (user.userPhotoUrl != null && user.userPhotoUrl.length() > 0) {
            prefsEditor.putString("avatar", user.userPhotoUrl).commit();
        }
    }

    public void clearUser() {
        prefsEditor.putString("username", "").commit();
        prefsEditor.putString("pwd", "").commit();
        prefsEditor.putString("clientid", "").commit();
        prefsEditor.putString("origin", "").commit();
        prefsEditor.putString("avatar", "").commit();
        prefsEditor.putString("accessToken", "").commit();
    }

    public User getUser() {
        User u = new User();
        // Only userId is filled; the other User fields keep their defaults.
        u.userId = prefs.getString("clientid", "");
        return u;
    }

    public boolean isLoggedIn() {
        if (getClientId() != null && getClientId().length() > 0) {
            return true;
        }

        return false;
    }

    public String getClientId() {
        return prefs.getString("clientid", "");
    }

    public String getAccessToken() {
        return prefs.getString("accessToken", "");
    }

    public void loadAdsFromPrefs() {
        String adsJson = prefs.getString("ads", "");
        loadAds(adsJson);

    }

}
