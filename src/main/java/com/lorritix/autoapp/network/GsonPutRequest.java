package com.lorritix.autoapp.network;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A PUT of a JSON text body; otherwise as GsonPostRequest.
 */
public class GsonPutRequest<T, R> extends GsonPostRequest<T, R> {

    public GsonPutRequest(String url, String body, Type type, Gson gson,
                          Response.Listener<R> listener, Response.ErrorListener errorListener) {
        super(Method.PUT, url, body, type, gson, listener, errorListener);
    }
}
