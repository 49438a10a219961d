/*
 * Builds the app-update dialog from a Bundle of update data, opens the package installer for a
 * downloaded APK, and starts or restarts APK downloads. createUpdateDialog reads size, showDialog,
 * content and verName, fills the subtitle and body text, and uses showDialog to decide whether the
 * left button and the never-remind check box appear; button clicks go to the caller's listener,
 * which receives the dialog. downloadApk keeps one DownloadTask per URL in a static map, so a
 * repeated request reuses the existing task. startInstall passes the file with the APK MIME type
 * through a content URI on Android 7.0 and later and a file URI before that.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.banner.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkUpdateUtils {

    /**
     * Returns null when context is null, inflation yields null, or the activity is finishing; the
     * context is cast to Activity, so it must be one. Otherwise it returns a configured dialog
     * that is not yet shown and cannot be cancelled by back or outside taps.
     */
    public static Dialog createUpdateDialog(final Context context, Bundle data, final DialogUtil.DialogClickListener listener) {
        if (context == null) {
            Log.d("ApkUpdateUtils", "getNoticeDialog context is null");
            return null;
        }
        View groupView = LayoutInflater.from(context).inflate(R.layout.dialog_update_eg, null);
        if (groupView == null) {
            return null;
        }

        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d("ApkUpdateUtils", "activity is finish");
            return null;
        }
        float apkSize = data.getFloat("size", (float) 0);//apk大小（b）
        String showDialog = (String) data.get("showDialog");
        String content = (String) data.get("content");
        // Only showDialog "3" forbids cancelling; any other value, null included, allows it.
        boolean allowCancel = TextUtils.equals(showDialog, "2") || !TextUtils.equals(showDialog, "3");
        final String verName = (String) data.get("verName");

        // When the always-enabled setting is on, a remote image is loaded into the title
        // background view.
        if (GlobalConfigStore.isAlwaysEnabled()) {
            ImageView image = groupView.findViewById(R.id.iv_title_bg);
            Glide.with(context).asDrawable().
                    load("https://images.example/app_img/21/1587458189361408.png").
                    into(image);
        }

        // Subtitle is V plus verName, then the size in MB with one decimal when positive: 5242880
        // bytes gives "(5.0MB)". Sizes under 0.1MB (104857.6 bytes) show 0.1MB.
        if (R.id.tv_subtitle != 0) {
            TextView tvSubTitle = (TextView) groupView.findViewById(R.id.tv_subtitle);
            StringBuilder sb = new StringBuilder();
            sb.append("V");
            sb.append(verName);
            //apk大小（b）
            if (apkSize > 0) {
                float tempSize = apkSize / (1024f * 1024);
                if (apkSize < 104857.6f) {
                    tempSize = 0.1f;
                }
                sb.append("(");
                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                sb.append(String.format("%.1f", tempSize));
                sb.append("MB)");
            }
            tvSubTitle.setText(sb.toString());
        }

        if (R.id.tv_content != 0) {
            TextView tvContent = (TextView) groupView.findViewById(R.id.tv_content);
            // Missing or blank content falls back to a built-in message chosen by Wi-Fi state.
            if (content == null || "".equals(content.trim())) {
                //未连接wifi时显示no wifi的文案
                ConnectivityManager systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = systemService.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean connectWifi = info != null && info.isConnected();//true--已连接wifi
                if (connectWifi) {
                    int new_version_update = R.string.new_version_update;
                    if (new_version_update != 0) {
                        tvContent.setText(new_version_update);
                    }
                } else {
                    // Looks up new_no_wifi_version_update0 when cancelling is allowed and
                    // new_no_wifi_version_update1 when it is not; a missing resource gives id 0
                    // and the layout text stays.
                    int noWifiVersionUpdateStrId = context.getResources().getIdentifier("new_no_wifi_version_update" + (allowCancel ? 0 : 1), "string", context.getPackageName());
                    if (noWifiVersionUpdateStrId != 0) {
                        tvContent.setText(noWifiVersionUpdateStrId);
                    }
                }
            } else {
                // 有内容时显示配置的内容
                tvContent.setText(content.replaceAll("#", "\n"));
            }
        }

        // Forced update: the left button is hidden, leaving only the right button.
        if (!allowCancel) {//不允许取消
            if (R.id.tv_left != 0) {
                final View tvLeft = groupView.findViewById(R.id.tv_left);
                tvLeft.setVisibility(View.GONE);
            }
        }

        if (allowCancel) {//允许弹窗取消
            if (R.id.ll_check_box_never_remind != 0 &&
                    R.id.check_box_never_remind != 0) {
                View llCheckBox = groupView.findViewById(R.id.ll_check_box_never_remind);
                final CheckBox checkBox = (CheckBox) groupView.findViewById(R.id.check_box_never_remind);
                if (llCheckBox != null && checkBox != null) {
                    llCheckBox.setVisibility(View.VISIBLE);
                    llCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                    // Stores verName under isCheckVn on any dismissal while the box is checked,
                    // whichever button led to it.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (checkBox.isChecked()) {
                                //记录检查更新的版本号
                                Log.d("ApkUpdateUtils", "verName = " + verName);
                                SettingsStore.getInstance(context).putString("isCheckVn", verName);
                            }
                        }
                    });
                }
            }
            if (R.id.tv_left != 0) {
                final View tvLeft = groupView.findViewById(R.id.tv_left);
                if (tvLeft != null) {
                    tvLeft.setVisibility(View.VISIBLE);
                    tvLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog does nothing else on click; dismissing it is up to the
                            // listener.
                            listener.onClickLeft(dialog);
                        }
                    });
                }
            }
        }
        if (R.id.tv_right != 0) {
            final View tvRight = groupView.findViewById(R.id.tv_right);
            if (tvRight != null) {
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClickRight(dialog);
                    }
                });
            }
        }

        dialog.setContentView(groupView);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // The window is full width, as tall as its content, centred, with the dialog background
        // color.
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        return dialog;
    }

    /**
     * Does nothing when context or file is null or the file does not exist; a failure to start the
     * installer is logged, not thrown.
     */
    public static void startInstall(Context context, File file) {
        Log.d("ApkUpdateUtils", "startInstall ");
        if (context != null && file != null && file.exists()) {
            Log.d("ApkUpdateUtils", "file = " + file.getAbsolutePath());
            Uri uriForFile= null;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any earlier flags, then NEW_TASK is added so a non-Activity
                // context can start the installer; the read grant lets the installer open the
                // content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 授予临时读取权限.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uriForFile = AppHelper.getFileUri(context, file);
            }else{
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uriForFile = Uri.fromFile(file);
            }
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ApkUpdateUtils", "exception = " + e.getMessage());
            }
        }
    }

    /**
     * Keyed by URL; the shown code never removes entries, so each URL keeps its task for the life
     * of the process.
     */
    private static Map<String, DownloadTask> downloadTasks = new HashMap<>();

    public static void downloadApk(Context context, String url) {
        downloadApk(context, url, false);
    }

    public static void downloadApk(Context context, String url, boolean silent) {
        // The stored MD5 falls back to the literal "MD5" and is attached only to new tasks; a
        // reused task keeps the checksum it was created with.
        String mD5 = SettingsStore.getInstance(context).getString("MD5", "MD5");
        Log.d("ApkUpdateUtils", "download " + context + ", " + url + ", " + silent + ", " + mD5);
        try {
            // A known URL restarts its existing task with the new silent flag instead of starting
            // a second download.
            if (downloadTasks.containsKey(url)) {
                DownloadTask task = downloadTasks.get(url);
                task.setSilent(silent);
                task.start(false, true, !GlobalConfigStore.backupAppConfig(context));
            } else {
                DownloadTask task = new DownloadTask(context);
                task.setUrl(url);
                task.setMd5(mD5);

                task.setSilent(silent);
                downloadTasks.put(url, task);
                // The finish listener only logs.
                task.finishListener = new DownloadTask.DownloadFinishListener() {
                    @Override
                    public void onFinish() {
                        Log.d("ApkUpdateUtils", "finish: ");
                    }
                };
                task.start(false, true, !GlobalConfigStore.backupAppConfig(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
