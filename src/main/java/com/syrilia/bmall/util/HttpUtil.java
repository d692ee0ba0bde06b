/*
 * Lazily created singleton that sends GET requests through one shared OkHttp client to a fixed
 * base address. The path is appended to the base, and each map entry becomes an encoded query
 * parameter. The enqueued call reports back on OkHttp's background thread through ResultCallback,
 * so callers must switch threads themselves before touching views.
 */
package com.syrilia.bmall.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.syrilia.bmall.util.helper.ResultCallback;

import java.io.IOException;
import java.util.Map;

public class HttpUtil {

    //服务器地址：本机的更新服务器
    private static final String BASE_URL = "http://127.0.0.1:8090/";

    private static HttpUtil instance;
    private OkHttpClient client = new OkHttpClient();

    /**
     * synchronized so that two first callers can't each build an instance with its own client.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * 异步GET请求，参数拼在地址后
     */
    public void getAsynHttp(String path, Map<String, String> params, final ResultCallback callback) {
        // HttpUrl.parse gives null for a string it can't parse, and newBuilder then throws here.
        HttpUrl.Builder url = HttpUrl.parse(BASE_URL + path).newBuilder();
        // params must not be null; an empty map sends the bare path with no query.
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onError(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The response is passed on as is, still unread and on the same background thread.
                callback.onResponse(response);
            }
        });
    }
}
