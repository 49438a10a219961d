package com.galtenor.kxqp.net.http;

import java.nio.charset.Charset;

/**
 * 一次请求的响应：状态码和已读完的响应体。没有得到响应时状态码为 -1，响应体为空
 */
public class HttpResponse {

    private final int code;
    private final ResponseBody body;

    HttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = new ResponseBody(body);
    }

    public int code() {
        return code;
    }

    public ResponseBody body() {
        return body;
    }

    public static class ResponseBody {

        private final byte[] bytes;

        ResponseBody(byte[] bytes) {
            this.bytes = bytes == null ? new byte[0] : bytes;
        }

        /**
         * 响应体按UTF-8解码的文本
         */
        public String string() {
            return new String(bytes, Charset.forName("UTF-8"));
        }
    }
}
