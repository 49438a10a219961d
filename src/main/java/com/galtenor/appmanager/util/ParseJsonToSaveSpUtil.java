/*
 * Parses a JSON array that describes SharedPreferences files and writes each listed entry into the
 * named file. Each element names a file in "spFileName" and lists entries in "keyValues". Each
 * entry has a "keyName", a string "value" and a numeric "valueType" that picks the typed put call.
 * Each file's edits are committed once, after all of its entries are handled.
 */
package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonToSaveSpUtil {


    /**
     * 处理json数据，保存到sp里面
     */
    public static void saveJsonToSp(Context context, String jsonStr){
        Log.d("ParseJsonToSaveSpUtil","parseJsonDataToSaveSp: start");
        // A null context or an empty string ends the call before parsing, so nothing is written.
        if(context == null||TextUtils.isEmpty(jsonStr)){
            Log.e("ParseJsonToSaveSpUtil","parseJsonDataToSaveSp: context is null or jsonStr is empty ");
            return;
        }
        try {
            // Input that is not a JSON array throws JSONException here and no file is touched;
            // files committed before a later failure keep their writes.
            JSONArray jsonArray = new JSONArray(jsonStr);
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if(jsonObject==null){
                    continue;
                }
                // optString yields an empty string when the key is absent, so elements without a
                // file name are skipped.
                String spFileName = jsonObject.optString("spFileName");
                if(TextUtils.isEmpty(spFileName)){
                    continue;
                }else{
                    Log.d("ParseJsonToSaveSpUtil","parseJsonDataToSaveSp: spName = "+spFileName);
                    SharedPreferences sharedPreferences = context.getSharedPreferences(spFileName, Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    JSONArray keyValues = jsonObject.optJSONArray("keyValues");
                    // An absent or empty "keyValues" array skips the file without a commit, and
                    // the opened editor is dropped.
                    if(keyValues == null||keyValues.length()==0){
                        continue;
                    }
                    for(int j = 0;j<keyValues.length();j++){
                        JSONObject keyValueData = keyValues.optJSONObject(j);
                        if(keyValueData==null){
                            continue;
                        }
                        String keyName = keyValueData.optString("keyName");//键值
                        String value = keyValueData.optString("value");//值
                        // optInt gives 0 when "valueType" is absent or not numeric, so the entry
                        // falls to the default branch and nothing is stored for it.
                        int  valueType = keyValueData.optInt("valueType");//类型
                        // Parse failures are caught per entry, so one bad value skips only its own
                        // key: {"keyName":"n","value":"5","valueType":1} stores int 5, while "abc"
                        // or "3000000000" with type 1 is logged and the loop goes on.
                        try {
                        switch (valueType){
                            case 1:
                                edit.putInt(keyName,Integer.valueOf(value));
                                break;
                            case 2:
                                edit.putFloat(keyName,Float.valueOf(value));
                                break;
                            case 3:
                                edit.putLong(keyName,Long.valueOf(value));
                                break;
                            case 4:                                                             
                                edit.putString(keyName,String.valueOf(value));
                                break;
                            case 5:
                                // Boolean.valueOf never throws; it gives true only for "true" in
                                // any letter case and false for anything else.
                                edit.putBoolean(keyName,Boolean.valueOf(value));
                                break;
                            default:
                                break;
                        }
                        } catch (NumberFormatException e) {
                            Log.e("ParseJsonToSaveSpUtil","parseJsonDataToSaveSp: invalid value for key "+keyName);
                        }
                    }
                    // commit writes synchronously, once per file.
                    edit.commit();
                }

            }
        } catch (JSONException e) {
           e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("ParseJsonToSaveSpUtil","parseJsonDataToSaveSp: end");

    }
}
