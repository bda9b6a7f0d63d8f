/*
 * Adds a fixed JSON body to the parsing request; the public constructor sends POST, while the
 * protected one lets a subclass pick another method with the same body handling.
 */
package com.lorritix.autoapp.network;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * A POST of a JSON text body; the reply is parsed as in GsonGetRequest.
 */
public class GsonPostRequest<T, R> extends GsonGetRequest<T, R> {

    /**
     * Set once at construction and read again on each getBody call.
     */
    private final String body;

    public GsonPostRequest(String url, String body, Type type, Gson gson,
                           Response.Listener<R> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, body, type, gson, listener, errorListener);
    }

    protected GsonPostRequest(int method, String url, String body, Type type, Gson gson,
                              Response.Listener<R> listener, Response.ErrorListener errorListener) {
        super(method, url, type, gson, listener, errorListener);
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the charset in the content type; a null body sends no bytes.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }
}
