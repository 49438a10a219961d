package com.galtenor.kxqp.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求：地址、方法、请求头和请求体
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    final String url;
    final HttpMethod method;
    final Map<String, String> headers;
    final FormBody body;

    private HttpRequest(HttpRequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public static class HttpRequestBuilder {

        private String url;
        private HttpMethod method = HttpMethod.GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private FormBody body;

        public HttpRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder post(FormBody body) {
            return method(HttpMethod.POST, body);
        }

        public HttpRequestBuilder method(HttpMethod method, FormBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public HttpRequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
