package com.galtenor.appmanager.util;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Writes an object's public fields as a JSON object string.
 */
public class JsonParser {

    /**
     * Public, non-static, non-transient fields; null values are left out. "{}" for a null object.
     */
    public static String toJson(Object obj) {
        JSONObject json = new JSONObject();
        if (obj == null) {
            return json.toString();
        }
        for (Field field : obj.getClass().getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                continue;
            }
            try {
                Object value = field.get(obj);
                if (value != null) {
                    json.put(field.getName(), value instanceof Number || value instanceof Boolean
                            || value instanceof String ? value : String.valueOf(value));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
