package com.galtenor.kxqp.ui;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The red-pocket (floating red envelope) configuration stored in "adSwitcher/redPocket2": a JSON
 * object such as {"picture":"...","gif":"...","link":"..."}.
 */
public class RedPocketView {

    /**
     * Every top-level field of the JSON object as a string; throws on text that is not a JSON
     * object.
     */
    public Map<String, String> parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }
}
