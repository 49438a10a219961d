/*
 * Blocking HTTP helpers built on the project's own HttpClient. Each call creates a new client with
 * the given timeouts, executes one request synchronously, and returns the body as a string only
 * for status 200, otherwise null. The short forms get, post and postJson supply 5000 as the
 * connect timeout and 10000 as the read timeout. post goes through postWithTimeout, which turns on
 * retry on connection failure, while postJson turns it off and adds a JSON content type.
 */
package com.galtenor.appmanager.util;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.net.http.FormBody;
import com.galtenor.kxqp.net.http.HttpClient;
import com.galtenor.kxqp.net.http.HttpRequest;
import com.galtenor.kxqp.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public class NetUtils {

    public static String logTag = "NetUtils";

    /**
     * Uses the same default timeouts as post and postJson.
     */
    public static String get(String url) {
        return getWithTimeout(url, 5000, 10000);
    }

    public static String postJson(String url, String jsonObject) {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        // Passes false for retry, unlike post, so the client's retry-on-connection-failure option
        // is off for JSON posts.
        return postWithHeaders(url, jsonObject, 5000, 10000, headerMap, false);
    }

    public static String postWithTimeout(String url, String params, int connectTimeout,
            int readTimeout) {
        return postWithHeaders(url, params, connectTimeout, readTimeout, null, true);
    }

    /**
     * A header with an empty key or value is logged and skipped rather than sent, and a null or
     * empty map sends no extra headers. The body string always goes through
     * FormBodyBuilder.content, whatever headers are added.
     */
    public static String postWithHeaders(String url, String params, int connectTimeout,
            int readTimeout, Map<String, String> headerMap, boolean retryOnConnectionFailure) {
        HttpClient httpClient = new HttpClient
                .HttpClientBuilder()
                .readTimeout(readTimeout).connectTimeout(connectTimeout)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .build();
        HttpRequest.HttpRequestBuilder request = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpRequest.HttpMethod.POST, new FormBody.FormBodyBuilder().content(params).build());
        if (headerMap != null && !headerMap.isEmpty()) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                    Log.e(logTag, "post: header error " + k + "\t" + v);
                } else {
                    request.addHeader(k, v);
                }
            }
        }
        HttpResponse response = httpClient.newCall(request.build()).execute();
        // Every status other than 200, including other 2xx codes such as 204, returns null,
        // whereas a 200 with an empty body returns an empty string.
        if (response.code() == 200) {
            return response.body().string();
        } else {
            return null;
        }
    }

    /**
     * net get
     *
     * @param url url
     * @return 返回结果
     */
    public static String getWithTimeout(String url, int connectTimeout, int readTimeout) {
        // A plain GET with no added headers; retry is not configured here, and only status 200
        // returns the body.
        HttpClient httpClient = new HttpClient
                .HttpClientBuilder()
                .readTimeout(readTimeout).connectTimeout(connectTimeout)
                .build();
        HttpResponse response = httpClient.newCall(new HttpRequest.HttpRequestBuilder().url(url).build()).execute();
        if (response.code() == 200) {
            return response.body().string();
        } else {
            return null;
        }
    }

    public static String post(String url, String params) {
        return postWithTimeout(url, params, 5000, 10000);
    }

    /**
     * Like getWithTimeout but adds a JSON Content-Type header to the GET request; no default
     * timeouts exist for this form, so callers pass both.
     */
    public static String getJson(String url, int connectTimeout, int readTimeout) {
        HttpClient httpClient = new HttpClient
                .HttpClientBuilder()
                .readTimeout(readTimeout).connectTimeout(connectTimeout)
                .build();
        HttpResponse response = httpClient.newCall(new HttpRequest.HttpRequestBuilder()
                .url(url).addHeader("Content-Type", "application/json").build()).execute();
        if (response.code() == 200) {
            return response.body().string();
        } else {
            return null;
        }
    }
}
