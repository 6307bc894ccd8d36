/*
 * Sets up CommentApi for the TV service and supplies how its requests are signed. buildQueryString
 * sorts the parameters by key and builds two forms of the query: a URL-encoded one that is sent,
 * and a raw one that is signed. The signature is the MD5 hex of the raw text with ENCRYPT_KEY
 * appended, and it is added as a final "sign" parameter. The singleton sets the base URL and key
 * once, in its constructor.
 */
package com.dorvalia.api;

import android.util.Log;

import com.dorvalia.base.CommentApi;
import com.dorvalia.comment.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TvClient extends CommentApi {
    private static TvClient instance;
    private static String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    private TvClient() {
        configure("http://tv-service.example/api/dtv/", ENCRYPT_KEY);
    }

    public static TvClient getInstance() {
        if (instance == null) {
            instance = new TvClient();
        }
        return instance;
    }

    /**
     * Hashes s's bytes in the platform default charset and returns 32 lowercase hex digits;
     * returns "" if MD5 is unavailable.
     */
    public static final String md5(String s) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(s.getBytes());
            byte[] bytes = algorithm.digest();
            StringBuilder hex_value = new StringBuilder();

            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                // b & 0xFF maps the signed byte to 0..255, so at most one "0" is added; for
                // example, 10 becomes "a" and then "0a".
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hex_value.append(hex);
            }

            return hex_value.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public String sign(String s, String key) {
        // The key is appended with no separator before hashing, so sign("a=1", k) is md5("a=1" +
        // k).
        String val = s + key;

        return md5(val);
    }

    @Override
    protected String buildQuery(Map<String, Object> params) {
        return buildQueryString(params, false);
    }

    @Override
    protected String buildQueryString(Map<String, Object> params, boolean sort) {
        List<Map.Entry<String, Object>> infoIds = new ArrayList<>(params.entrySet());
        // Sorts by case-sensitive String order, so uppercase keys come before lowercase ones, and
        // the signed text does not depend on map iteration order.
        Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object>stringObjectEntry, Map.Entry<String, Object> t1) {
                return stringObjectEntry.getKey().compareTo(t1.getKey());
            }
        });

        StringBuilder sb = new StringBuilder();
        StringBuilder qb = new StringBuilder();
        StringBuilder rb = new StringBuilder();
        for (int i = 0; i < infoIds.size(); i++) {
            Map.Entry<String, Object> val = infoIds.get(i);
            Logger.logInfo("TvService", val.getKey() + ":" + val.getValue());

            if (i > 0) {
                sb.append('&');
                qb.append('&');
                rb.append('&');
            }

            // Every value must be non-null, because toString is called on it.
            sb.append(val.getValue().toString());
            try {
                // Only qb is encoded: a value "a b" is sent as "a+b", while rb, and so the
                // signature, keeps "a b".
                String tmpVal = URLEncoder.encode(val.getValue().toString(), "UTF-8");
                qb.append(val.getKey() + "=" + tmpVal);
                rb.append(val.getKey() + "=" + val.getValue());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                qb.append(val.getKey() + "=" + val.getValue());
                rb.append(val.getKey() + "=" + val.getValue());
            }
        }

        // Example: {uid=u1, page=1} gives raw text "page=1&uid=u1" and returns
        // "page=1&uid=u1&sign=" followed by md5("page=1&uid=u1" + ENCRYPT_KEY).
        String requestContent = rb.toString();
        Log.d("TvService", "sendRequest: source=" + requestContent);
        String sign = sign(requestContent, ENCRYPT_KEY);
        // sign is empty only when md5 failed; in that case the query goes out without a sign
        // parameter.
        if (!sign.isEmpty()) {
            qb.append("&sign=" + sign);
        }

        return qb.toString();
    }
}
