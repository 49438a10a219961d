/*
 * Models one push message: a server index, a JSON array of data, and a type string from a fixed
 * key set. parseItems turns a server response into items and splits multiTarget entries into one
 * item per element. buildIndexJson reports the highest stored index for each type key, and the
 * service sends that back on its next request.
 */
package com.android.spush;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushItem {

    public static String typeVip = "vip";
    public static String typeUpdate = "update";
    public static String typeOfficialActivity = "officalActivity";
    public static String typeNews = "news";
    public static String typeTarget = "target";
    public static String typeBatch = "batch";
    public static String typeSkipTarget = "skipTarget";
    public static String typeThirdApp = "thirdApp";
    public static String typePushJar = "pushJar";
    public static String typeMultiTarget = "multiTarget";

    private int index;

    private JSONArray data;

    private String type;

    /**
     * Nothing in this class sets this flag, so parsed items stay disabled unless a caller sets it.
     * saveItem stores it as the show flag.
     */
    public boolean enabled = false;

    /**
     * Shared fallback that getData returns when data is null.
     */
    public static final JSONArray emptyArray = new JSONArray();

    /**
     * Sets the order of keys checked in parseItems and buildIndexJson. typePushJar is not in the
     * list, so it is neither parsed nor reported.
     */
    private static final String[] typeKeys = {typeVip,
            typeUpdate,
            typeOfficialActivity,
            typeNews,
            typeTarget,
            typeBatch,
            typeSkipTarget,
            typeThirdApp,
            typeMultiTarget};

    public PushItem(int index, JSONArray data, String type) {
        this.index = index;
        this.data = data;
        this.type = type;
    }

    /**
     * Each JSON object in the array becomes its own item, wrapped in a one-element array, and all
     * items share the same index. Elements that are not objects are skipped. For example, three
     * objects at index 7 give three items with index 7, and a null array gives an empty list.
     */
    private static List<PushItem> parseMultiTargetItems(int index, JSONArray jsonArray) {
        List<PushItem> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray tempArray = new JSONArray();
                    tempArray.put(jsonObject);
                    PushItem item = new PushItem(index, tempArray, PushItem.typeMultiTarget);
                    list.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * periodBuffer is a second output: it is cleared and refilled with the response's "period"
     * string, or left empty if that is absent. If the JSON fails to parse, the buffer is left
     * untouched and the result is empty.
     */
    public static List<PushItem> parseItems(String json, StringBuffer periodBuffer) {
        List<PushItem> result = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            periodBuffer.delete(0, periodBuffer.length());
            periodBuffer.append(jsonObject.optString("period"));
            for (String key : typeKeys) {
                JSONObject joItem = jsonObject.optJSONObject(key);
                if (joItem != null) {
                    String indexStr = joItem.optString("index_");
                    if (!TextUtils.isEmpty(indexStr) && indexStr.matches("")) {
                        if (key.equals(typeMultiTarget)) {
                            result.addAll(parseMultiTargetItems(Integer.valueOf(indexStr),
                                    joItem.optJSONArray("data")));
                        } else {
                            result.add(new PushItem(Integer.valueOf(indexStr),
                                    joItem.optJSONArray("data"), key));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Types with no stored row are left out of the JSON rather than sent as zero. An exception
     * ends the loop, and whatever was collected so far is returned.
     */
    public static JSONObject buildIndexJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            PushDbHelper pushDbHelper = PushDbHelper.getInstance(context);
            Cursor cursor;
            for (String typeKey : typeKeys) {
                cursor = pushDbHelper.queryLatestByType(typeKey);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("index_");
                        // index_ is read as a long here, although saveItem stores it from an int.
                        long indexId = cursor.getLong(index);
                        jsonObject.put(typeKey, indexId);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("PushItem", "indexJson = " + jsonObject);
        return jsonObject;
    }

    public int getIndex() {
        return index;
    }

    public JSONArray getData() {
        return data == null ? emptyArray : data;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
