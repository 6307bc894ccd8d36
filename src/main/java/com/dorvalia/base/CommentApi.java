/*
 * HTTP client for a comment service: a parameter map becomes a key-sorted, URL-encoded query with
 * an optional sign field, and a new thread performs a GET or a form POST. send targets baseUrl,
 * which configure can replace along with signKey, while sendToDefault always uses the URL set in
 * the constructor. The response body is parsed as one JSON object and handed to a ResponseCallback
 * on that worker thread, not the caller's. In debug mode, POST request URLs and bodies are first
 * written to a user log file.
 */
package com.dorvalia.base;

import android.util.Log;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.DigitScanByCountryActivity;

import com.dorvalia.comment.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentApi {

    /**
     * Base URL for send; configure replaces it.
     */
    private String baseUrl;
    /**
     * Base URL for sendToDefault; it is set only in the constructor, so configure does not affect
     * it.
     */
    private String defaultBaseUrl;
    private String signKey;

    /**
     * Both methods run on the request thread, so implementations must post any UI work back
     * themselves; this class always passes -1 to onError, whatever failed.
     */
    public interface ResponseCallback {
        void onSuccess(JSONObject json);
        void onError(int code);
    }

    public CommentApi() {
        signKey = "YOUR_SIGN_KEY";
        baseUrl = "http://dtv.example/com/api/comment/";
        defaultBaseUrl = "http://dtv.example/com/api/comment/";
    }

    public String sign(String source, String signKey) {
        return null;
    }

    protected String buildQuery(Map<String, Object> map) {
        return buildQueryString(map, true);
    }

    /**
     * Sorts the entries by key and builds two strings in step: the query of key=URL-encoded value
     * pairs, and a signing source of raw values only, joined by '&' in the same order. The map
     * needs at least one entry and no null values, since the first entry is read unconditionally
     * and every value is converted with toString.
     */
    protected String buildQueryString(Map<String, Object> map, boolean sign) {
        List<Map.Entry<String, Object>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            //升序排序
            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        // The first pair is written outside the loop so '&' only goes between pairs. Example: {b:
        // "x y", a: 1} sorts to a, b and yields the query "a=1&b=x+y" and the signing source "1&x
        // y".
        Map.Entry<String, Object> first = list.get(0);
        Logger.logInfo("BaseService", first.getKey() + ":" + first.getValue());
        StringBuilder signString = new StringBuilder(first.getValue().toString());
        StringBuilder strResult = new StringBuilder();
        try {
            String value = URLEncoder.encode(first.getValue().toString(), "UTF-8");
            strResult.append(first.getKey() + "=" + value);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strResult.append(first.getKey() + "=" + first.getValue());
        }

        for (int i = 1; i < list.size(); ++i) {
            Map.Entry<String, Object> data = list.get(i);
            Logger.logInfo("BaseService", data.getKey() + ":" + data.getValue());
            signString.append('&').append(data.getValue().toString());
            strResult.append('&');
            try {
                String value = URLEncoder.encode(data.getValue().toString(), "UTF-8");
                strResult.append(data.getKey() + "=" + value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                strResult.append(data.getKey() + "=" + data.getValue());
            }
        }

        // With sign true, which buildQuery always passes, the signature covers the raw values;
        // otherwise it covers the encoded query itself.
        String source = strResult.toString();
        if (sign) {
            source = signString.toString();
        }
        Log.d("BaseService", "sendRequest: source=" + source);

        String signStr = sign(source, signKey);
        // The sign pair is appended after all sorted pairs, and only when the signature string is
        // non-empty.
        if (!signStr.isEmpty()) {
            strResult.append("&sign=" + signStr);
        }

        return strResult.toString();
    }

    /**
     * form 1 sends a GET with the query after '?', form 2 a POST with the query as the body; any
     * other value sends nothing and never calls the callback.
     */
    public void send(String url, int form, Map<String, Object> query, ResponseCallback callback) {
        String target = buildQuery(query);

        if (form == 1) {
            String request = baseUrl + url + "?" + target;
            Logger.logInfo("BaseService", request);
            GetThread getThread = new GetThread(request, callback);
            getThread.start();
        } else if (form == 2) {
            String request = baseUrl + url;
            Logger.logInfo("BaseService", request);
            Logger.logInfo("BaseService", target);
            // The log calls run open, save, save, close in that order and finish before the
            // request thread is started.
            if (DigitScanByCountryActivity.isDebugMode) {
                DigitScanByCountryActivity.open(DeviceUtil.mytvPath + "user_log.txt");
                DigitScanByCountryActivity.save(request);
                DigitScanByCountryActivity.save(target);
                DigitScanByCountryActivity.close();
            }
            PostThread postThread = new PostThread(request, target, callback);
            postThread.start();
        }
    }

    /**
     * Same flow as send, but always against defaultBaseUrl, so the base URL set by configure does
     * not apply.
     */
    public void sendToDefault(String url, int form, Map<String, Object> query, ResponseCallback callback) {
        String target = buildQuery(query);

        if (form == 1) {
            String request = defaultBaseUrl + url + "?" + target;
            Logger.logInfo("BaseService", request);
            GetThread getThread = new GetThread(request, callback);
            getThread.start();
        } else if (form == 2) {
            String request = defaultBaseUrl + url;
            Logger.logInfo("BaseService", request);
            Logger.logInfo("BaseService", target);
            if (DigitScanByCountryActivity.isDebugMode) {
                DigitScanByCountryActivity.open(DeviceUtil.mytvPath + "user_log.txt");
                DigitScanByCountryActivity.save(request);
                DigitScanByCountryActivity.save(target);
                DigitScanByCountryActivity.close();
            }
            PostThread postThread = new PostThread(request, target, callback);
            postThread.start();
        }
    }
    /**
     * Performs one GET on its own thread, with the URL fixed at construction.
     */
    private class GetThread extends Thread {
        private String url;
        private ResponseCallback callback;

        public GetThread(String url, ResponseCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                URL realUrl = new URL(url);
                connection = (HttpURLConnection) realUrl.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Charset", "UTF-8");

                // The stream is opened before the status is checked; HttpURLConnection throws
                // IOException here for error statuses, which ends in onError, while other non-200
                // codes are only logged and the body is still parsed.
                InputStream rawData = connection.getInputStream();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.logError("BaseService", "Failed to connect the comment server!!!");
                }

                InputStreamReader in = new InputStreamReader(rawData);
                BufferedReader br = new BufferedReader(in);
                StringBuilder stringBuilder = new StringBuilder();
                String tempString = null;
                // Lines are rejoined with '\n', so the whole body must be a single JSON object or
                // the JSONException branch reports -1.
                while ((tempString = br.readLine()) != null) {
                    stringBuilder.append(tempString).append('\n');
                }
                rawData.close();

                JSONObject result = new JSONObject(stringBuilder.toString());
                callback.onSuccess(result);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                callback.onError(-1);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(-1);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(-1);
            } finally {
                // Runs on success and on every caught failure, so the connection is released
                // before the thread exits.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            Logger.logInfo("BaseService", "Thread out");
        }
    }

    /**
     * Sends the body as an application/x-www-form-urlencoded POST on its own thread.
     */
    private class PostThread extends Thread {
        private String url;
        private String body;
        private ResponseCallback callback;

        public PostThread(String url, String body, ResponseCallback callback) {
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                URL realUrl = new URL(url);
                connection = (HttpURLConnection) realUrl.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Charset", "UTF-8");
                // The body is written after connect; writeBytes emits the low byte of each char,
                // which suits the URL-encoded values.
                connection.connect();

                DataOutputStream param = new DataOutputStream(connection.getOutputStream());
                param.writeBytes(body);
                param.flush();
                param.close();

                // Unlike GetThread, the status is checked first: anything other than 200 goes
                // straight to onError(-1) without reading the body.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream rawData = connection.getInputStream();
                    InputStreamReader in = new InputStreamReader(rawData);
                    BufferedReader br = new BufferedReader(in);
                    StringBuilder stringBuilder = new StringBuilder();
                    String tempString = null;
                    while ((tempString = br.readLine()) != null) {
                        stringBuilder.append(tempString).append('\n');
                    }
                    rawData.close();
                    Logger.logInfo("BaseService", "Result:" + stringBuilder.toString());

                    JSONObject result = new JSONObject(stringBuilder.toString());
                    callback.onSuccess(result);
                } else {
                    Logger.logError("BaseService", "Failed to connect the comment server!!!");
                    callback.onError(-1);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                callback.onError(-1);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(-1);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(-1);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Changes only what later send calls use; a request already started keeps its URL, because the
     * full URL is built before each thread starts.
     */
    public void configure(String baseUrl, String signKey) {
        this.baseUrl = baseUrl;
        this.signKey = signKey;
    }

}
