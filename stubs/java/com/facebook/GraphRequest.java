/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest: the "me" request answers the profile of the one account the
 * sign-in stand-in holds (LoginManager), in the Graph API's fields: id, name, birthday (MM/DD/YYYY).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "me" request on the main looper with no Graph API call, unlike the SDK; only
 * LoginManager's own user id gets profile fields, any other id an empty object.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    if (LoginManager.ACCOUNT_ID.equals(accessToken.getUserId())) {
                        me.put("id", LoginManager.ACCOUNT_ID);
                        me.put("name", LoginManager.ACCOUNT_NAME);
                        me.put("birthday", LoginManager.ACCOUNT_BIRTHDAY);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
