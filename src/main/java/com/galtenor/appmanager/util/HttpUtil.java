/*
 * Sends asynchronous GET and POST requests through the kxqp HTTP client and hands the reply back
 * as a string through StringCallback. A lazily created singleton carries no request state; each
 * call builds a fresh client with 30-second connect and read timeouts and enqueues one request. A
 * status of exactly 200 passes the body text to onSuccess, while any other status or a transport
 * exception reaches onFailure as a short message.
 */
package com.galtenor.appmanager.util;

import com.galtenor.kxqp.net.http.FormBody;
import com.galtenor.kxqp.net.http.HttpCallback;
import com.galtenor.kxqp.net.http.HttpClient;
import com.galtenor.kxqp.net.http.HttpRequest;
import com.galtenor.kxqp.net.http.HttpResponse;

/**
 * 网络请求工具类
 */
public class HttpUtil {

    private static HttpUtil instance = null;

    private HttpUtil() {
    }

    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * get
     *
     * @param url
     * @param callback
     */
    public void fetch(String url, final StringCallback callback) {
        // A new client is built for every call, so the 30000 ms timeouts apply to this request
        // only, and the result comes later through the callback rather than as a return value.
        new HttpClient.HttpClientBuilder()
                .setConnectTimeout(30000)
                .setReadTimeout(30000)
                .build()
                .newCall(new HttpRequest.HttpRequestBuilder()
                        .url(url)
                        .build())
                .enqueue(new HttpCallback() {
                    @Override
                    public void onFail(HttpRequest request, Exception exception) {
                        callback.onFailure("Find exception " + exception.getMessage());
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        // Only exactly 200 counts as success; a 204 or a 404 alike reach onFailure
                        // with the same fixed text, so callers cannot tell status codes apart.
                        if (response.code() == 200) {
                            callback.onSuccess(response.body().string());
                        } else {
                            callback.onFailure("info is null");
                        }
                    }
                });
    }

    /**
     * post
     *
     * @param url
     * @param json
     * @param callback
     */
    public void post(String url, String json, final StringCallback callback) {
        // Same flow and status handling as fetch, except the json text is placed in a FormBody and
        // sent as the request body of a POST.
        new HttpClient.HttpClientBuilder()
                .setConnectTimeout(30000)
                .setReadTimeout(30000)
                .build()
                .newCall(new HttpRequest.HttpRequestBuilder()
                        .url(url)
                        .post(new FormBody.FormBodyBuilder()
                                .setContent(json)
                                .build())
                        .build())
                .enqueue(new HttpCallback() {
                    @Override
                    public void onFail(HttpRequest request, Exception exception) {
                        callback.onFailure("Find exception " + exception.getMessage());
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response.code() == 200) {
                            callback.onSuccess(response.body().string());
                        } else {
                            callback.onFailure("info is null");
                        }
                    }
                });
    }

    /**
     * onFailure receives only a text message, either "Find exception " plus the exception message
     * or the fixed non-200 text, never the exception itself.
     */
    public interface StringCallback {
        void onSuccess(String string);
        void onFailure(String error);
    }

}
