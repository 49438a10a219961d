package com.galtenor.kxqp;

import android.content.Context;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the app's remote app data from its server and keeps the last answer in preferences.
 */
public class RemoteDataLoader {
    private static final String PREFS = "remote_data";

    /**
     * Blocking: call off the main thread. A failed request leaves the kept data as it was.
     */
    public static void load(Context context) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CommonData.REMOTE_APP_DATA_URL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("app_data", out.toString("UTF-8")).apply();
        } catch (Exception e) {
            LogUtil.debug("RemoteDataLoader", "load: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
