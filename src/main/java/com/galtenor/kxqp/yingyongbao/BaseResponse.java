package com.galtenor.kxqp.yingyongbao;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the app store's answers: one page of a ranking list (parseResponse, then getData), and
 * the answer to a report (sendWithRetry). A list page is a JSON object
 * {"ret":0,"hasNext":true|false,"&lt;list key&gt;":[entries]}; ret 0 means success.
 * Both calls block, so they run off the UI thread.
 */
public abstract class BaseResponse {
    private static final int TIMEOUT_MS = 10000;
    /** Tries per report before it counts as failed. */
    private static final int REPORT_TRIES = 3;

    private JSONArray data;

    /** Key of the entry array in a page of this list. */
    protected abstract String getListKey();

    /**
     * Fetches the request's next page and keeps its entries for getData. On any failure the data
     * is null and the request's page is left as it was, so the next call asks for it again.
     */
    public void parseResponse(Context context, BaseRequest request) {
        data = null;
        try {
            String text = httpCall(request.getPageUrl(), null);
            JSONObject json = new JSONObject(text);
            if (json.optInt("ret", -1) != 0) {
                Log.e("BaseResponse", "parseResponse: ret=" + json.optInt("ret", -1));
                return;
            }
            data = json.optJSONArray(getListKey());
            if (data == null) {
                data = new JSONArray();
            }
            request.onPageLoaded(json.optBoolean("hasNext", false));
        } catch (Exception e) {
            Log.e("BaseResponse", "parseResponse: " + e);
        }
    }

    /** Entries of the last page fetched, or null when it failed. */
    public JSONArray getData() {
        return data;
    }

    /** True when a report answer says ret 0. */
    boolean isReportAccepted(String text) {
        try {
            return new JSONObject(text).optInt("ret", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Posts the report for the given entries, trying up to three times. The callback hears once:
     * onSuccess when the server accepted it, otherwise onFailure.
     */
    public static void sendWithRetry(Context context, BaseResponse response, BaseRequest request,
                                     ReportRequest report, JSONArray list, ResultCallback callback) {
        String body = report.buildBody(context, list).toString();
        for (int i = 0; i < REPORT_TRIES; i++) {
            try {
                String text = httpCall(report.getUrl(), body);
                if (response.isReportAccepted(text)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
            } catch (Exception e) {
                Log.e("BaseResponse", "sendWithRetry " + report.getEndpoint() + " try " + (i + 1) + ": " + e);
            }
        }
        if (callback != null) {
            callback.onFailure();
        }
    }

    /** GET when body is null, else POST of the JSON body; returns the answer text of a 200. */
    private static String httpCall(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }
}
