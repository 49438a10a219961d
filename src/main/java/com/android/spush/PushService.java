/*
 * Runs the push cycle. On first start, a handler message resets a one-hour alarm aimed at the
 * registered service. fetchPushDetail runs on a new thread: it gathers device, app and channel
 * parameters plus the latest stored indexes, requests the push URL, parses the reply into pending
 * items and saves them. After saving, it broadcasts that new messages exist and asks the registry
 * to start the service. The environment passed to the constructor supplies the URL, the service
 * class name, versions, user id and extra parameters.
 */
package com.android.spush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.kxqp.net.http.HttpClient;
import com.galtenor.kxqp.net.http.HttpRequest;
import com.galtenor.kxqp.net.http.HttpResponse;
import com.galtenor.kxqp.net.http.UrlBuilder;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class PushService extends PushServiceBase {
    private static final String TAG = "SPushService";
    private static final int MSG_REQUEST_PUSH_SHAKEHAND = 1;
    private static final int MSG_REQUEST_PUSH_DETAIL = 2;
    private static final int MSG_REQUEST_PUSH_SAVETODB = 3;
    /**
     * Turns on verbose logs and a toast. PushDbHelper also reads it.
     */
    public static boolean DEBUG = false;
    private Context context;
    private String pushUrl = CommonData.PUSH_MESS_URL;
    private MessageHandler handler;
    /**
     * Holds items between the worker thread that parses a response and handleSaveToDb, which
     * copies and then clears them. The constructor replaces this list with a LinkedList.
     */
    private List<PushItem> pendingItems = new ArrayList<PushItem>(5);
    private StringBuffer periodBuffer = new StringBuffer();
    private PushEnvironment pushConfig;
    private boolean ready = true;
    private boolean firstStart = true;
    public static boolean autoStart = true;

    public PushService(Context context, PushEnvironment config) {
        super(context);
        this.context = context;
        this.pushConfig = config;
        this.pushUrl = pushConfig.getPushUrl(this.context);
        // The service class name is registered here, and resetPushAlarm later reads it back to aim
        // its alarm.
        PushServiceRegistry.setServiceClassName(pushConfig.getServiceClassName(this.context));
        if (DEBUG) Log.e(TAG, "onCreate###");
        handler = new MessageHandler();
        pendingItems = new LinkedList<>();
        PushLifecycle.register(context);
    }

    /**
     * Removes any queued message with the same code before posting, so repeated calls leave one
     * pending message whose delay restarts. time is in milliseconds, and arg2 is set to 1 on every
     * message sent this way.
     */
    public void scheduleLocalMessage(Context context, int msg, int time) {
        if (DEBUG) Log.i(TAG, "scheduleLocalMsg nMsg=" + msg + ", time = " + time);
        handler.removeMessages(msg);
        Message timer = handler.obtainMessage(msg);
        timer.arg2 = 1;
        handler.sendMessageDelayed(timer, time);
    }

    /**
     * Only the first call does anything: it posts the shakehand message at once, which resets the
     * alarm. intent and startId are ignored.
     */
    public void handleStart(Intent intent, int startId) {
        if (firstStart) {
            firstStart = false;
            Log.d(TAG, "");
            scheduleLocalMessage(context, MSG_REQUEST_PUSH_SHAKEHAND, 0);
        }
    }

    /**
     * Lets the environment add its own request parameters by changing the map in place.
     */
    public void dispatchData(HashMap<String, Object> map) {
        if (pushConfig != null) {
            pushConfig.addExtraParams(map);
        }
    }

    public void onDestroyPush() {
        if (DEBUG) Log.e(TAG, "onDestroy###");
        PushLifecycle.unregister(context);
        // Passing a null token removes every pending message and callback from this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void resetPushAlarm() {
        Log.d(TAG, "resetPushAlarm");
        Intent anIntent;
        PendingIntent pendingIntent;
        try {
            // Builds an action from the package name plus ".action.RESET_TIME_ALARM" and sets the
            // registered service class as the explicit target.
            anIntent = new Intent(context.getPackageName()
                    + ".action.RESET_TIME_ALARM");
            anIntent.setClassName(context, PushServiceRegistry.getServiceClassName());
            pendingIntent = PendingIntent.getService(context, 0, anIntent, 0);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Cancels any matching earlier alarm first so that only one stays pending. The new
            // alarm fires 60*60*1000 ms (one hour) from now on the RTC clock, which does not wake
            // the device.
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 60 * 60 * 1000,
                    pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchPushDetail() {
        if (!PhoneInfo.isNetworkConnected(context)) {
            return;
        }
        boolean savePushLog = DEBUG;
        if (savePushLog) {
            Toast.makeText(context, "pushDetailData", Toast.LENGTH_SHORT).show();
        }
        final HashMap<String, Object> params = new HashMap<String, Object>();
        PushTracker.track(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String chId = String.valueOf(ApkInfo.readMainChannel(context));
                params.put("chid", chId);
                params.put("subchid", ApkInfo.readSubChannel(context));
                params.put("pkg", context.getPackageName());
                params.put("", ApkInfo.getApkVersionCode(context));
                params.put("mainver", ApkInfo.getCurrentMainVersion(context));
                params.put("compver", pushConfig.getCompVersion(context));
                params.put("", ApkInfo.getApkVersionName(context));
                params.put("api", android.os.Build.VERSION.SDK_INT);
                params.put("sdkV", android.os.Build.VERSION.RELEASE);
                String brand = PhoneInfo.getBrand();
                // Spaces are removed and the value is lower-cased, so "Pixel 7" becomes "pixel7".
                // Model gets the same treatment.
                brand = brand.replace(" ", "").toLowerCase().trim();
                params.put("brand", brand);
                String model = PhoneInfo.getModel();
                model = model.replace(" ", "").toLowerCase().trim();
                params.put("model", model);
                params.put("", PhoneInfo.getDeviceIdentifier(context));

                PackageManager pm = getAppPackageManager();
                // Reads another installed app's version by a fixed package name. If that app is
                // not installed, the lookup throws and these parameters are left out.
                try {
                    PackageInfo packageinfo = pm.getPackageInfo(
                            "com.tencent.mm", 0);
                    params.put("wxCode", packageinfo.versionCode);
                    params.put("", packageinfo.versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "exception = " + e.getMessage());
                }

                if (pushConfig.isUidEnabled(context)) {
                    params.put("uid", pushConfig.getUid(context));
                }
                String appVersion = pushConfig.getAppVersion(context);
                if (appVersion != null) {
                    params.put("ouid", appVersion);
                }
                params.put("issl", "1");
                // The per-type latest indexes are sent as URL-safe Base64 of their JSON text, then
                // URL-encoded as the data parameter. If URL encoding throws, the plain Base64 is
                // sent instead.
                JSONObject dataJson = PushItem.buildIndexJson(context);
                Log.d(TAG, "dataJson = " + dataJson);
                String version = Base64.encodeToString(dataJson.toString().getBytes(), Base64.URL_SAFE);

                try {
                    version = URLEncoder.encode(version, "UTF-8");
                    if (DEBUG) {
                        byte[] temp = Base64.decode(URLDecoder.decode(version, "UTF-8"),
                                Base64.URL_SAFE);
                        Log.v(TAG, "ver encode:" + new String(temp));
                    }
                    Log.v(TAG, "" + version);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception " + e.getMessage());
                }

                params.put("data", version);
                // Environment parameters are added last, so they can overwrite any key set above.
                dispatchData(params);
                String url = UrlBuilder.build(pushUrl, params);
                Log.d(TAG, "run: url = " + url);
                // Uses 15-second connect and read timeouts. A null reply means a non-200 status.
                String _responseJson = postRequest(
                        url, 15000, 15000);
                try {
                    if (_responseJson != null) {
                        Log.d(TAG, "result = " + _responseJson);
                        // Parsed items are added to the shared list and then saved on this same
                        // worker thread.
                        pendingItems.addAll(PushItem.parseItems(_responseJson, periodBuffer));
                        handleSaveToDb();
                    } else {
                        Log.d(TAG, "handleCheckerShakehandRequest: error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Returns the body only for HTTP 200, and null for any other status.
     */
    public static String postRequest(String url, int connTimeout, int readTimeout) {
        HttpResponse response = new HttpClient.HttpClientBuilder()
                .readTimeout(readTimeout)
                .connectTimeout(connTimeout).build().newCall(new HttpRequest.HttpRequestBuilder()
                        .url(url).build()).execute();
        if (response.code() == 200) {
            return response.body().string();
        }
        return null;
    }

    private void handleShakehand() {
        Log.d(TAG, "");
        resetPushAlarm();
    }

    /**
     * Copies the pending list and clears it, so items added later form a new batch. Every item
     * goes to saveItem, which skips those already stored with the same index and type.
     */
    private void handleSaveToDb() {
        Log.d(TAG, "handleCheckerSaveToDB");
        List<PushItem> items = new ArrayList<PushItem>();
        ArrayList<PushItem> newMessages = new ArrayList<PushItem>();
        items.addAll(pendingItems);
        pendingItems.clear();
        for (PushItem item : items) {
            PushDbHelper.getInstance(context).saveItem(item);
            if (item.getType() != PushItem.typeThirdApp) {
                newMessages.add(item);
            }
        }
        // The broadcast goes out when the batch held at least one item whose type is not thirdApp,
        // even if saveItem skipped that item as a duplicate.
        if (newMessages.size() > 0) {
            Intent intent = new Intent(getAppPackageName() + ".hasNewPushMsg");
            broadcast(intent);
        }
        // Sending notify
        if (DEBUG) Log.i(TAG, "Asking LBService to impl pushes");
        // Called after every save pass, even when the batch is empty.
        PushServiceRegistry.startService(context);
    }

    /**
     * Only the shakehand code does any work. The detail and save codes only log in debug mode.
     */
    private final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_PUSH_SHAKEHAND:
                    if (DEBUG) Log.e(TAG, "MSG_REQUEST_PUSH_SHAKEHAND");
                    handleShakehand();
                    break;
                case MSG_REQUEST_PUSH_DETAIL:
                    if (DEBUG) Log.e(TAG, "MSG_REQUEST_PUSH_DETAIL");
                    break;
                case MSG_REQUEST_PUSH_SAVETODB:
                    if (DEBUG) Log.e(TAG, "MSG_REQUEST_PUSH_SAVETODB");
                    break;
            }
        }
    }
}
