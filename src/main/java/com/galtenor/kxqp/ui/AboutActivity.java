/*
 * Runs the about screen: it shows the installed version, opens the help, rating, protocol,
 * privacy, contact and official-download pages, and checks for updates. checkUpdate downloads an
 * update XML on a worker thread and stores the version name, code and MD5 in SettingsStore. It
 * then posts message 1 to handler, which compares version codes on the UI thread and may show the
 * update dialog, the new-version badge and a broadcast. Message 0 shows a network error toast
 * instead. The keys "isNewVersion", "isSeeAbout", "seeVn", "mVerName" and "mVerCose" link
 * onCreate, onResume, the handler and closeAbout. Quick taps on the version text, logo, app name
 * and top area share one timestamp buffer and open debug dialogs or toggle logging.
 */
package com.galtenor.kxqp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.avds.AvdIdManager;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.res.AppResources.AnimRes;
import com.galtenor.kxqp.res.AppResources.DrawableRes2;
import com.galtenor.kxqp.res.AppResources.IdRes;
import com.galtenor.kxqp.res.AppResources.LayoutRes;
import com.galtenor.kxqp.res.AppResources.StringRes;
import com.galtenor.kxqp.res.AppResources.StyleRes;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.GradeUtil;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.dump.DumpNotifier;
import com.galtenor.appmanager.util.ApkDownloadCompleteReceiver;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.ApkUpdateUtils;
import com.galtenor.appmanager.util.ApkXmlReadUtil;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogController;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.SettingsStore;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.StringUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.UpdateInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 关于我们页面
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener{
    int groupCode = -1;
    int subGroupCode = -1;
    /**
     * Set to this in onCreate before anything else runs; the handler, the dialogs and the static
     * helpers all receive it as their Context.
     */
    private Context context;
    /**
     * Red dot and version label of the update badge; either may be null when the layout lacks the
     * view, so each use checks for null first.
     */
    private ImageView newVersionDot;
    private TextView newVersionText;
    /**
     * Reset to false in onCreate and set to true by showNewVersionBadge; updateSeenState reads it
     * on exit to decide whether the badge counts as seen.
     */
    private boolean hasNewVersion;
    /**
     * Cached update dialog, built on the first showUpdateDialog call; both dialog buttons set it
     * back to null, so the next call rebuilds it with fresh text.
     */
    private Dialog updateDialog = null;
    private String [] helpTags = {"upgrade", "faq"};
    private String [] upgradeTags = {"upgrade"};
    /**
     * Rebuilt on every showProgressDialog call; Back sets it to null, which also stops
     * checkUpdate's error path from showing its toast.
     */
    private Dialog progressDialog = null;
    private TextView helpFeedbackText;
    private TextView gradeText;
    /**
     * Registered by startDownload and unregistered in onDestroy or by the next startDownload, so
     * at most one instance is registered at a time.
     */
    private ApkDownloadCompleteReceiver downloadReceiver;
    /**
     * Written on checkUpdate's worker thread from the parsed XML and read later on the UI thread
     * by the update dialog and startDownload.
     */
    private String downloadUrl;
    private String serverVersionName;
    private String latestVersionMessage;
    private String networkErrorMessage;
    private String tag = "AboutActivity";
    private ImageView logoView;
    /**
     * Sliding window of the last three tap times, shared by the version text, logo, app name and
     * top-area listeners; each tap shifts left and appends now. Example: taps at 1000, 1300 and
     * 1800 ms give [1000, 1300, 1800], and 1800 - 1000 = 800 < 1000 fires the action. Because the
     * buffer is shared, taps spread over different views also count.
     */
    long[] clickTimes = new long[3];
    private DumpNotifier dumper;
    private ViewBinder viewBinder;
    private TextView appNameText;
    /**
     * Scratch holder reused in onCreate and the badge code for whichever resource id is being
     * looked up next; it carries no lasting meaning between uses.
     */
    private int resId;

    /**
     * Opened by checkUpdate's worker thread and disconnected in its finally block.
     */
    private HttpURLConnection connection;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main looper and handleMessage runs on the UI thread; worker code posts here to
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by checkUpdate when the XML could not be parsed or the request failed.
                case 0:
                    Toast.makeText(context, networkErrorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Message 1 carries the server version code as a string and, optionally, the
                    // APK size in bytes as a float.
                    Bundle bundle = msg.getData();
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    if (!StringUtil.isEmpty(serverVersionCode)) {
                        // The server code must be a decimal integer string, since Integer.parseInt
                        // is applied to it here.
                        int versionCodeCurrent = ApkUpdateChecker.getInstance(context).getVersionCode();
                        Boolean isGreater = ApkUpdateChecker.getInstance(context).isGreater(versionCodeCurrent,
                                Integer.parseInt(serverVersionCode));
                        // The comparison result is persisted so onCreate can show the badge on the
                        // next visit without a network call.
                        SettingsStore.getInstance(context).putBoolean("isNewVersion", isGreater);
                        if (isGreater) {
                            // Defaults to 0 when checkUpdate could not parse a size, and
                            // showUpdateDialog then leaves the size suffix off.
                            float size = bundle.getFloat("size", 0);
                            showUpdateDialog(size);
                            showNewVersionBadge(View.VISIBLE);
                            // Announces the new version to other receivers with the
                            // "HaveNewVersion" action, marking the source as "about".
                            Intent intent = new Intent();
                            intent.setAction("HaveNewVersion");
                            intent.putExtra("msg", "msg");
                            intent.putExtra("from", "about");
                            context.sendBroadcast(intent);
                            // Returning here skips the up-to-date toast below, which otherwise
                            // runs for an empty code or a false comparison.
                            return;
                        }
                    }
                    Toast.makeText(context, latestVersionMessage, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示更新弹窗
     */
    private void showUpdateDialog(float size) {
        // Wi-Fi state is read on each call but used only while building the dialog, so a cached
        // dialog keeps the text chosen at its build time.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The layout is built only when no dialog is cached; while one is cached, the call below
        // just shows it again.
        if (updateDialog == null) {
            ViewGroup layout = (ViewGroup) NotchHelper.inflateLayout(context, "dialog_update_version");
            View linearLayout = layout.findViewById(IdRes.ll_UpdateVersion);

            // A resource id of 0 means that resource is absent in this build, so each optional
            // part of the dialog is guarded by its own id check.
            if (DrawableRes2.dr_border_dialog != 0) Versioning.setBackgroundDrawable(
                    DrawableRes2.dr_border_dialog, linearLayout, context.getResources());

            if (IdRes.tv_about_updateContent != 0) {
                TextView updateContent = (TextView)layout.findViewById(IdRes.tv_about_updateContent);
                // Connected Wi-Fi selects the plain update text; any other state, including a
                // device with no Wi-Fi interface (null info), selects the no-Wi-Fi variant.
                if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                    if (StringRes.new_version_update != 0)
                        updateContent.setText(StringRes.new_version_update);
                } else {
                    if (StringRes.new_no_wifi_version_update0 != 0)
                        updateContent.setText(StringRes.new_no_wifi_version_update0);
                }
            }

            if (IdRes.tv_about_updateVersionCode != 0) {
                TextView versionCodeText = (TextView)layout.findViewById(IdRes.tv_about_updateVersionCode);
                StringBuilder version = new StringBuilder();
                // The label starts as "V" plus the server version name, for example "V2.0", and
                // gets a size suffix only when size > 0.
                version.append("V" + serverVersionName);
                if (size > 0) {
                    float sizeMb;
                    // size is the value parsed from the server in checkUpdate. Anything under 1024
                    // * 1024 * 0.1 is shown as 0.1; otherwise it is divided by 1048576, e.g.
                    // 15728640 / 1048576 = 15.0.
                    if (size < (float)(1024 * 1024 * 0.1)) {
                        //if a very small apk, still display to 0.1MB
                        sizeMb = (float)0.1;
                    } else {
                        //size / 1024 / 1024
                        sizeMb = size / (1024 * 1024);
                    }
                    // With the size string resource, its format pattern receives sizeMb; without
                    // it the fallback prints one decimal, so 15.0 MB gives "V2.0(15.0)".
                    if (StringRes.new_version_size != 0) {
                        version.append("(");
                        version.append(String.format(context.getResources().getString(StringRes.new_version_size), sizeMb));
                        version.append(")");
                    } else {
                        version.append("(");
                        version.append(String.format("%.1f", sizeMb));
                        version.append(")");
                    }
                }
                versionCodeText.setText(version.toString());
            }

            if (IdRes.btn_about_noUpdate!= 0) {
                View noUpdateButton = layout.findViewById(IdRes.btn_about_noUpdate);
                noUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The No button only closes the dialog and clears the cache; nothing is
                        // persisted, so the badge set by the handler stays.
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                        }
                    }
                });
            }

            if (IdRes.btn_about_yesUpdate!= 0) {
                View yesUpdateButton = layout.findViewById(IdRes.btn_about_yesUpdate);
                yesUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Yes button starts the download only if the dialog was still showing;
                        // a second tap after dismissal does nothing because updateDialog is then
                        // null.
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                            startDownload();
                        }
                    }
                });
            }
            layout.setBackgroundColor(context.getResources().getColor(AppResources.ColorRes.transparent));
            // The layout is made transparent so only the bordered inner panel is visible inside
            // the themed dialog.
            updateDialog = new Dialog(context, StyleRes.pay_custom_dialog_theme);//对话框样式
            updateDialog.setContentView(layout);//对话框界面，自定义的界面
            //调整dialog背景大小
            Window dialogWindow = updateDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            WindowManager windowManager = (WindowManager) layout.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The window is stretched to the full display width and height, and the layout centres
            // its panel inside that area.
            params.width = display.getWidth();
            params.height = display.getHeight();
            dialogWindow.setAttributes(params);
        }
        // The dialog is shown only from a live Activity context; showing a window for a finishing
        // activity fails with a window token error.
        if(updateDialog != null && !updateDialog.isShowing() && context instanceof Activity && !((Activity)context).isFinishing()){
            updateDialog.show();
        }
    }

    /**
     * Sets hasNewVersion even when both views are missing, so updateSeenState still clears the
     * seen flags on exit.
     */
    private void showNewVersionBadge(int visibility) {
        hasNewVersion = true;
        if (newVersionText != null) {
            // mVerName was written by checkUpdate just before it sent message 1, so the label
            // shows the version that was just fetched.
            newVersionText.setText("(V " + SettingsStore.getInstance(context).getString("mVerName", null) + ")");
            newVersionText.setVisibility(visibility);
        }
        if (newVersionDot != null) {
            resId = DrawableRes2.notifice_point;
            Versioning.setBackgroundDrawable(resId, newVersionDot, context);
            newVersionDot.setVisibility(visibility);
        }
    }

    /**
     * 启动系统浏览器下载
     */
    public static void openUrl(Context context) {
        // The preferred URL comes from SharePreferredActivity; any failure to start a viewer, such
        // as no browser installed, ends in the no-browser toast when that string exists.
        Uri uri = Uri.parse(SharePreferredActivity.getPreferredUrl(context));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            if (StringRes.no_browser != 0)
                Toast.makeText(context, context.getResources().getString(StringRes.no_browser), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拷贝到剪贴板
     */
    public static void copyToClipboard(Context context, String id) {
        // The success toast runs only when setText completes; any exception is printed and no
        // toast appears.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(id);
            ToastUtil.show(context, "已复制到剪贴板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for extra binding of the inflated root view; onCreate uses DefaultViewBinder, which
     * keeps the empty default, so bindView does nothing there.
     */
    public abstract class ViewBinder {
        public void bindView(View view) {}
    }

    public class DefaultViewBinder extends ViewBinder {}

    /**
     * Appends one line per banner slot from 1 to b_total, then three fixed splash slots; -1 marks
     * a missing key. With b_total 0 only the "banner:" header is written.
     */
    private void appendAdConfig(SharedPreferences sp, StringBuilder sb) {

        int b_total = sp.getInt("b_total", 0);
        sb.append("banner:\n");
        for(int i = 1;i <= b_total;i++) {
            // Each banner slot's key prefix comes from InitFactory.getPref, and the four counters
            // are read under that prefix plus a suffix.
            String d = InitFactory.getPref("bl",i);
            int con = sp.getInt(d + "con", -1);
            int con2 = sp.getInt(d + "con2", -1);
            int con3 = sp.getInt(d + "con3", -1);
            int subcon =  sp.getInt(d + "subcon", -1);
            sb.append("*br"+i+" : "+ con +" , "+ con2 +" , "+ con3+" , sub = "+subcon+"\n");
        }

        sb.append("splash:\n");
        sb.append("*sp1 : "+sp.getInt("sl_1con", -1) +" , "+sp.getInt("sl_1con2", -1) +" , "+sp.getInt("sl_1con3", -1) +" , sub = "+sp.getInt("sl_1subcon", -1)+"\n");
        sb.append("*sp2 : "+sp.getInt("sl_2con", -1) +" , "+sp.getInt("sl_2con2", -1) +" , "+sp.getInt("sl_2con3", -1) +" , sub = "+sp.getInt("sl_2subcon", -1)+"\n");
        sb.append("*sp3 : "+sp.getInt("sl_3con", -1) +" , "+sp.getInt("sl_3con2", -1) +" , "+sp.getInt("sl_3con3", -1) +" , sub = "+sp.getInt("sl_3subcon", -1)+"\n");
    }

    /**
     * The view is focused before showSoftInput is called, since the input method is shown only for
     * the focused view.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }

    }

    /**
     * Runs only when external storage is mounted; it writes the group text to ".test.cfg" in a
     * hidden folder named after the package, or deletes that file when the text is empty.
     */
    @SuppressLint("SdCardPath")
    private void applyAbTestGroup(EditText etNickname, Dialog dialog) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (etNickname == null) {
                return;
            }
            String filePath = Environment.getExternalStorageDirectory().toString() + "/."+context.getPackageName()+"/";
            File cfgFile = new File(filePath+".test.cfg");
            // The text is read and trimmed here on the UI thread, so the worker below uses only
            // the captured string and never touches the EditText.
            final String input = etNickname.getText().toString().trim();
            Log.d(tag, "handleChangeAbResult: "+ input);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Empty input clears the group. An existing file that fails to delete produces
                    // no toast and leaves the dialog open; a file that is already absent is
                    // reported as cleared.
                    if (TextUtils.isEmpty(input)) {
                        if (cfgFile != null && cfgFile.exists()) {
                            if (cfgFile != null && cfgFile.exists()) {
                                if (cfgFile.delete()) {
                                    // Toasts and dialog dismissal are posted back to the main
                                    // looper because this Runnable runs on a background thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(context, "已清空AB测试分组数据");
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(context, "已清空AB测试分组数据");
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    } else {
                        // Non-empty input replaces the file: it deletes the old file, creates any
                        // missing parent folders, then creates and writes a new file.
                        if (cfgFile != null) {
                            if (cfgFile.exists()) {
                                cfgFile.delete();
                            }
                            if (!cfgFile.getParentFile().exists()) {
                                cfgFile.getParentFile().mkdirs();
                            }
                            try {
                                cfgFile.createNewFile();
                                // The text is written as UTF-8; the inner finally closes the
                                // underlying stream even if writing fails.
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                                        new FileOutputStream(cfgFile),
                                        "UTF-8");
                                try {
                                    BufferedWriter bw = new BufferedWriter(outputStreamWriter);
                                    Log.d(tag, "onClick: changeInfo = "+input);
                                    bw.write(input);
                                    bw.flush();
                                    bw.close();
                                } finally {
                                    outputStreamWriter.close();
                                }
                                // The success toast tells the user to clear app data before the
                                // new group shows; the dialog closes only after the write
                                // succeeded.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, "已更新AB测试分组数据，请清除数据后查看");
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();;
                            }
                        }
                    }

                }
            });

        }
    }

    /**
     * Uses the given view's window token; the Cancel button passes itself, so the keyboard of the
     * dialog window is hidden.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(tag, "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showAdDebugDialog() {
        // From API 11 on, MODE_MULTI_PROCESS is added so values written by other processes are
        // reloaded when these prefs are read.
        SharedPreferences sp = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);

        StringBuilder sb = new StringBuilder();
        appendAdConfig(sp, sb);

        String redPocket = "redPocket";
        Map<String,String> redPocketMap = null;
        sb.append(redPocket + ":\n");
        // The "redPocket2" value is a JSON string parsed by RedPocketView. A link line is added
        // only when at least one of picture, gif or link is set; a parse error is printed and the
        // dialog is still built without it.
        String strRedPocket = sp.getString("redPocket2", "");
        if (!TextUtils.isEmpty(strRedPocket)) {
            RedPocketView redPocketView = new RedPocketView();
            try {
                redPocketMap = redPocketView.parse(strRedPocket);
                if (redPocketMap != null) {
                    String picture = redPocketMap.get("picture");
                    String gif = redPocketMap.get("gif");
                    String link = redPocketMap.get("link");
                    if (!TextUtils.isEmpty(picture) || !TextUtils.isEmpty(gif) || !TextUtils.isEmpty(link)) {
                        sb.append("*" + "link" + ": " + link + "\n");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Stream ids are looked up through AvdIdManager with two fixed keys and listed under
        // "stream:".
        sb.append("stream:" + "\n");
        sb.append("*GdtId: " + AvdIdManager.getStreamId(context, 17) + "\n");
        sb.append("*bdId: " + AvdIdManager.getStreamId(context, 1) + "\n");
        Log.d(tag, "onClick: sb = "+sb.toString());


        String message = sb.toString();
        // The summary dialog closes when the user taps outside it; its left button just dismisses.
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setMessage(message)
                .setTitle("广告配置信息")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setRightText("DEBUG")
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                            // The DEBUG button flips the "ad_debug" flag in the "user_phone_info"
                            // prefs; the toast reports the new state, so an old value of false
                            // reports the switch as on.
                            Boolean adDebug = PrefsHelper.getBoolean(context, "user_phone_info", "ad_debug", false);
                            PrefsHelper.putBoolean(context, "user_phone_info", "ad_debug", !adDebug);
                            ToastUtil.show(context, adDebug? "广告调试开关关闭" : "广告调试开关打开");
                        }
                    }
                })
                .build(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Reached by long-pressing the rating text; the toast appears first because dumpAndShow then
     * collects the data and presents it.
     */
    private void dumpAppData() {
        Toast.makeText(this, NotchHelper.getStringByName(this, "app_data_dumping"), Toast.LENGTH_SHORT).show();
        dumper.dumpAndShow();
    }

    /**
     * Reuses the nickname-edit dialog layout as an input for an A/B group id; tapping outside does
     * not close it, so it is closed through Cancel or a successful apply.
     */
    private void showAbTestDialog() {
        Dialog dialog = new Dialog(context, StyleRes.pop_custom_dialog_theme);
        int contentView = LayoutRes.dialog_edit_nickname;
        dialog.setCanceledOnTouchOutside(false);
        if (contentView != 0) {
            dialog.getWindow().setContentView(contentView);
        }
        // The views are looked up in the dialog, not the activity, so the layout must contain
        // these ids or the calls below fail.
        final EditText etNickname = (EditText) dialog.findViewById(IdRes.et_nickname);
        etNickname.setHint("例如：A");
        TextView title = (TextView) dialog.findViewById(IdRes.tv_title);
        title.setText("AB测试分组");
        // The keyboard is requested 200 ms later so the dialog window is already showing; focus
        // goes to the logo view, not to the edit field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (logoView != null) {
                    showKeyboard(logoView);
                }
            }
        }, 200);

        final ImageView clearIcon = (ImageView) dialog.findViewById(IdRes.iv_clear);
        // The clear icon starts hidden for an empty field, and the text watcher keeps it in step
        // after every edit.
        clearIcon.setVisibility(etNickname.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etNickname.setText("");
            }
        });

        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field gives the OK text the "button_cancel" colour and a non-empty one
                // "button_ok"; the colour changes but the button stays enabled.
                TextView tvOk = (TextView) dialog.findViewById(IdRes.tv_ok);
                //如果内容长度为0，此时应该更改按钮颜色
                tvOk.setTextColor(NotchHelper.getColorByName(context, TextUtils.isEmpty(s) ? "button_cancel" : "button_ok"));
                clearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        etNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // The keyboard's Go action submits exactly like the OK button; other editor
                // actions return false and get the default handling.
                if (i == EditorInfo.IME_ACTION_GO) {
                    applyAbTestGroup(etNickname, dialog);
                    return true;
                }
                return false;
            }
        });

        // Cancel clears the text before dismissing, so the next open starts from an empty field
        // with the clear icon hidden.
        TextView tvCancel = (TextView) dialog.findViewById(IdRes.tv_cancle);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etNickname.setText("");
                etNickname.setSelection(0);
                hideKeyboard(view);
                dialog.dismiss();

            }
        });

        TextView tvOk = (TextView) dialog.findViewById(IdRes.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyAbTestGroup(etNickname, dialog);
            }
        });

        // The cast holds because context is always this activity; the dialog is shown only while
        // the activity is not finishing.
        if (!dialog.isShowing() && !((Activity)context).isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Builds a multi-line text of version, channel, uid, group and device identifiers and shows it
     * in a dialog whose confirm button copies the same text to the clipboard.
     */
    private void showDeviceInfoDialog() {
        final StringBuilder sb = new StringBuilder();

        sb.append("VerCode: \t" + ApkInfoUser.getApkVersionCode(context) + "\n");
        // This line is a fixed literal and does not depend on the device or the installed build.
        sb.append("current: \t" + "796|264200" + "\n");
        sb.append("ChId: \t" + ApkInfoUser.getMainChannel(context) + "-" + ApkInfoUser.getSubChId(context));

        String machineCode = PhoneInfoUser.getMachineCode(context);
        String imei = PhoneInfoUser.getDeviceImei(context);
        List<String> imeis = PayUtil.getDeviceIds(context);

        // Separators are added only before an item that follows, so a missing id leaves no blank
        // line; for example, with no IMEI the AndroidId line is followed directly by the device id
        // list.
        if (!TextUtils.isEmpty(sb.toString()) && !TextUtils.isEmpty(machineCode))
            sb.append("\n");

        // init must run before getUid; an empty uid drops its line completely.
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        String uid = versionManager.getUid();

        if (!TextUtils.isEmpty(uid)) sb.append("Uid: \t " + uid + "\n");
        // The group is shown as its numeric id followed by the name that GlobalConfigStore maps it
        // to, in brackets.
        int groupId = GlobalConfigStore.getGroupId(context);
        sb.append("Group: \t" + groupId + " (" + GlobalConfigStore.getGroup(groupId) + ")" + "\n");

        if (!TextUtils.isEmpty(machineCode)) sb.append("AndroidId: \t" + machineCode);

        if (!TextUtils.isEmpty(sb.toString()) && !TextUtils.isEmpty(imei))
            sb.append("\n");

        if (!TextUtils.isEmpty(imei)) sb.append("IMEI: \t" + imei);

        // PayUtil.getDeviceIds must return a list, possibly empty, because its size is read here.
        if (!TextUtils.isEmpty(sb.toString()) && imeis.size() > 0)
            sb.append("\n");

        // Entries are numbered from 0 with a newline between them but not after the last one, so
        // the OAID and Cpu lines add their own leading newline.
        for (int i = 0; i < imeis.size(); i++) {
            sb.append("IMIES[" + i + "]: \t" + imeis.get(i));
            if (i < imeis.size() - 1) {
                sb.append("\n");
            }
        }
        //OAID
        String vOaid = ApkInfoUser.getOaid(context);
        if (!TextUtils.isEmpty(vOaid)) {
            sb.append("\n");
            sb.append("OAID: \t" + vOaid);
        }
        //Cpu
        sb.append("\n");
        sb.append("Cpu: \t" + PhoneInfoUser.getCpuName());
        //TEST
        sb.append("\n");
        // The TEST line always prints false.
        sb.append("TEST: \t" + false);

        // The left button callback is empty; the right "确定" button copies the text and closes the
        // dialog.
        Dialog dialog = DialogUtil.createDialog(context, true, sb.toString(),
                true, "", "确定", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        copyToClipboard(context, sb.toString());
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    }
                }, false, null);
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    /**
     * Returns 0 when the package lookup throws, which is what onResume then compares against the
     * stored server code.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Called from the back button and onBackPressed; it finishes the activity first and then
     * records whether the badge was seen.
     */
    private void closeAbout() {
        finish();
        updateSeenState();
    }

    /**
     * onCreate shows the badge only while "isNewVersion" is true and "isSeeAbout" is false. A
     * version found during this visit clears the seen flags so the badge returns next time;
     * otherwise the visit is marked as seen and the current "mVerName" is copied to "seeVn".
     */
    private void updateSeenState() {
        if (hasNewVersion) {
            SettingsStore.getInstance(context).remove("isSeeAbout");
            SettingsStore.getInstance(context).remove("seeVn");
        } else {
            SettingsStore.getInstance(context).putBoolean("isSeeAbout", true);
            Log.d(tag, "isSeeAbout = " + SettingsStore.getInstance(context).getBoolean("isSeeAbout", false));
            SettingsStore.getInstance(context).putString("seeVn", SettingsStore.getInstance(context).getString("mVerName", ""));
        }
    }

    /**
     * 开启下载tips
     */
    protected void startDownload() {
        // The receiver listens for download completion and notification clicks. An earlier
        // receiver is unregistered first, so repeated taps on the update button do not stack
        // registrations.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new ApkDownloadCompleteReceiver();
        this.registerReceiver(downloadReceiver, filter);
        // The download starts only when checkUpdate stored a non-empty URL; the receiver is
        // registered either way and released in onDestroy.
        if (!StringUtil.isEmpty(downloadUrl)) {
            if (downloadUrl != null) {
                ApkUpdateUtils.downloadApk(this, downloadUrl);
            }
        }
    }

    /**
     * 检查新版本
     */
    public void checkUpdate() {
        // The progress dialog is shown on the calling UI thread before the worker starts; the
        // handler or the error path dismisses it when the check ends.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApkUpdateChecker.getInstance(context).getPlaceholderUrl();
                URL m_url;
                try {
                    m_url = new URL(url);
                    connection = (HttpURLConnection) m_url.openConnection();
                    // Connect and read each time out after 5 s, and a timeout falls into the catch
                    // block below.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    //解析inputStream,获得发布版本信息
                    UpdateInfo info = ApkXmlReadUtil.getInstance().parseUpdateXml(inputStream);
                    if (info != null) {
                        String serverVersionCode = info.getVersionCode();
                        // downloadUrl and serverVersionName are set before the message is sent, so
                        // showUpdateDialog and startDownload see them when message 1 arrives.
                        downloadUrl = info.getUrl();//获取下载地址
                        serverVersionName = info.getVersionName();
                        String MD5 = info.getMd5();
                        // The MD5 from the XML is persisted, presumably for the download step that
                        // runs later.
                        SettingsStore.getInstance(context).putString("MD5", MD5);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("serverVersionCode", serverVersionCode);
                        String size = info.getSize();
                        if (size != null && size.length() > 0) {
                            try {
                                // The size string is parsed as an int in bytes and stored as a
                                // float; a parse failure is ignored, leaving the key absent so the
                                // handler reads 0 and shows no size.
                                bundle.putFloat("size", Integer.parseInt(size));
                            } catch (Exception e) {
                            }
                        }
                        // Version name and code are persisted before message 1 is sent, so the
                        // badge text and onResume's comparison already see the new values.
                        SettingsStore.getInstance(context).putString("mVerName", serverVersionName);
                        SettingsStore.getInstance(context).putString("mVerCose", serverVersionCode);

                        msg.setData(bundle);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // Dismissal is posted to the main thread before message 0, so the spinner
                        // closes before the error toast appears.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error toast is sent only while the progress dialog is still showing; if
                    // the user already dismissed it with Back, the failure passes silently.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } finally {
                    // Runs on every path, so the connection is released after both success and
                    // failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        }).start();

    }

    /**
     * 显示progressDialog
     */
    public void showProgressDialog() {
        // The old reference is dropped unconditionally, so the block below always builds a fresh
        // dialog.
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (progressDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(AppResources.LayoutRes.custom_progress_dialog, null, false);
            ImageView spaceshipImage = (ImageView) v.findViewById(IdRes.custom_progress_dialog_img);
            int resSpinner = DrawableRes2.spinner;
            Drawable spinner = getResources().getDrawable(resSpinner);
            spaceshipImage.setImageDrawable(spinner);
            //加载动画
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    this, AppResources.AnimRes.progress_animator);
            //使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            TextView noticetext = (TextView) v.findViewById(IdRes.progress_note);
            noticetext.setText(StringRes.now_check);

            // A transparent window background makes only the inflated spinner layout visible.
            progressDialog = new Dialog(this, StyleRes.custom_dialog_theme);
            int dialogTransparent = DrawableRes2.dialog_transparent_bg;
            Drawable transparentBg = getResources().getDrawable(dialogTransparent);
            progressDialog.getWindow().setBackgroundDrawable(transparentBg);
            progressDialog.setContentView(v);
            // Outside taps are ignored, so Back is the only way for the user to close the spinner
            // early.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog, clears the field and returns true to consume the
                    // key; any other key returns false and goes to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        // The dialog is shown only while the activity is not finishing, so a check started from a
        // closing screen does not open a window.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity, and closeAbout then records the seen state
        // for the badge.
        super.onBackPressed();
        closeAbout();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        Object tags = v.getTag();
        switch (Integer.valueOf(tags.toString())) {
            case 1:
                // Reports the help-centre click through EventTracker before the intent is built.
                EventTracker.getInstance().newEvent().setPage(105)
                        .setAction(1).setSource().report(context);
                intent = new Intent();
                intent.setClass(context, HelpCenterActivity.class);
                intent.setPackage(getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            case 2:
                EventTracker.getInstance().newEvent().setPage(105)
                        .setAction(1).setTarget().report(context);
                // Rating is handled by GradeUtil, so this case returns and skips the shared
                // startActivity below.
                GradeUtil.openGrade(context);
                return;

            case 3:
                intent = new Intent(context, AliWebViewActivity.class);
                // version_name is fixed at 0 here, so the switch takes the default branch and the
                // general protocol URL is used.
                int version_name = 0;
                String protocol = "";

                switch (version_name){
                    case 1003:
                        protocol = CommonData.APP_SERVICE_PROTOCOL_20_URL;
                        break;
                    case 1002:
                        protocol = CommonData.APP_SERVICE_PROTOCOL_18_URL;
                        break;
                    case 1001:
                        protocol = CommonData.APP_SERVICE_PROTOCOL_17_URL;
                        break;
                    case 1000:
                        protocol = CommonData.APP_SERVICE_PROTOCOL_16_URL;
                        break;
                    default:
                        protocol = CommonData.APP_SERVICE_PROTOCOL_URL;
                        break;
                }

                // An empty URL returns without starting the web view; otherwise the URL and the
                // "protocol" source go to AliWebViewActivity.
                if(!TextUtils.isEmpty(protocol)){
                    intent.putExtra("click_url", protocol);
                    intent.putExtra("from","protocol");//协议标识
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }else {
                    return;
                }

                break;
            case 4:
                intent = new Intent(context, AliWebViewActivity.class);
                // version_name1 is fixed at 0 here, so the default privacy URL is chosen.
                int version_name1 = 0;
                String private_url = "";

                switch (version_name1){
                    case 1003:
                        private_url = CommonData.PRIVACY_20_URL;
                        break;
                    case 1002:
                        private_url = CommonData.PRIVACY_18_URL;
                        break;
                    case 1001:
                        private_url = CommonData.PRIVACY_17_URL;
                        break;
                    case 1000:
                        private_url = CommonData.PRIVACY_16_URL;
                        break;
                    default:
                        private_url = CommonData.PRIVACY_URL;
                        break;
                }

                if (!TextUtils.isEmpty(private_url)){
                    intent.putExtra("click_url", private_url);
                    intent.putExtra("from", "privacy");//协议标识
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }else {
                    return;
                }
                break;
            default:
                return;
        }

        // Each case that reaches here has set intent; the page slides in from the left.
        startActivity(intent);
        overridePendingTransition(AppResources.AnimRes.slide_left_in, AppResources.AnimRes.slide_left_out);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, because it cannot be changed once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;

        // DumpNotifier receives this activity twice, and is used later by dumpAppData.
        dumper = new DumpNotifier(this, this);
        viewBinder = new DefaultViewBinder();

        groupCode = GlobalConfigStore.getGroupCode(context);
        subGroupCode = GlobalConfigStore.getSubGroupCode(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // All view wiring up to the contact-us row runs only when the layout inflates; the code
        // after that block still expects the help, grade, company and top views to exist.
        View root = inflater.inflate(LayoutRes.lyl_about_new, null);
        if (root != null) {
            setContentView(root);

            viewBinder.bindView(root);

            resId = IdRes.iv_back;
            // Resource ids of 0 mean the view or drawable is absent in this build, so each part is
            // skipped when its id is not positive.
            if (resId > 0) {
                ImageButton bg = (ImageButton) findViewById(resId);
                resId = DrawableRes2.button_back;
                if (resId > 0) {
                    bg.setImageDrawable(getResources().getDrawable(resId));
                }
                // The back button closes the screen like system Back and also hides the keyboard
                // using its own window token.
                bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAbout();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
            }

            resId = IdRes.tv_version;
            if (resId > 0) {
                TextView tv = (TextView) findViewById(resId);
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo;
                try {
                    packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null) {
                        tv.setText("V " + packageInfo.versionName);
                        // Three taps on the version text within 1000 ms open the ad configuration
                        // dialog, using the shared clickTimes buffer.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Shifting entries 1 and 2 down makes room for the newest time;
                                // clickTimes[0] is then the tap from two taps ago.
                                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                                clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                                if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                                    showAdDebugDialog();
                                }
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }

            resId = IdRes.tv_contact;
            if (resId > 0) {
                TextView textView_contact = (TextView) findViewById(resId);
                // The contact page opens as a new task with the same slide-in animation as the
                // other pages.
                textView_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(context, ContactActivity.class);
                        intent.setPackage(context.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(AnimRes.slide_left_in, AnimRes.slide_left_out);
                    }
                });
            }

            resId = IdRes.tv_update;
            // This assignment replaces the tv_update id just set, so the whole update row, not the
            // text, receives the click.
            resId = IdRes.rl_update;
            if (resId > 0) {
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(resId);
                if (relativeLayout != null) {
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            checkUpdate();
                        }
                    });
                }
            }

            resId = IdRes.tv_offical;
            if (resId > 0) {
                ((TextView) findViewById(resId)).setOnClickListener(new View.OnClickListener() {
                    // The clicking flag guards against re-entry while this handler runs; all work
                    // here is synchronous, so it is reset before onClick returns.
                    boolean clicking = false;

                    @Override
                    public void onClick(View v) {
                        if (!clicking) {
                            clicking = true;
                            // With a QR code drawable, a QR dialog fragment is shown, reusing any
                            // instance already registered under the tag "download_qrcode". Without
                            // one, the preferred download URL opens in the browser.
                            if (DrawableRes2.download_qrcode != 0) {
                                FragmentManager fm = getSupportFragmentManager();
                                DownloadQrcodeDialog dlg = (DownloadQrcodeDialog) fm.findFragmentByTag("download_qrcode");
                                if (dlg == null) {
                                    dlg = new DownloadQrcodeDialog();
                                }
                                try {
                                    // The isAdded check stops the same fragment from being added
                                    // twice; failures from show are logged and ignored.
                                    if (!dlg.isAdded()) {
                                        dlg.show(fm, "download_qrcode");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("AboutActivity", "e:" + e.getLocalizedMessage());
                                }
                            } else {
                                openUrl(v.getContext());
                            }
                            clicking = false;
                        }
                    }
                });
            }

            resId = IdRes.tv_protocol;
            if (resId > 0) {
                TextView tvProtocol = (TextView) findViewById(resId);
                if (tvProtocol != null) {
                    // The numeric tags set here and below are what onClick switches on.
                    tvProtocol.setTag(3);
                    tvProtocol.setOnClickListener(this);
                }
            }
            //隐私政策查看
            TextView tvPrivacyProtocol = (TextView) findViewById(IdRes.tv_privacy);
            tvPrivacyProtocol.setTag(4);
            tvPrivacyProtocol.setOnClickListener(this);

            ApkInfoUser.getSubChId(context);

            // The badge label is found by resource name at run time rather than through IdRes.
            resId = getResources().getIdentifier("new_versioncode", "id", getPackageName());
            newVersionText = (TextView) findViewById(resId);

            resId = IdRes.notification_img;
            newVersionDot = (ImageView)findViewById(resId);

            if (newVersionText != null && newVersionDot != null) {
                // At startup the badge is shown from persisted state only: a newer server version
                // was found earlier and the screen has not been marked as seen since.
                Boolean vm = SettingsStore.getInstance(context).getBoolean("isNewVersion", false);
                Boolean isSeeAbout = SettingsStore.getInstance(context).getBoolean("isSeeAbout", false);
                hasNewVersion = false;
                // hasNewVersion stays false on this path, so leaving without a new check marks the
                // badge as seen.
                if (vm && !isSeeAbout) {
                    newVersionText.setText("(V " + SettingsStore.getInstance(context).getString("mVerName", null) + ")");
                    newVersionText.setVisibility(View.VISIBLE);
                    resId = DrawableRes2.notifice_point;
                    Versioning.setBackgroundDrawable(resId, newVersionDot, context);
                    newVersionDot.setVisibility(View.VISIBLE);
                }
            }
            if (IdRes.iv_logo != 0)
                logoView = (ImageView)findViewById(IdRes.iv_logo);

            if (logoView != null) {
                // Three taps on the logo within 1000 ms open the device information dialog.
                logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                            showDeviceInfoDialog();
                        }
                    }
                });
            }

            if (IdRes.tv_app_name != 0) {
                appNameText = (TextView) findViewById(IdRes.tv_app_name);
                if (appNameText != null) {
                    // Three taps on the app name within 1000 ms open the A/B test group dialog.
                    appNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.arraycopy(clickTimes, 1, clickTimes, 0,
                                    clickTimes.length - 1);
                            clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                            if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                                //对话框，输入AB分组id
                                showAbTestDialog();
                            }
                        }
                    });
                }
            }

            findViewById(IdRes.ll_contact_us).setVisibility(View.VISIBLE);
        }

        // The two toast texts must be loaded before checkUpdate below can start, because the
        // handler reads them when the result arrives.
        latestVersionMessage = (String) getResources().getText(StringRes.now_is_new_version);
        networkErrorMessage = (String) getResources().getText(StringRes.network_error_retry);

        String intentFrom = getIntent().getStringExtra("from");
        // When started with "from" set to "update", the check runs immediately without a tap on
        // the update row.
        if (TextUtils.equals(intentFrom, "update")) {
            checkUpdate();
        }

        resId = IdRes.textView_help_feedback;
        if (resId > 0) {
            helpFeedbackText = (TextView) findViewById(resId);
            // Tag 1 sends help-centre clicks to onClick.
            helpFeedbackText.setTag(1);
            helpFeedbackText.setOnClickListener(this);
        }

        resId = IdRes.textView_grade;
        if (resId > 0) {
            gradeText = (TextView) findViewById(resId);
            // Tag 2 sends taps to the rating page in onClick, and a long press dumps app data
            // instead.
            gradeText.setTag(2);
            gradeText.setOnClickListener(this);
            gradeText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    dumpAppData();
                    return true;
                }
            });
        }



        TextView tvProduct = (TextView) findViewById(IdRes.tv_company);
        int subChannelId = ApkInfoUser.getSubChId(context);
        // The company line is hidden for one specific main channel and sub-channel pair.
        if (ApkInfoUser.getMainChannel(context) == 18022 && subChannelId == 52) {
            tvProduct.setVisibility(View.GONE);
        }

        View llTop = findViewById(IdRes.top);
        if (llTop != null) {
            llTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three taps on the top area within 1000 ms toggle logging; the buffer is then
                    // replaced with zeros, so the next toggle needs three new taps.
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                        clickTimes = new long[3];
                        LogController logController = LogController
                                .getInstance(context.getApplicationContext());
                        // The static LogController.enabled flag decides the direction: enabled
                        // logging is stopped and LogUtil is muted, disabled logging is
                        // initialised, started and unmuted.
                        if (LogController.enabled) {
                            ToastUtil.show(context, "已关闭日志");
                            if (logController != null) {
                                LogUtil.enabled = false;
                                logController.stop();
                            }
                        } else {
                            ToastUtil.show(context, "已开启日志");
                            if (logController != null) {
                                LogUtil.enabled = true;
                                logController.init(context.getApplicationContext());
                                logController.start();
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered by startDownload so it does not outlive the activity;
        // the field is cleared so it is not unregistered twice.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == 4) {
            // Only the first Back event, with repeat count 0, calls setFilterWithContext with
            // true; auto-repeated events skip it.
            if (event.getRepeatCount() == 0) {
                boolean needStart = true;
                ServiceFactory.getInstance().setFilterWithContext(context, needStart);
            }
        }

        // The super call still runs for every key, so Back continues to onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground while this screen is resumed; onStop clears the flag.
        AppHelper.setForeground(true);
        try {
            // The stored server code defaults to "0", and getVersionCode returns 0 on failure. For
            // example, a stored 120 against an installed 120 hides the badge.
            Integer new_version = Integer.parseInt( SettingsStore.getInstance(context).getString("mVerCose", "0"));
            Integer old_version = getVersionCode();
            if (new_version <= old_version) {
                newVersionText.setVisibility(View.GONE);
                newVersionDot.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the foreground flag that onResume set.
        AppHelper.setForeground(false);
    }

}
