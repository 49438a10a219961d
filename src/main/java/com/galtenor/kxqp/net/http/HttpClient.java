package com.galtenor.kxqp.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于 HttpURLConnection 的简单HTTP客户端：同步 execute() 或异步 enqueue()
 */
public class HttpClient {

    /**
     * 异步请求共用的线程池
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static Handler mainHandler;

    private final int connectTimeout;
    private final int readTimeout;
    private final boolean retryOnConnectionFailure;

    private HttpClient(HttpClientBuilder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
    }

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(this, request);
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 发送请求并读完响应。建立连接失败且允许重试时再连一次；连上之后的失败不重试，以免重复提交
     */
    private HttpResponse send(HttpRequest request) throws IOException {
        byte[] body = null;
        if (request.method == HttpRequest.HttpMethod.POST) {
            body = request.body == null ? new byte[0] : request.body.bytes();
        }
        HttpURLConnection connection;
        try {
            connection = connect(request, body);
        } catch (IOException e) {
            if (!retryOnConnectionFailure) {
                throw e;
            }
            connection = connect(request, body);
        }
        try {
            if (body != null) {
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(body);
                    os.flush();
                } finally {
                    os.close();
                }
            }
            int code = connection.getResponseCode();
            InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, readAll(is));
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection connect(HttpRequest request, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        connection.setRequestMethod(request.method.name());
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
        }
        try {
            connection.connect();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        if (is == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } finally {
            is.close();
        }
    }

    /**
     * 一次待执行的请求
     */
    public static class HttpCall {

        private final HttpClient client;
        private final HttpRequest request;

        HttpCall(HttpClient client, HttpRequest request) {
            this.client = client;
            this.request = request;
        }

        /**
         * 在当前线程同步执行，不抛异常：没有得到响应时返回状态码 -1、响应体为空的结果
         */
        public HttpResponse execute() {
            try {
                return client.send(request);
            } catch (Exception e) {
                e.printStackTrace();
                return new HttpResponse(-1, null);
            }
        }

        /**
         * 在后台线程执行，结果在主线程回调：得到响应走 onResponse（任何状态码），否则走 onFail
         */
        public void enqueue(final HttpCallback callback) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final HttpResponse response = client.send(request);
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(response);
                            }
                        });
                    } catch (final Exception e) {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(request, e);
                            }
                        });
                    }
                }
            });
        }
    }

    public static class HttpClientBuilder {

        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private boolean retryOnConnectionFailure = true;

        public HttpClientBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public HttpClientBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public HttpClientBuilder connectTimeout(int connectTimeout) {
            return setConnectTimeout(connectTimeout);
        }

        public HttpClientBuilder readTimeout(int readTimeout) {
            return setReadTimeout(readTimeout);
        }

        public HttpClientBuilder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
