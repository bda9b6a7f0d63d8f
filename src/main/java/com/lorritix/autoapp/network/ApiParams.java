package com.lorritix.autoapp.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs requests: the request builders call genAuthKey with the URL and the params they send.
 */
public class ApiParams {

    private static ApiParams apiParams;

    private ApiParams() {}

    public synchronized static ApiParams getInstance() {
        if (apiParams == null) {
            apiParams = new ApiParams();
        }
        return apiParams;
    }

    /**
     * Adds "timestamp" (seconds) and "auth_key" to params: the lowercase hex SHA-256 of the url
     * followed by "&key=value" for every other entry, keys in sorted order.
     */
    public void genAuthKey(String url, Map<String, String> params) {
        params.remove("auth_key");
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder(url);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            params.put("auth_key", hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
