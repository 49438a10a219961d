package com.galtenor.kxqp.net.http;

import java.util.Map;

/**
 * 把参数拼接到地址的查询串上。值原样拼接、不做URL编码：需要编码的值由调用方先编码
 */
public class UrlBuilder {

    /**
     * build("http://h/p", {a=1,b=x}) 得到 "http://h/p?a=1&b=x"；地址已带 '?' 时用 '&' 接上，
     * 参数为空时返回原地址。null 值拼成空串
     */
    public static String build(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        String current = sb.toString();
        if (current.indexOf('?') < 0) {
            sb.append('?');
        } else if (!current.endsWith("?") && !current.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            Object value = entry.getValue();
            sb.append(entry.getKey()).append('=').append(value == null ? "" : String.valueOf(value));
        }
        return sb.toString();
    }
}
