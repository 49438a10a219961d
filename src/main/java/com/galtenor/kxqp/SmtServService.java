package com.galtenor.kxqp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.DefaultPushEnvironment;
import com.android.spush.handler.PushMessageHandler;
import com.android.spush.handler2.StoredPushHandler;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LauncherNotificationHelper;
import com.galtenor.appmanager.util.ParseJsonToSaveSpUtil;
import com.galtenor.kxqp.pay.ali.TicketUtil;
import com.galtenor.kxqp.platforms.StatisticsService;
import com.galtenor.kxqp.utils.DownloadComponentService;
import com.galtenor.kxqp.utils.TaskListener;

import org.json.JSONObject;

/**
 * The app's own long-lived background service in the main process. Screens and helpers hand it
 * work by action (startService) and bind to it to keep the process alive; it also hosts the push
 * module (DefaultPushEnvironment names this class).
 * <ul>
 * <li>com.galtenor.kxqp.action.init: platform init (PlatSdk.sdkInit), then broadcasts
 * "&lt;pkg&gt;.action.init.done"; a device without its server uid asks the account server for it.</li>
 * <li>&lt;pkg&gt;.action.write.info: writes values into this process's preferences (type 5: "info" is
 * a JSON list of {spFileName, keyValues[{keyName, value, valueType}]}; type 2: pay info; type 9:
 * the package/file this launch belongs to).</li>
 * <li>action.get.custom.info: keeps the customised package found in the APK.</li>
 * <li>&lt;pkg&gt;.action.active.app: marks the app activated (touTiaoApi/active_app).</li>
 * <li>com.galtenor.kxqp.action.upload: hands the upload to StatisticsService.</li>
 * <li>&lt;pkg&gt;.action.dcomp, &lt;pkg&gt;.action.download (ranking rows, ad tiles): a download with progress
 * broadcasts (DownloadComponentService).</li>
 * <li>&lt;pkg&gt;.action.pg: a cloned app was started; starts the keep-alive SmtCntService.</li>
 * <li>&lt;pkg&gt;.action_show_lancher_notification: the delayed back-home notification.</li>
 * <li>push alarms (&lt;pkg&gt;.action.PULL_INFO_ALARM, ...): the push module.</li>
 * </ul>
 */
public class SmtServService extends Service {
    private static final String TAG = "SmtServService";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new ISmtServComp.Stub() {
    };
    private PushMessageHandler pushHandler;
    /** Hears the download worker's thread start and end; this service stays up either way. */
    private final TaskListener downloadListener = new TaskListener() {
        @Override
        public void onTaskStart(Thread thread) {
            Log.d(TAG, "download start " + thread.getName());
        }

        @Override
        public void onTaskEnd(Thread thread) {
            Log.d(TAG, "download end " + thread.getName());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            pushHandler = new PushMessageHandler();
            pushHandler.init(this, new DefaultPushEnvironment());
            pushHandler.setHandlerChain(StoredPushHandler.createChain(this));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: push init failed " + e);
            pushHandler = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand: " + action);
        if (pushHandler != null) {
            try {
                pushHandler.dispatchIntent(intent, startId);
            } catch (Exception e) {
                Log.e(TAG, "push dispatch: " + e);
            }
        }
        if (intent == null || action == null) {
            return START_STICKY;
        }
        String pkg = getPackageName();
        if (action.equals("com.galtenor.kxqp.action.init")) {
            handleInit(intent);
        } else if (action.equals(pkg + ".action.write.info")) {
            handleWriteInfo(intent);
        } else if (action.equals("action.get.custom.info")) {
            String customized = intent.getStringExtra("customized_pkg");
            if (!TextUtils.isEmpty(customized)) {
                getSharedPreferences("main_process", Context.MODE_PRIVATE).edit()
                        .putString("customized_pkg", customized).apply();
            }
        } else if (action.equals(pkg + ".action.active.app")) {
            getSharedPreferences("touTiaoApi", Context.MODE_PRIVATE).edit()
                    .putBoolean("active_app", true).apply();
        } else if (action.equals("com.galtenor.kxqp.action.upload")) {
            Intent upload = new Intent(this, StatisticsService.class);
            upload.setAction(action);
            if (intent.getExtras() != null) {
                upload.putExtras(intent.getExtras());
            }
            try {
                startService(upload);
            } catch (Exception e) {
                Log.e(TAG, "upload: " + e);
            }
        } else if (action.equals(pkg + ".action.dcomp") || action.equals(pkg + ".action.download")) {
            new DownloadComponentService(downloadListener, this).handleIntent(intent);
        } else if (action.equals(pkg + ".action.pg")) {
            try {
                startService(new Intent(this, SmtCntService.class));
            } catch (Exception e) {
                Log.e(TAG, "start SmtCntService: " + e);
            }
        } else if (LauncherNotificationHelper.handleShowNotificationAction(this, intent, handler)) {
            // scheduled there
        } else if (pushHandler != null) {
            pushHandler.handleAction(intent, action);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (pushHandler != null) {
            pushHandler.stop();
            pushHandler = null;
        }
    }

    private void handleInit(Intent intent) {
        int style = intent.getIntExtra("defDisplayStyle", -1);
        Log.d(TAG, "init: defDisplayStyle = " + style);
        try {
            PlatSdk.getInstance().sdkInit(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "init: " + e);
        }
        Intent done = new Intent(getPackageName() + ".action.init.done");
        done.setPackage(getPackageName());
        sendBroadcast(done);
        if (!ConfigManager.getInstance().isUidEnabled(this)) {
            requestUid();
        }
    }

    /** The device's uid comes from the account server and is kept where ConfigManager.getUid reads it. */
    private void requestUid() {
        final Context context = getApplicationContext();
        TicketUtil.requestUid(context, getSharedPreferences("USERINFO", Context.MODE_PRIVATE),
                new HttpUtil.StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String uid = new JSONObject(EncryptUtil.decrypt(result, CommonData.AESKey)).optString("uid");
                            if (!TextUtils.isEmpty(uid)) {
                                context.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS).edit()
                                        .putString("uid", uid).apply();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "uid: " + e);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.e(TAG, "uid: " + error);
                    }
                });
    }

    private void handleWriteInfo(Intent intent) {
        int type = intent.getIntExtra("type", -1);
        SharedPreferences main = getSharedPreferences("main_process", Context.MODE_PRIVATE);
        if (type == 5) {
            ParseJsonToSaveSpUtil.saveJsonToSp(this, intent.getStringExtra("info"));
        } else if (type == 2) {
            String info = intent.getStringExtra("info");
            if (info != null) {
                main.edit().putString("pay_info", info).apply();
            }
        } else if (type == 9) {
            main.edit().putString("belongPkgFile", intent.getStringExtra("belongPkgFile"))
                    .putString("belongPkg", intent.getStringExtra("belongPkg")).apply();
        } else {
            Log.d(TAG, "write.info: unknown type " + type);
        }
    }
}
