/*
 * Connects the app to the comment server. initialize loads cached ads, then sends app, version and
 * device details to "init/" and reacts to the "state" in the reply: it ends the process or starts
 * an APK update. sign overrides CommentApi's hook and returns a lowercase hex HMAC-SHA1 of a
 * message. syncLogin posts the logged-in user's id, display name and avatar to "login/". Replies
 * arrive through ResponseCallback objects passed to the base class's send methods, and callers
 * reach the class through the lazily created singleton from getInstance.
 */
package com.dorvalia.comment.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dorvalia.base.CommentApi;
import com.dorvalia.comment.log.DeviceUtils;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.comment.model.User;
import com.dorvalia.comment.update.ApkUpdater;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.MyApplication;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论服务：初始化、请求签名，以及将登录用户信息同步给评论svr
 */

public class CommentService extends CommentApi {

    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static CommentService instance = null;

    public static CommentService getInstance(){
        if (instance == null)
            instance = new CommentService();
        return instance;
    }

    // 字节数组转十六进制字符串
    private static String toHexString(byte[] b, int length) {
        // Each byte is masked with 0xFF so negative bytes become 0–255, then padded to two digits.
        // For example, byte -1 gives "ff" and byte 10 gives "a", padded to "0a". Only the first
        // length bytes are read, so the output is always 2 × length characters.
        String ret = "";
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex;
        }
        return ret.toString();
    }

    /**
     * The return value is 0 on every path; the server's answer is acted on only inside the
     * callback. Cached ads are loaded before the network check, so they are available even
     * offline.
     */
    public int initialize(final Context context) {

        // 从本地缓存中获取广告列表
        UserCache.getInstance().loadAdsFromPrefs();

        ConnectivityManager ConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo NetworkInfo = ConnectionManager.getActiveNetworkInfo();
        // With no active network, or one that is not available, no request is sent and only the
        // cached ads have been loaded.
        if (NetworkInfo == null || !NetworkInfo.isAvailable()) {
            return 0;
        }
        String imei = DeviceUtil.getImei(context);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app", context.getString(R.string.app));
        try {
            // If the package lookup fails, the stack trace is printed and "ver" is left out of the
            // request instead of aborting it.
            params.put("ver", "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);//应用版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("imei", imei);
        params.put("model", DeviceUtils.getDeviceModel());
        params.put("phone", "myphone");
        try {
            //调用sendToDefault
            sendToDefault("init/", 2, params, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // A reply without "state" throws JSONException, which is caught below, so
                        // no state-specific action runs.
                        int error = json.getInt("state");
                        Logger.logInfo("CommentService", "init result:" + json.toString());
                        if (error == 403) {
                            // 状态403时退出应用
                            android.os.Process.killProcess(android.os.Process.myPid());
                            // System.exit(1) follows killProcess as a second way of ending the
                            // process.
                            System.exit(1);
                        } else if (error == 601) {
                            // 获取新版本信息，启动升级流程
                            final String localPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_folder) + "/Update/";
                            String appName = context.getString(R.string.app_folder);
                            // 获取apk下载地址 vername服务器apk版本名 vercode 服务器apk版本号 url 服务器apk下载地址
                            final String verName = json.getString("vername");
                            final int verCode = json.getInt("vercode");
                            final String url = json.getString("url");

                            // An update starts only when vername is non-empty, vercode is greater
                            // than 1 and url is non-empty. If any of the three keys is missing,
                            // getString or getInt throws before this check and the update is
                            // skipped.
                            if (!(verName == null || verName.length() <= 0) && verCode > 1 && url != null && url.length() > 0) {
                                ApkUpdater updater = new ApkUpdater();
                                updater.startUpdate(context, localPath, appName, verName, verCode, url);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String sign(String strRawMessage, String strKey) {
        String sign = null;
        SecretKeySpec signKey = null;
        try {
            signKey = new SecretKeySpec(strKey.getBytes("US-ASCII"), "HmacSHA1");
            Mac mac;
            mac = Mac.getInstance("HmacSHA1");
            mac.init(signKey);
            byte signData[] = mac.doFinal(strRawMessage.getBytes("UTF-8"));
            sign = toHexString(signData, signData.length);
            return sign;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the login payload from the given user plus device model and IMEI, and sends it
     * through send rather than sendToDefault; the outcome is only logged.
     */
    public void syncLogin(final User user) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 收集当前设备信息
                String imei = DeviceUtil.getImei(MyApplication.getInstance());

                Map<String, Object> params = new HashMap<String, Object>();
                String nickName = user.nickName;
                // Falls back to the account name when the nickname is null or empty. For example,
                // nickName "" with userName "alice" sends name "alice".
                if (nickName == null || nickName.isEmpty())
                    nickName = user.userName;

                params.put("uid", user.userId);
                params.put("name", nickName);
                params.put("avatar", user.userPhotoUrl);
                // The origin value is a fixed string, not taken from the user.
                params.put("origin", "gameone");
                params.put("model", DeviceUtils.getDeviceModel());
                params.put("imei", imei);

                try {
                    // Success logs the whole reply and failure logs only a marker; no state is
                    // changed either way.
                    send("login/", 2, params, new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Logger.logInfo("CommentService", "sync login status[success]" + json.toString());
                        }

                        @Override
                        public void onError(int errorCode) {
                            Logger.logInfo("CommentService", "sync login status[failure]");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.run();
    }

}
