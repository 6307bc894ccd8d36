/*
 * Sends named actions to the TV service through the TvClient singleton and hands each outcome to
 * the caller's Callback on the Handler's thread. Each public request method fills a fresh
 * parameter map and passes it to sendRequest, which adds the user id and wraps the callback. A
 * reply whose "state" is 0 goes to onSuccess; any other state goes to onError with that state. An
 * unreadable reply reports -2, and a send that throws reports -3. The singleton is created lazily
 * on the first getInstance call, and that call must run on a thread with a Looper, because the
 * Handler is built in the constructor.
 */
package com.dorvalia.api;

import android.os.Handler;

import com.dorvalia.comment.log.DeviceUtils;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.base.CommentApi;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi extends Observable {
    /**
     * onSuccess receives the whole reply only when its "state" is 0. onError receives the server's
     * non-zero state, the transport's code, -2 for a reply without a numeric "state", or -3 when
     * sending threw.
     */
    public interface Callback {
        void onSuccess(JSONObject jo);

        void onError(int code);
    }

    private static ServerApi instance;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so every callback runs
     * there rather than on the thread that delivered the response.
     */
    private Handler handler = new Handler();
    private final TvClient client;

    private ServerApi() {
        client = TvClient.getInstance();
    }

    public static ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * The caller's map is modified: "uid" is added, replacing any value the caller put under that
     * key.
     */
    private void sendRequest(String action, Map<String, Object> param, final Callback callback) {
        param.put("uid", getUid());

        CommentApi.ResponseCallback cb = new CommentApi.ResponseCallback() {
            @Override
            public void onSuccess(final JSONObject jo) {
                try {
                    // getInt throws JSONException when "state" is missing or not numeric, and the
                    // catch below turns that into error code -2.
                    final int state = jo.getInt("state");
                    Logger.logInfo("TvManager", "init result:" + jo.toString());
                    if (state == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(jo);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(state);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(-2);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code);
                    }
                });
            }
        };

        try {
            // Only an exception thrown while handing off the request reaches the catch below.
            // Failures reported later arrive through cb.onError with the transport's own code.
            client.send(action, 1, param, cb);
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(-3);
                    }
                }
            });
        }
    }

    private String getUid() {
        return UserCache.getInstance().getUser().userId;
    }

    private String getImei() {
        return DeviceUtil.getDeviceImei(MyApplication.getInstance().getApplicationContext());
    }

    public void requestAd(Callback callback) {
        Map<String, Object> param = new HashMap<>();
        // Example: the final map is {ac=myphone, uid=<user id>}, which TvClient sorts and signs as
        // "ac=myphone&uid=...".
        param.put("ac", "myphone");
        sendRequest("ad", param, callback);
    }

    public void sendFeedback(String voice, Callback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("fb", voice);
        param.put("imei", getImei());
        param.put("model", DeviceUtils.getDeviceModel());
        sendRequest("feedback", param, callback);
    }

    public void requestBound(Callback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("imei", getImei());
        sendRequest("bound", param, callback);
    }

    public void requestMessageList(Callback callback) {
        Map<String, Object> param = new HashMap<>();
        // Always asks for the first page, with at most 20 messages.
        param.put("page", 1);
        param.put("count", 20);
        sendRequest("msg_list", param, callback);
    }
}
