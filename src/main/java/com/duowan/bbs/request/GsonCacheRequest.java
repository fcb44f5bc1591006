package com.duowan.bbs.request;

import android.util.Pair;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Parses a JSON response into {@code type} with Gson and caches it under {@code tag} (not at all when
 * the tag is null): fresh for {@code ttl} seconds, usable for {@code maxCacheAge} seconds (delivered at
 * once, then refreshed). The Boolean of the delivered pair is true when the response is the same as the
 * copy already delivered for this request; with {@code dupFilter} such a repeat is not delivered again.
 */
public class GsonCacheRequest<T> extends Request<Pair<T, Boolean>> {
    private static final Gson gson = new Gson();

    private final Type type;
    private final String tag;
    private final long ttl;
    private final long maxCacheAge;
    private final boolean dupFilter;
    private final Response.Listener<Pair<T, Boolean>> listener;
    private String deliveredJson;

    public GsonCacheRequest(int method, String url, Type type, String tag, long ttl, long maxCacheAge,
                            boolean dupFilter, Response.Listener<Pair<T, Boolean>> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.tag = tag;
        this.ttl = ttl;
        this.maxCacheAge = maxCacheAge;
        this.dupFilter = dupFilter;
        this.listener = listener;
        setShouldCache(tag != null);
    }

    @Override
    public String getCacheKey() {
        return tag;
    }

    @Override
    protected Response<Pair<T, Boolean>> parseNetworkResponse(NetworkResponse response) {
        try {
            InputStream in = new ByteArrayInputStream(response.data);
            if ("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            T result = gson.fromJson(json, type);
            boolean same = json.equals(deliveredJson);
            deliveredJson = json;

            // The cached copy is kept un-gzipped, so it is read without the response's headers.
            long now = System.currentTimeMillis();
            Cache.Entry entry = new Cache.Entry();
            entry.data = json.getBytes(StandardCharsets.UTF_8);
            entry.softTtl = now + ttl * 1000;
            entry.ttl = now + maxCacheAge * 1000;
            return Response.success(new Pair<T, Boolean>(result, same), entry);
        } catch (IOException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Pair<T, Boolean> response) {
        if (dupFilter && response.second) {
            return;
        }
        listener.onResponse(response);
    }
}
