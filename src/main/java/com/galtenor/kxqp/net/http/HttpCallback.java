package com.galtenor.kxqp.net.http;

/**
 * 异步请求的回调，由 {@link HttpClient.HttpCall#enqueue(HttpCallback)} 在主线程调用
 */
public interface HttpCallback {

    /**
     * 请求没有得到响应（连接、读写失败）
     */
    void onFail(HttpRequest request, Exception exception);

    /**
     * 得到响应，任何状态码都会走这里，由调用方判断 code()
     */
    void onResponse(HttpResponse response);
}
