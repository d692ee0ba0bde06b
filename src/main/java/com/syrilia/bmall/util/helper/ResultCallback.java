/*
 * Callback contract for OkHttp requests: onError gets the failed request and its exception, and
 * onResponse gets the response and may throw IOException.
 */
package com.syrilia.bmall.util.helper;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public abstract class ResultCallback<T> {
    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(Response response) throws IOException;
}
