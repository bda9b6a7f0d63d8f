package com.lorritix.autoapp.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * A GET whose reply is parsed with the given Gson into the given Type (T, e.g. JsonObject) and
 * handed to the listener as R. Replies are never cached, so lists show changes at once. The
 * other request classes extend it with their method and body.
 */
public class GsonGetRequest<T, R> extends Request<R> {

    private final Type type;
    private final Gson gson;
    private final Response.Listener<R> listener;

    public GsonGetRequest(String url, Type type, Gson gson, Response.Listener<R> listener,
                          Response.ErrorListener errorListener) {
        this(Method.GET, url, type, gson, listener, errorListener);
    }

    protected GsonGetRequest(int method, String url, Type type, Gson gson,
                             Response.Listener<R> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.gson = gson;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            R result = gson.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(R response) {
        listener.onResponse(response);
    }
}
