/*
 * Checks a version server for a newer build of this app and drives the update dialogs that follow.
 * fetchServerConfig builds a GET URL from getUrlPath, which carries channel, signature, device and
 * installed-package parameters, and parses the reply into serverConfig. On request,
 * parseServerConfig copies those fields into a Bundle and posts processVersionBundle to the main
 * thread, which compares version codes, may show the dialog and broadcasts "HaveNewVersion".
 * checkNewVersionForMulti is a separate path: it compares versions of a companion package kept in
 * the "ext_app_info" prefs and offers a download with a progress dialog. The singleton carries
 * state from one call to the next, such as the listener, the dialogHandled flag, serverConfig and
 * serverVerName.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.device.ParamEncoder;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateChecker {
    /**
     * Sent as the ent query value by fetchServerConfig through getUrlPath, so callers must change
     * it before fetching for it to take effect.
     */
    public static int entType = 1;
    private Context appContext;
    private static ApkUpdateChecker instance;
    /**
     * Keeps only the application context, so the singleton never holds on to an Activity passed in
     * by a caller.
     */
    private ApkUpdateChecker(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static ApkUpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ApkUpdateChecker(context);
        }
        return instance;
    }

    public DownProgressDialogUtil getApkUpdater() {
        return apkUpdater;
    }

    /**
     * Created on the first download click in showMultiUpdateDialog, so getApkUpdater returns null
     * until then.
     */
    private DownProgressDialogUtil apkUpdater;
    private Dialog updateDialog;
    private String downloadUrl;
    private String serverVerName;
    /**
     * Replaced by each successful fetchServerConfig and cleared by a refusal in the update dialog
     * unless dialogHandled was set.
     */
    private UpdateInfo serverConfig;
    /**
     * One-shot: cleared right after onRefuse or onAccept fires, so each dialog reports to the
     * listener set before it.
     */
    private UpdateCallback listener;
    /**
     * When true, a refusal keeps serverConfig; the refuse handler resets it to false, so it covers
     * a single refusal.
     */
    private boolean dialogHandled;
    /**
     * Static cache for getUid; once a non-null value is read it is never re-read.
     */
    private static String UID = null;
    private Handler mainHandler;
    private int lastestVersion = -1;
    /**
     * Packages added to the next app-list build and then cleared, so they are reported once.
     */
    private List<String> extraPackages = new ArrayList<>();

    {
        // Bound to the main looper so that work posted from background threads, including dialogs,
        // runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the main thread, posted by parseServerConfig, which also sets serverVerName before
     * posting so that isVersionChecked sees the current name. A showDialog of "2" shows the dialog
     * unless the user already marked this version name as checked, and "3" always shows it. Any
     * other value shows nothing, but the broadcast still goes out for a newer version.
     */
    private void processVersionBundle(Context context, Bundle versionBundle) {
        if (versionBundle == null) return;

        String sver = (String) versionBundle.get("serverVersionCode");
        LogUtil.debug("ApkVersionInfo", "serverVersionCode = " + sver);
        String showDialog = (String) versionBundle.get("showDialog");
        if (!StringUtil.isEmpty(sver)) {
            // The code is parsed with Integer.parseInt inside isNewerVersion, so a non-numeric
            // value throws NumberFormatException out of this method.
            Boolean isNew = isNewerVersion(sver);
            SettingsStore.getInstance(context).putBoolean("isNewVersion", isNew);
            boolean isChecked = isVersionChecked(context, serverVerName);
            if (isNew) {
                float size = versionBundle.getFloat("size", 0);

                LogUtil.debug("ApkVersionInfo", "showDialog = " + showDialog);
                if (TextUtils.equals(showDialog, "2")) {
                    if (!isChecked) {
                        showUpdateDialog(context, versionBundle);
                    }
                } else if (TextUtils.equals(showDialog, "3")) {
                    showUpdateDialog(context, versionBundle);
                }

                // Sent for every newer version whether or not a dialog was shown, so receivers can
                // mark the update themselves.
                Intent intent = new Intent();
                intent.setAction("HaveNewVersion");
                intent.putExtra("msg", "msg");
                intent.putExtra("showDialog", showDialog);
                intent.putExtra("from", "main");
                appContext.sendBroadcast(intent);
            }
        } else {
            // An empty or missing server code clears the flag rather than storing false.
            SettingsStore.getInstance(appContext).remove("isNewVersion");
        }
    }

    /**
     * Builds a label such as "V2.3(50.0)" from the stored companion info, then shows the
     * multi-update dialog. Its checkbox records a skipped version, and its right button downloads
     * and installs the package.
     */
    private void showMultiUpdateDialog(final Activity activity, int from) {
        LogUtil.debug("ApkVersionInfo", "showUpdateDialogForMulti: ");
        String s_size = PrefsHelper.getString(activity, "ext_app_info", "size", "0");
        // The default is "0", so missing info gives size 0 and an empty label rather than
        // returning here; a non-numeric stored size makes parseFloat throw.
        if (TextUtils.isEmpty(s_size)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        float size = Float.parseFloat(s_size);
        LogUtil.debug("ApkVersionInfo", "showUpdateDialogForMulti: size = " + size);
        if (size > 0) {
            String vname = PrefsHelper.getString(activity, "ext_app_info", "vname", "");
            sb.append("V").append(vname);
            // The size is in bytes and is shown in MB with one decimal; anything under a tenth of
            // a MB shows as 0.1. For example 52428800 / 1048576 = 50.0, while 2000 shows 0.1.
            float ks = size < 104857.6f ? 0.1f : size / (1024 * 1024);
            // The format string is looked up by name at run time; when that resource does not
            // exist, a bare "%.1f" is used instead.
            int id_new_size = activity.getResources().getIdentifier("new_version_size", "string", activity.getPackageName());
            if (id_new_size != 0) {
                sb.append("(").append(String.format(activity.getResources().getString(id_new_size), ks)).append(")");
            } else {
                sb.append("(").append(String.format("%.1f", ks)).append(")");
            }
        }
        MultiDialogHandler dialogHandler = new MultiDialogHandler();
        dialogHandler.setButtonListener(new MultiDialogHandler.CheckListener() {
            @Override
            public void onClickLeft2() {

            }

            // Stores the skipped code with a timestamp; checkNewVersionForMulti honours it for one
            // day, and only for from == 1.
            @Override
            public void onCheckedChanged2(boolean checked) {
                if (checked) {
                    String verCode  = PrefsHelper.getString(activity, "ext_app_info", "vcode", "");
                    LogUtil.debug("ApkVersionInfo", "verCode = " + verCode);
                    PrefsHelper.putString(activity, "ext_app_info", "checkedVc", verCode);
                    PrefsHelper.putLong(activity, "ext_app_info", "checkedVc_time", System.currentTimeMillis());
                } else {
                    PrefsHelper.remove(activity, "ext_app_info", "checkedVc");
                }
            }

            @Override
            public void onClickRight2() {
                final String path = PrefsHelper.getString(activity, "ext_app_info", "path", "");
                if (apkUpdater == null) {
                    apkUpdater = new DownProgressDialogUtil();
                }
                // path is the engine apk's address: downloaded with the progress dialog, then installed
                apkUpdater.setFileSize(PrefsHelper.getString(activity, "ext_app_info", "size", "0"));
                activity.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Broadcasts from other downloads share this action, so only those whose
                        // urlpath matches this download are handled.
                        if (!TextUtils.equals(path, intent.getStringExtra("urlpath"))) {
                            return;
                        }
                        int progress = intent.getIntExtra("progress", 0);
                        apkUpdater.setDialogProgress(activity, progress);
                        // At 100 the receiver unregisters itself and installs the file named by
                        // the filename extra from the app's APK directory; only the last path
                        // segment of that extra is used.
                        if (progress >= 100) {
                            activity.unregisterReceiver(this);
                            apkUpdater.installApk(activity, DownProgressDialogUtil.getApkDir(activity)
                                    + File.separator + new File(String.valueOf(intent.getStringExtra("filename"))).getName());
                        }
                    }
                }, new IntentFilter(activity.getPackageName() + ".download.progress"));
                apkUpdater.toDownload(activity, path);
            }
        });

        Map<String, String> extra = new HashMap<>();
        extra.put("version", sb.toString());
        // The "not remind" option is offered only for from == 1, the only case in which the skip
        // record is later read.
        extra.put("showNotRemind", String.valueOf(from == 1 ? true : false));
        Dialog updateDialog = dialogHandler.showDialogForMulti(activity, 9, extra);
        if (updateDialog != null) {
            if (!updateDialog.isShowing()) {
                updateDialog.setCanceledOnTouchOutside(false);
                updateDialog.show();
            }
        }
    }

    /**
     * Shows the server-driven update dialog. Mode "3" sets contentOnOneLine to true, and "2" or
     * any other value leaves it false. The left button reports a refusal and the right button
     * starts the download.
     */
    private void showUpdateDialog(Context context, Bundle versionBundle) {
        final String url = (String) versionBundle.get("url");
        float size = versionBundle.getFloat("size", 0);

        final String showDialog = (String) versionBundle.get("showDialog");
        final int targetUpdate = versionBundle.getInt("targetUpdate", 0);
        final int targetId = versionBundle.getInt("targetId", 0);

        LogUtil.debug("ApkVersionInfo", "showDialogUpdate: targetUpdate = " + targetUpdate + ", " + targetId + ", " + showDialog);
        boolean contentOnOneLine = false;
        if (TextUtils.equals(showDialog, "2")) {
            contentOnOneLine = false;
        } else if (TextUtils.equals(showDialog, "3")) {
            contentOnOneLine = true;
        }
        final boolean contentOnOneLineCopy = contentOnOneLine;
        // Any dialog still showing is closed first, so only one update dialog is on screen at a
        // time.
        dismissDialog();
        updateDialog = ApkUpdateUtils.createUpdateDialog(context, versionBundle, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // In mode "3" this handler does not dismiss the dialog on refusal; it is dismissed
                // only in the other modes.
                if (!contentOnOneLineCopy) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                EventTracker event = EventTracker.getInstance().newEvent()
                        .setDescription("拒绝").setPriKey1(85000)
                        .setPriKey2(2);
                // The tracked id is the targetId for targeted updates; otherwise one of two fixed
                // codes separates mode "3" from the other modes.
                event.setIntKey0(targetUpdate == 1 ? targetId : (contentOnOneLineCopy ? 888888 : 777777))
                        .build().send(context);

                // Refusing drops the fetched config unless setDialogHandled(true) was called
                // beforehand; the flag is then reset for the next dialog.
                if (!dialogHandled) {
                    setServerConfig(null);
                }
                dialogHandled = false;
                if (listener != null) {
                    listener.onRefuse();
                    listener = null;
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The listener is captured before the background hop. Its presence decides the
                // download flag, while the UI runnable re-reads the field so that onAccept fires
                // at most once.
                final UpdateCallback callback = listener;
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker downloadEvent = EventTracker.getInstance().newEvent()
                                .setDescription("升级").setPriKey1(85000)
                                .setPriKey2(3);
                        downloadEvent.setIntKey0(targetUpdate == 1 ? targetId : (contentOnOneLineCopy ? 888888 : 777777))
                                .build().send(context);
                        if (callback != null) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAccept();
                                        listener = null;
                                    }
                                }
                            });
                        }
                        // showToast is true when no callback was set; startDownload then passes
                        // its negation on to downloadApk.
                        startDownload(url, callback == null);
                    }
                });
            }
        });
        if (updateDialog != null) {
            // The dialog is shown only for a live Activity; with any other context it is created
            // but never displayed.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    // Made non-cancelable, so the back key cannot close it without a button
                    // choice.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                    EventTracker tipEvent = EventTracker.getInstance().newEvent()
                            .setDescription("定向更新弹窗展示").setPriKey1(85000)
                            .setPriKey2(1);
                    tipEvent.setIntKey0(targetUpdate == 1 ? targetId : (contentOnOneLineCopy ? 888888 : 777777))
                            .build().send(context);
                }
            }
        }
    }

    /**
     * Strictly greater counts as newer: native 120 with server 121 gives true, and 121 with 121
     * gives false.
     */
    public Boolean isGreater(int vnative, int vserver) {
        boolean isYes = false;
        if (vserver > vnative) {
            isYes = true;
        }
        return isYes;
    }

    /**
     * If the local lookup fails, getVersionCode returns -1, so any non-negative server code counts
     * as newer.
     */
    public Boolean isNewerVersion(String server_versionCode) {
        return isGreater(getVersionCode(), Integer.parseInt(server_versionCode));
    }

    /**
     * getUrlParam begins with "&", so the result reads "...?ent=1&needInfo=1&issl=1&chid=...".
     */
    public String getUrlPath(int ent) {
        return CommonData.CHECKVERSIONURL + "?ent=" + ent+"&needInfo=1"+getUrlParam();

    }

    /**
     * Merges package names from the per-uid app lists for uids 0 through getMaxUid inclusive, then
     * the no-uid list, hasSetDefault and extraPackages, keeping the first occurrence of each. It
     * returns a JSON array of pkg, ver, abi and, when the APK file exists, innerVer. The result is
     * a JSON array string, not URL parameters, and "" when no entry was built.
     */
    public String getUrlParam(List<String> hasSetDefault) {
        int uidMax = PlatSdk.getMaxUid(appContext);
        String result = "";
        List<String> mUidAuthPkgList = new ArrayList<>();
        LogUtil.debug("ApkVersionInfo", "getUrlPath: start app list");
        JSONArray jsonArray = new JSONArray();
        //获取每个uid的app_info
        for (int j = 0; j <= uidMax; j++) {
            ArrayList<GaltenorAppInfo> lists = InitialData.getInstance(appContext).getAppList(-1, j);
            for (int k = 0; k < lists.size(); k++) {
                String packageName = lists.get(k).getAppPackageName();
                if (!mUidAuthPkgList.contains(packageName)) {
                    mUidAuthPkgList.add(packageName);
                }
            }
        }
        //获取nouid的app_info
        ArrayList<GaltenorAppInfo> noUid = InitialData.getInstance(appContext).getAppList(1);
        if (noUid != null && noUid.size() > 0) {
            for (int j = 0; j < noUid.size(); j++) {
                String packageName = noUid.get(j).getAppPackageName();
                if (!mUidAuthPkgList.contains(packageName)) {
                    mUidAuthPkgList.add(packageName);
                }
            }
        }
        if (hasSetDefault != null && hasSetDefault.size() > 0) {
            for (int j = 0; j < hasSetDefault.size(); j++) {
                String pkg = hasSetDefault.get(j);
                if (!mUidAuthPkgList.contains(pkg)) {
                    mUidAuthPkgList.add(pkg);
                }
            }
        }

        // extraPackages is cleared after it is merged, so a later build without a fresh
        // setExtraPackages call omits those packages.
        if(extraPackages.size() > 0) {
            for (int j = 0; j < extraPackages.size(); j++) {
                String pkg = extraPackages.get(j);
                if (!mUidAuthPkgList.contains(pkg)) {
                    mUidAuthPkgList.add(pkg);
                }
            }
            extraPackages.clear();
        }

        for (int j = 0; j < mUidAuthPkgList.size(); j++) {
            JSONObject jsonObj = new JSONObject();
            String packageName = mUidAuthPkgList.get(j);
            // Empty names are skipped here rather than when merging, so they never reach the
            // array.
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            try {
                jsonObj.put("pkg", packageName);
                jsonObj.put("ver", AppHelper.getVersionCode(appContext, packageName));
                jsonObj.put("abi", ActionManager.is64BitApp(appContext, packageName) ? 64 : 32);
                // If getApkPath returns null, new File throws and the catch below drops that
                // package from the array.
                String path = ActionManager.getApkPath(appContext, packageName);
                File pathFile = new File(path);
                if (pathFile.exists()) {
                    jsonObj.put("innerVer", AppHelper.getApkVersionCode(appContext, path));
                }


                jsonArray.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.debug("ApkVersionInfo", "getUrlPath: end app list " + jsonArray.toString());
        if (jsonArray.length() == 0) {
            return result;
        } else {
            return jsonArray.toString();
        }
    }

    /**
     * Offers the companion package update only when the stored "enabled" value is 1 or a force
     * update is set, and only when the package is installed. It compares three codes: cvc, the
     * version the user skipped; nvc, the version from the server; and lvc, the version installed.
     * from == 2 reports "already newest" when there is nothing to offer, and from == 1 applies the
     * one-day skip.
     */
    public void checkNewVersionForMulti(final Activity activity, final int from) {
        LogUtil.debug("ApkVersionInfo", "checkIsNewVersionForMulti: " + from);
        String pkg = PrefsHelper.getString(activity, "ext_app_info", "pkg", "");
        boolean isInstalled = AppHelper.isInstalled(activity, pkg);
        boolean isEnabled = (PrefsHelper.getInt(activity, "ext_app_info", "enabled", -1) == 1);
        boolean isForceUpdate = VersionManager.getInstance().isForceUpdate();
        LogUtil.debug("ApkVersionInfo", "checkIsNewVersionForMulti: " + pkg + ", " + isInstalled + ", " + isEnabled);
        if (!(isEnabled || isForceUpdate)) {
            return;
        }
        if (!isInstalled) return;
        final VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(activity);
        // This call runs on the calling thread, and its result gates the dialog; the prefs below
        // are read only after it returns.
        boolean isDone = versionManager.checkVersion(6000, 6000);
        int cvc_int = 0;
        int nvc_int = 0;
        String cvc = PrefsHelper.getString(activity, "ext_app_info", "checkedVc", "0");
        String nvc = PrefsHelper.getString(activity, "ext_app_info", "vcode", "0");
        if (from == 1) {
            long time = PrefsHelper.getLong(activity, "ext_app_info", "checkedVc_time", 0l);
            // Math.abs makes a clock moved backwards count as elapsed time too.
            long gap = Math.abs(System.currentTimeMillis() - time);
            LogUtil.debug("ApkVersionInfo", "checkIsNewVersionForMulti: " + gap + ", " + time);
            try {
                cvc_int = Integer.parseInt(cvc);
            } catch (Exception e) {
                e.printStackTrace();
                cvc_int = 0;
            }
            // a skipped version is only remembered for one day
            if (gap >= 86400000L) {
                PrefsHelper.remove(activity, "ext_app_info", "checkedVc");
                cvc_int = 0;
            }
        }

        try {
            // An unparsable server code leaves nvc at 0, which the check below treats as already
            // up to date.
            nvc_int = Integer.parseInt(nvc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int lvc_int = AppHelper.getVersionCode(activity, pkg);
        LogUtil.debug("ApkVersionInfo", "cvc = " + cvc_int + ", nvc = " + nvc_int + ", lvc = " + lvc_int + ", " + isDone);

        // For from values other than 1, cvc stays 0, so only the installed version can suppress
        // the dialog.
        if (cvc_int >= nvc_int || lvc_int >= nvc_int) {
            if (from == 2) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showMessage(activity, ResourceUtil.getString(activity, "now_is_new_version"));
                    }
                });
            }
            return;
        }

        if (isDone) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMultiUpdateDialog(activity, from);
                }
            });
        }

    }

    /**
     * Performs a blocking GET, so it must run off the main thread, where Android would throw
     * NetworkOnMainThreadException. An https URL uses VersionManager's socket factory; any other
     * URL opens a plain connection. Both use a five-second connect timeout and no read timeout. On
     * any exception the error is logged, and serverConfig keeps its earlier value if parsing was
     * not reached.
     */
    public void fetchServerConfig(Context context, boolean readLocalCache) {
        InputStream readXML = null;
        HttpURLConnection urlConnection = null;
        HttpsURLConnection connectionSSL = null;
        String path = getUrlPath(entType);

        LogUtil.debug("ApkVersionInfo", "path = " + path);
        String url = path;
        try {
            boolean ssl = true;
            if (url == null || !url.startsWith("https")) {
                ssl = false;
            }
            URL inUrl = new URL(url);
            if (ssl) {
                connectionSSL = (HttpsURLConnection) inUrl.openConnection();
                connectionSSL.setSSLSocketFactory(VersionManager.getInstance().getSslSocketFactory());
                connectionSSL.setConnectTimeout(5000);
                connectionSSL.setRequestMethod("GET");
                readXML = connectionSSL.getInputStream();
            } else {
                urlConnection = (HttpURLConnection) inUrl.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("GET");
                readXML = urlConnection.getInputStream();
            }
            LogUtil.debug("ApkVersionInfo", "checkIsNewVersion: readXML = " + readXML);
            serverConfig = ApkXmlReadUtil.getInstance().parseUpdateXml(readXML);
            // With readLocalCache, the fresh config is parsed and posted for display right away;
            // without it, callers use getServerConfig or parseServerConfig later.
            if (readLocalCache) {
                parseServerConfig(context, readLocalCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection disconnected whether or not the fetch
            // succeeded.
            if (readXML != null)
                try {
                    readXML.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (urlConnection != null)
                urlConnection.disconnect();
            if (connectionSSL != null)
                connectionSSL.disconnect();
        }
    }

    public UpdateInfo getServerConfig() {
        return serverConfig;
    }

    /**
     * Puts every parameter inline in the query, including the installed codes of this package and
     * its ".b64" companion; get64VersionCode gives -1 when the companion is absent.
     */
    public String getFullUrl(int ent) {
        return CommonData.CHECKVERSIONURL + "?chid=" + getMainChannelId() + "&subchid="
                + getSubChannelId() + "&pkg=" + getPackageName() + ".b64&vc=" + getVersionCode()
                + "&vc_64="+get64VersionCode()+"&ent=" + ent + "&sn=" + getSignature() + "&imei="
                + PhoneInfoUser.getDeviceImei(appContext) + "&aid=" + PhoneInfoUser.getAndroidId(appContext, true) + "&uid=" + getUid() + "&rid=" + ConfigManager.getInstance().getRid(appContext)
                + "&api=" + Build.VERSION.SDK_INT + "&release=" + Build.VERSION.RELEASE
                + "&model=" + ParamEncoder.encode(PhoneInfo.getModel()) + "&brand=" + ParamEncoder.encode(PhoneInfo.getBrand()) +
                "&abTest=" + GlobalConfigStore.getAbTest(appContext)+"&needInfo=1";
    }

    public void setServerConfig(UpdateInfo serverConfig) {
        this.serverConfig = serverConfig;
    }

    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }

    public void setDialogHandled(boolean dialogHandled) {
        this.dialogHandled = dialogHandled;
    }

    /**
     * Compares against the name saved under "isCheckVn"; an empty or null name is never treated as
     * checked.
     */
    public boolean isVersionChecked(Context context, String verName) {
        if (!TextUtils.isEmpty(verName)) {
            String savedVerName = SettingsStore.getInstance(context).getString("isCheckVn", "");
            return TextUtils.equals(savedVerName, verName);
        }
        return false;
    }

    /**
     * Returns whether a download was started; an empty or null URL starts nothing.
     */
    protected boolean startDownload(String url, boolean showToast) {
        if (!StringUtil.isEmpty(url) && url != null) {
            ApkUpdateUtils.downloadApk(appContext, url, !showToast);
            return true;
        }
        return false;
    }

    /**
     * Copies the list rather than keeping it; null simply empties the pending set.
     */
    public void setExtraPackages(List<String> extraPackages) {
        this.extraPackages.clear();
        if(extraPackages!=null) {
            this.extraPackages.addAll(extraPackages);
        }
    }

    public interface UpdateCallback {
        public void onAccept();
        public void onRefuse();
    }

    /**
     * Looks only at the dialog mode; it does not check whether the server version is actually
     * newer.
     */
    public boolean shouldShowDialog(Context context) {
        if (serverConfig != null) {
            String showDialog = serverConfig.getShowDialog();
            if (TextUtils.equals(showDialog, "2")) {
                return true;
            } else if (TextUtils.equals(showDialog, "3")) {
                return true;
            }
        }
        return false;

    }

    /**
     * Copies serverConfig into a Bundle for processVersionBundle and stores the MD5, version name
     * and code in SettingsStore. It also sets downloadUrl and serverVerName as it goes. It returns
     * true only when there is no config, and false otherwise. When post is false it only stores
     * values and shows nothing.
     */
    public boolean parseServerConfig(Context context, boolean post) {
        LogUtil.debug("ApkVersionInfo", "parseServerConfigForUpdateApk: " + serverConfig + ", " + post);
        if(serverConfig == null) return true;

        String sver = serverConfig.getVersionCode();
        String url = serverConfig.getUrl();
        downloadUrl = url;
        String md5 = serverConfig.getMd5();
        SettingsStore.getInstance(context).putString("MD5", md5);

        final String verName = serverConfig.getVersionName();
        final String greyList = serverConfig.getShowDialog();
        serverVerName = verName;
        final String content = serverConfig.getContent();
        final int targetUpdate = serverConfig.getTargetUpdate();
        final int targetId = serverConfig.getTargetId();

        final Bundle versionBundle = new Bundle();
        versionBundle.putString("serverVersionCode", sver);
        if (!TextUtils.isEmpty(greyList)) {
            versionBundle.putString("showDialog", greyList);
        }
        String s_size = serverConfig.getSize();
        if (s_size != null && s_size.length() > 0) {
            try {
                // The size is parsed as an integer, so a decimal size such as "12.5" throws, is
                // logged, and leaves the Bundle size at its 0 default.
                versionBundle.putFloat("size", Integer.parseInt(s_size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(url)) {
            versionBundle.putString("url", url);
        }

        if (!TextUtils.isEmpty(verName)) {
            versionBundle.putString("verName", verName);
        }

        if (!TextUtils.isEmpty(content)) {
            versionBundle.putString("content", content);
        }
        versionBundle.putInt("targetUpdate", targetUpdate);
        versionBundle.putInt("targetId", targetId);
        LogUtil.debug("ApkVersionInfo", "verName = " + serverVerName);
        SettingsStore.getInstance(context).putString("mVerName", verName);
        SettingsStore.getInstance(context).putString("mVerCose", sver);
        // Posted to the main handler because this is reached from fetchServerConfig's background
        // thread and processVersionBundle may show dialogs.
        if (post) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processVersionBundle(context, versionBundle);
                }
            });
        }
        return false;
    }

    public String getServerVerName() {
        return serverVerName;
    }

    /**
     * Returns -1 if the package lookup fails.
     */
    public int getVersionCode() {
        int versionCode = -1;
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public int get64VersionCode() {
        int versionCode = -1;
        try {
            // The companion package is this package's name plus ".b64"; -1 means it is not
            // installed.
            String packname = appContext.getPackageName() + ".b64";
            versionCode = appContext.getPackageManager().getPackageInfo(packname, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ApkVersionInfo", "getLocalVersionCode_64: has exception = " + e.getMessage());
        }
        return versionCode;
    }

    public String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * Returns null if the lookup fails, and the channel getters below dereference it without
     * checking.
     */
    public ApplicationInfo getAppInfo() {
        ApplicationInfo packageInfo = null;
        try {
            packageInfo = appContext.getApplicationContext().getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public int getMainChannelId() {
        // Bundle.getInt returns 0 when the key is absent from the manifest meta-data.
        return getAppInfo().metaData.getInt("MainChId");
    }

    public int getSubChannelId() {
        return getAppInfo().metaData.getInt("SubChId");
    }

    /**
     * Returns the first signing certificate as a character string, or null on any failure.
     */
    public String getSignature() {
        PackageInfo packageInfo;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.signatures[0].toCharsString();
            }
        } catch (Exception ex) {
        }
        return null;

    }

    /**
     * Reads "uid" from the "userInfo" prefs once and caches it. While nothing is stored it returns
     * null and re-reads on every call. On API 11 and above, MODE_MULTI_PROCESS is added so that
     * values written by other processes can be seen.
     */
    public String getUid() {
        if (UID != null) {
            return UID;
        }
        if (appContext == null) {
            return UID;
        }
        try {
            UID = appContext.getSharedPreferences("userInfo",
                    (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getString("uid", null);
        } catch (Exception ex) {
        }
        if (UID != null) {
            return UID;

        } else {
            return UID;
        }
    }

    public String getPlaceholderUrl() {
        return CommonData.CHECKVERSIONURL + "?placeholder=1" + getUrlParam();
    }

    /**
     * Carries the same fields as getUrlParam but as a JSON object, without manufacturer and
     * without saving the VIP type. appArray is Base64-encoded and then URL-encoded even here;
     * Base64.DEFAULT wraps lines, so the newlines become %0A. Returns null if building fails.
     */
    public String buildParams() {
        String appoloExitInfo = getAppArrayParam();
        if (!TextUtils.isEmpty(appoloExitInfo)) {
            String base64Str = Base64.encodeToString(appoloExitInfo.getBytes(), Base64.DEFAULT);
            try {
                appoloExitInfo = URLEncoder.encode(base64Str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each build also stores the encoded app list through saveMultiAppList.
            ApkInfoUser.saveMultiAppList(appContext, appoloExitInfo);
        }
        boolean wxArmV8 = ActionManager.isWxArm64(appContext);

        JSONObject obj = new JSONObject();
        try {
            obj.put("issl", 1);
            obj.put("chid", getMainChannelId());
            obj.put("subchid", getSubChannelId());
            obj.put("pkg", getPackageName());
            obj.put("sn", getSignature());
            obj.put("imei", PhoneInfoUser.getDeviceImei(appContext));
            obj.put("aid", PhoneInfoUser.getAndroidId(appContext, true));
            obj.put("uid", getUid());
            obj.put("rid", ConfigManager.getInstance().getRid(appContext));
            obj.put("vipType", VipManager.getVipType(appContext));
            obj.put("api", Build.VERSION.SDK_INT);
            obj.put("release", Build.VERSION.RELEASE);
            obj.put("model", ParamEncoder.encode(PhoneInfo.getModel()));
            obj.put("brand", ParamEncoder.encode(PhoneInfo.getBrand()));
            obj.put("abTest", GlobalConfigStore.getAbTest(appContext));
            if (!TextUtils.isEmpty(appoloExitInfo))
                obj.put("appArray", appoloExitInfo);
            obj.put("vc", ApkInfoUser.getApkVersionCode(appContext));
            obj.put("firstApkVer", ApkInfoUser.getFirstApkVersion(appContext));
            obj.put("lastApkVer", ApkInfoUser.getLastApkVersion(appContext));
            obj.put("mainver", ApkInfoUser.getMainVersion(appContext));
            obj.put("firstMainVer", ApkInfoUser.getFirstMainVersion(appContext));
            obj.put("apkMainVer", ApkInfoUser.getCurrentMainVersion(appContext));
            obj.put("compver", VersionManager.getInstance().getCompVersion(appContext));
            obj.put("firstCompVer", ApkInfoUser.getFirstCompVersion(appContext));
            obj.put("apkCompVer", ApkInfoUser.getCurrentCompVersion(appContext));
            obj.put("wxAbi", wxArmV8 ? "64" : "32");
            obj.put("targetSdkVer", ApkInfoUser.getTargetSdkVersion(appContext));
            obj.put("lang", Locale.getDefault().getLanguage());
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every call rebuilds the installed-package list, consuming any extraPackages, and saves both
     * the list and the VIP type. The result starts with "&" so it can be appended after an
     * existing query.
     */
    public String getUrlParam() {
        String appoloExitInfo = getAppArrayParam();
        if (!TextUtils.isEmpty(appoloExitInfo)) {
            String base64Str = Base64.encodeToString(appoloExitInfo.getBytes(), Base64.DEFAULT);
            try {
                appoloExitInfo = URLEncoder.encode(base64Str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApkInfoUser.saveMultiAppList(appContext, appoloExitInfo);
        }
        boolean wxArmV8 = ActionManager.isWxArm64(appContext);
        ApkInfoUser.saveVipType(appContext, VipManager.getVipType(appContext));
        return "&issl=1&chid="
                + getMainChannelId() + "&subchid="
                + getSubChannelId() + "&pkg="
                + getPackageName() + "&sn="
                + getSignature() + "&imei="
                + PhoneInfoUser.getDeviceImei(appContext) + "&aid="
                + PhoneInfoUser.getAndroidId(appContext, true) + "&uid="
                + getUid() + "&rid="
                + ConfigManager.getInstance().getRid(appContext) + "&vipType="
                + VipManager.getVipType(appContext) + "&api="
                + Build.VERSION.SDK_INT + "&release="
                + Build.VERSION.RELEASE + "&model="
                + ParamEncoder.encode(PhoneInfo.getModel()) + "&brand="
                + ParamEncoder.encode(PhoneInfo.getBrand()) + "&manufacturer="+ ParamEncoder.encode(PhoneInfoUser.getManufacturer())
                + "&abTest=" + GlobalConfigStore.getAbTest(appContext) +
                (TextUtils.isEmpty(appoloExitInfo) ? "" : "&appArray=" + appoloExitInfo)
                + "&vc=" + ApkInfoUser.getApkVersionCode(appContext)
                + "&firstApkVer=" + ApkInfoUser.getFirstApkVersion(appContext)
                + "&lastApkVer=" + ApkInfoUser.getLastApkVersion(appContext)
                + "&mainver=" + ApkInfoUser.getMainVersion(appContext)
                + "&firstMainVer=" + ApkInfoUser.getFirstMainVersion(appContext)
                + "&apkMainVer=" + ApkInfoUser.getCurrentMainVersion(appContext)
                + "&compver=" + VersionManager.getInstance().getCompVersion(appContext)
                + "&firstCompVer=" + ApkInfoUser.getFirstCompVersion(appContext)
                + "&apkCompVer=" + ApkInfoUser.getCurrentCompVersion(appContext)
                + "&wxAbi=" + (wxArmV8 ? "64" : "32")
                + "&targetSdkVer=" + ApkInfoUser.getTargetSdkVersion(appContext)
                + "&lang=" + Locale.getDefault().getLanguage()
                ;
    }

    /**
     * Consumes the pending extraPackages because it calls the list-building method with no
     * defaults.
     */
    public String getAppArrayParam() {
        return getUrlParam(null);
    }



    /**
     * The reference is cleared only when the dialog was showing, so a hidden dialog stays
     * referenced until the next dismissal.
     */
    public void dismissDialog() {
        if(updateDialog!=null) {
            if(updateDialog.isShowing()) {
                try {
                    updateDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateDialog = null;
            }
        }


    }
}
