package com.galtenor.kxqp.net.http;

import java.nio.charset.Charset;

/**
 * 请求体：一段原样发送的文本（表单串或JSON串），按UTF-8编码
 */
public class FormBody {

    private final String content;

    private FormBody(String content) {
        this.content = content;
    }

    byte[] bytes() {
        return content == null ? new byte[0] : content.getBytes(Charset.forName("UTF-8"));
    }

    public static class FormBodyBuilder {

        private String content;

        public FormBodyBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public FormBodyBuilder content(String content) {
            return setContent(content);
        }

        public FormBody build() {
            return new FormBody(content);
        }
    }
}
