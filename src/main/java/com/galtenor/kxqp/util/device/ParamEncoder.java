package com.galtenor.kxqp.util.device;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes device values (model, brand, maker) for use in a request's query string or JSON.
 */
public class ParamEncoder {

    /**
     * UTF-8 URL encoding; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
