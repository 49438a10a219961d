package com.galtenor.kxqp;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.res.AppResources;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.NotificationUtil;

import java.util.Timer;

public class SmtCntService extends Service {

    private static boolean debug = true;
    static private Context appContext;
    private static ISmtServComp servComp;
    private static ServiceConnection connection;
    private static long lastBindTime;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean debug = SmtCntService.debug;
            if (debug) {
                LogUtil.log("SmtCntService", "handleMessage: msg = " + msg.what);
            }
            switch (msg.what) {
                case 1:
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case 2:
                    if (SmtCntService.this != null) {
                        stopSelf();
                    }
                    break;
                case 3:
                    final AppHelper appHelper = AppHelper.getInstance();
                    appHelper.init(appContext);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            appHelper.setProcessFlag(appContext.getPackageName() + ":smtcnt", true);
                            SmtCntService.this.initPltSafely("0", appContext.getPackageName() + "/com.galtenor.kxqp.SmtServService", 3690);
                        }
                    }).start();
                    break;
            }
        }
    };
    private Timer timer;
    private boolean stopRequested = false;
    private IBinder binder = new CntServiceHelper();

    static {
        try {
            System.loadLibrary("apmeplt");
        } catch (Throwable e) {
            Log.e("SmtCntService", "static initializer: has throwable = " + e.getMessage());
        }
    }

    private void bindServ() {
        if (connection == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    servComp = ISmtServComp.Stub.asInterface(iBinder);
                    if (debug) {
                        LogUtil.log("SmtCntService", "onServiceConnected: mIssc = " + servComp);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    if (debug) {
                        LogUtil.log("SmtCntService", "onServiceDisconnected: mIssc = " + servComp);
                    }
                    servComp = null;
                    boolean bgRunning = true;
                    if (debug) {
                        LogUtil.log("SmtCntService", "onServiceDisconnected: bgRunning = " + bgRunning + ",mIssc = " + servComp);
                    }
                    if (bgRunning) {
                        Intent smtServiceIntent = new Intent("com.galtenor.kxqp.action.SmtServService");
                        smtServiceIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        AppStateHelper.startService(appContext, smtServiceIntent);
                    }
                }
            };
        }
        try {
            final Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
            getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    private void unbindServ() {
        if (connection != null) {
            if (servComp != null) {
                getApplicationContext().unbindService(connection);
                servComp = null;
                connection = null;
            }
        }
    }

    public boolean initPltSafely(String pkg, String action, int count) {
        try {
            return initPlt(pkg, action, count);
        } catch (Throwable e) {
            return false;
        }
    }

    native public boolean initPlt(String pkg, String action, int count);

    @Override
    public IBinder onBind(Intent intent) {
        if (debug) {
            LogUtil.log("SmtCntService", "onBind, mCntSvcHelper = " + binder);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        if (timer != null) {
        }
        bindServ();
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 3 * 1000);
        try {
            boolean hasCompat = Build.VERSION.SDK_INT >= 24;
            Notification notification = null;
            try {
                String appLabel = appContext.getString(AppResources.StringRes.app_name);
                String title = String.format(appContext.getString(AppResources.StringRes.app_running), appLabel);
                String desc = appContext.getString(AppResources.StringRes.note_background_running);
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                PendingIntent pIntent = PendingIntent.getActivity(appContext, 0, intent, 0x08000000);
                notification = new NotificationUtil.NotificationBuilder()
                        .setIconName("icon")
                        .setTitle(title)
                        .setText(desc)
                        .setShowLargeIcon(false)
                        .setIntent(pIntent)
                        .setNoClear(false)
                        .build(appContext);
            } catch (NoSuchMethodError e) {
                LogUtil.log("SmtCntService", "Notification.Builder NoSuchMethodError");
            } catch (Exception e) {
                LogUtil.log("SmtCntService", "Notification.Builder Exception");
            }
            if (notification == null) {
                notification = new Notification();
            }
            if (Build.VERSION.SDK_INT >= 16) {
                notification.priority = -2;
            }
            int id = hasCompat ? 0x10000000 : 20732;
            startForeground(id, notification);
            Intent intent = new Intent("com.galtenor.kxqp.action.srvready");
            intent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("src", 1);
            appContext.startService(intent);
        } catch (Exception e) {
            Log.e("SmtCntService", "startForeground has exception " + e.getMessage());
        }
        handler.removeMessages(2);
        // Some Lenovo A3860 builds are not stopped automatically
        if (!"Lenovo".equals(Build.BRAND) ||
                Build.PRODUCT == null || !Build.PRODUCT.contains("A3860")) {

            handler.sendEmptyMessageDelayed(2, 30 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!stopRequested) {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
            intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
            try {
                startService(intent);
            } catch (Exception e) {
            }
        }
        if (debug) {
            LogUtil.log("SmtCntService", "onDestroy, mCntSvcHelper = " + binder);
        }
        handler.removeMessages(2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debug) {
            LogUtil.log("SmtCntService", "onStartCommand, mCntSvcHelper = " + binder);
        }
        String action = null;
        if (intent != null) {
            stopRequested = intent.getBooleanExtra("stop", false);
            action = intent.getAction();
        }
        if (action != null
                && action.equals("com.galtenor.kxqp.action.smtcnt")) {
            return START_NOT_STICKY;
        }
        if (stopRequested) {
            unbindServ();
            stopService(new Intent(this, SmtCntService.class));
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 3 * 1000);
            return START_STICKY;
        }
        if (debug) {
            LogUtil.log("SmtCntService", "onStartCommand startId = " + startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class CntServiceHelper extends ISmtCntComp.Stub {
        @Override
        public void empty() {

        }

        public SmtCntService getService() {
            if (debug) {
                LogUtil.log("SmtCntService", "getService, SmtCntService.this = " + SmtCntService.this);
            }
            return SmtCntService.this;
        }
    }
}
