/*
 * Runs the user center screen: it shows account, VIP and ticket state, and opens the app's other
 * pages from a list of tagged rows. onAttach stores the context, onCreate loads the user
 * preferences, counts unseen push items for the badge and checks the pay type on a worker thread,
 * and onCreateView inflates the layout and lets initViews bind every row. onResume re-applies
 * styling and all login- and VIP-dependent visibility each time the page returns. onClick switches
 * on the clicked view's numeric tag to start pages, the version check (whose worker reports back
 * through messageHandler), the one-key repair thread (which reports through runOnUi) or the multi
 * dialog. Avatar editing chains request codes 1 and 2 through onActivityResult.
 */
package com.galtenor.kxqp.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.spush.DbLock;
import com.android.spush.PushItem;
import com.android.spush.model.PushData;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.TicketListBean;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.UserInfoEditActivity;
import com.galtenor.kxqp.user.VersionUpdateErrorActivity;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.ApkXmlReadUtil;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.FindViewUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.SettingsStore;
import com.galtenor.appmanager.util.StringUtil;
import com.galtenor.appmanager.util.SwitchConfig;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.UpdateInfo;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 用户中心
 */

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled on first use by getCachedPackageName and reused afterwards; null until then.
     */
    String cachedPackageName;
    /**
     * Created only when the user confirms repair in onClick case 13, so it stays null before that
     * and every user (onPause, the repair thread) checks for null first.
     */
    LoadingDialogHelper repairStatusTracker;
    /**
     * Obtained and attached in onCreate; stopLoading and messageHandler use it without a null
     * check, so both rely on onCreate having run.
     */
    LoadingDialogHelper checkStatusTracker;
    /**
     * Written by the stopLoading worker thread from the parsed update data and also stored in
     * SettingsStore under "mVerName".
     */
    private String serverVerName;
    /**
     * Written by the stopLoading worker thread from the update data's url field.
     */
    private String serverDownloadUrl;
    private ImageView notificationImage;
    // 信息中心
    private FrameLayout notificationCenterLayout;
    private ImageView accountSettingIcon;
    /**
     * Static and built once when the class loads, from the CDN host constant plus a fixed page
     * path; messageHandler case 1 opens this page whatever the check found.
     */
    private static final String versionPageUrl = CommonData.cdnServerHostUrlSsl + "daversionv2/index.html";
    /**
     * Set in onAttach; almost every method here reads it, so none of them may run before the
     * fragment is attached.
     */
    private Context context2;
    private View rootView;
    private ImageView backButton;
    private ImageView vipIcon;
    private ImageView avatarView;
    private View userInfoView;
    private TextView userNameText;
    private ImageView sexIcon;
    private RelativeLayout myVipLayout;
    private TextView expirationText;
    private RelativeLayout oneKeyRepairLayout;
    private ImageView notificationBadge;
    private RelativeLayout lockManagerLayout;
    private TextView iconEditText;
    private ImageView iconEditBg;
    // 我的抵用券
    private RelativeLayout myTicketLayout;
    /**
     * tv_content_detail
     * 领券文案
     */
    private TextView ticketDetailText;
    private RelativeLayout updateLayout;
    private RelativeLayout moreSettingsLayout;
    private RelativeLayout dataMoveLayout;
    private RelativeLayout notifyManageLayout;
    //签到
    private LinearLayout signContainer;
    private RelativeLayout signEntry;
    //商城
    private RelativeLayout mallLayout;
    //华为礼包
    private RelativeLayout hwGiftLayout;
    /**
     * 微信专清
     */
    private RelativeLayout wechatCleanLayout;
    /**
     * 状态栏
     */
    private View customStatusBarView;
    /**
     * 是否已经初始化状态栏
     */
    private boolean statusBarInitialized;
    /**
     * 应用模式切换
     */
    private RelativeLayout switchStyleLayout;
    private TextView styleNameText;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout multiEngineLayout;

    RefreshCallback refreshCallback;
    /**
     * Bound to the main looper, so messages sent from the stopLoading worker thread run on the UI
     * thread and may touch views and start activities. It overrides dispatchMessage rather than
     * handleMessage, so every message, success (what 1) or failure (what 0), first dismisses the
     * checking spinner.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            checkStatusTracker.dismiss();
            Intent intent;
            switch (msg.what) {
                case 1:
                    String now_is_new_version =
                            (String) getResources().
                                    getText(context2.getResources().getIdentifier("now_is_new_version", "string",
                                            context2.getPackageName()));
                    // The bundle is filled by stopLoading: serverVersionCode always, and verName,
                    // content and size only when the server sent them.
                    Bundle OldUpdate = msg.getData();
                    String serverVerCode = (String) OldUpdate.get("serverVersionCode");
                    boolean isNewVersion = false;
                    // The version comparison runs only when the server sent a code; otherwise
                    // isNewVersion stays false and the version page still opens with check_version
                    // false.
                    if (!StringUtil.isEmpty(serverVerCode)) {
                        // 获取当前软件版本
                        int versionCode = ApkUpdateChecker.getInstance(context2).getVersionCode();
                        isNewVersion = ApkUpdateChecker.getInstance(context2).
                                isGreater(versionCode, Integer.parseInt(serverVerCode));
                        // Persisting the result lets onResume show or hide the update dot on later
                        // visits without repeating the network check.
                        SettingsStore.getInstance(context2).putBoolean("isNewVersion", isNewVersion);
                        if (isNewVersion) {
                            // The "HaveNewVersion" broadcast goes out only when a newer version
                            // was found, tagged with from=usercenter, for any receiver registered
                            // for that action.
                            Intent newVersion = new Intent();
                            newVersion.setAction("HaveNewVersion");
                            newVersion.putExtra("msg", "msg");
                            newVersion.putExtra("from", "usercenter");
                            context2.sendBroadcast(newVersion);

                        }
                    }
                    Log.d("UserCenterActivity", "isNewVersion = " + isNewVersion + "size = " + OldUpdate.getFloat("size", 0));
                    // The version page is opened for both outcomes; the check_version extra tells
                    // it whether an update is available.
                    intent = new Intent(context2, AliWebViewActivity.class);
                    if (!TextUtils.isEmpty(versionPageUrl)) {
                        intent.putExtra("click_url", versionPageUrl);
                        intent.putExtra("check_version", isNewVersion);
                        intent.putExtra("from", "new_version");
                    } else {
                        Log.d("UserCenterActivity", "empty url");
                        break;
                    }
                    startActivity(intent);
                    overrideTransition(enterAnimRes, exitAnimRes);
                    break;
                // Sent by stopLoading when the update data parsed to null or when any exception
                // occurred during the request.
                case 0:
                    intent = new Intent(context2, VersionUpdateErrorActivity.class);
                    startActivity(intent);
                    overrideTransition(enterAnimRes, exitAnimRes);
                    break;
            }
        }
    };

    private RelativeLayout shareFriendLayout;
    private RelativeLayout openVipLayout;
    private RelativeLayout sharePrizeLayout;
    private RelativeLayout taskManagerLayout;
    private RelativeLayout aboutMultiLayout;

    private SharedPreferences userPrefs;
    private int enterAnimRes;
    private int exitAnimRes;
    private String imagePath;
    private Uri imageUri;
    Uri cropOutputUri;
    /**
     * Two-slot click history: index 0 holds the previous click time and index 1 the latest, both
     * in milliseconds; onClick uses the difference to drop clicks closer than 300 ms.
     */
    private long[] clickTimes = new long[2];
    /**
     * Public listener instance whose onStateChanged does nothing in this class.
     */
    public StatusListener stateListener = new StatusListener() {
        @Override
        public void onStateChanged(boolean paying) {
        }
    };

    /**
     * Goes through getActivity, so it may only be called while the fragment is attached; onCreate
     * and requestTicketInfo use it for the USERINFO file.
     */
    private SharedPreferences getSharedPrefs(String name, int mode) {
        return getActivity().getSharedPreferences(name, mode);
    }

    /**
     * Returns the DATA column of the first row the query finds, or null when the cursor is null or
     * empty; the cursor is closed in both non-null cases. A null selection means the URI itself
     * identifies the row.
     */
    private String queryImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolverSafe().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Fills the inflated multi dialog. Each view is looked up by name through
     * NotchHelper.getViewId and skipped when the id is 0, so the layout may omit any of them. size
     * is a byte count, type 1 allows the size line, and isIdentifyPkg switches to the safe message
     * or, in fake-device mode, returns early. tag is only logged.
     */
    private void setupMultiDialogViews(float size, ViewGroup rootView, int tag, int type, boolean isIdentifyPkg,
                                       GaltenorAppInfo ea) {
        Log.d("UserCenterActivity", "setContentViewMulti: tag = " + tag
                + ", type = " + type + ", isIdentifyPkg = " + isIdentifyPkg);
        PrefsHelper.getString(context2, "ext_app_info", "vname", "");
        PrefsHelper.getString(context2, "ext_app_info", "vcode", "");
        ConnectivityManager cm = (ConnectivityManager) context2.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        int id;

        // The title text is also resolved by resource name; a missing string leaves the layout's
        // own title in place.
        id = NotchHelper.getViewId(context2, "tv_updateTitle");
        if (id != 0) {
            TextView tvTitle = (TextView) rootView.findViewById(id);
            int textId = context2.getResources().getIdentifier("version_update_title_multi", "string",
                    context2.getPackageName());
            if (textId != 0) {
                tvTitle.setText(textId);
            }
        }

        // The message choice: multi_new_version by default, multi_new_version2 when a package is
        // recorded under ext_app_info "pkg" and is installed, and multi_safe_message when
        // isIdentifyPkg is set.
        id = NotchHelper.getViewId(context2, "tv_updateContent");
        if (id != 0) {
            TextView tvContent = (TextView) rootView.findViewById(id);
            String msgName = "multi_new_version";
            String pkgName = PrefsHelper.getString(context2, "ext_app_info", "pkg", "");

            AppHelper.init();
            boolean isPkgIns = AppHelper.isInstalled(context2, pkgName);

            if (!TextUtils.isEmpty(pkgName) && isPkgIns) {
                msgName = "multi_new_version2";
            }
            if (isIdentifyPkg) {
                msgName = "multi_safe_message";
                // ea is dereferenced here, so a caller passing isIdentifyPkg true must also pass a
                // non-null ea. Fake mode needs both the version manager's fake-device check and
                // multi being enabled.
                boolean needShowFakeMode = VersionManager.getInstance().isFakeDeviceApp(context2, ea.getAppPackageName()) &&
                        AppHelper.isMultiEnabled(context2);
                if (needShowFakeMode) {
                    int titleId = NotchHelper.getViewId(context2, "tv_updateTitle");
                    if (titleId != 0) {
                        TextView tvTitle = (TextView) rootView.findViewById(titleId);
                        //标题文字
                        int textId = context2.getResources().getIdentifier("enable_fake_device_title", "string",
                                context2.getPackageName());
                        if (textId != 0) {
                            tvTitle.setText(textId);
                        }
                    }
                    String fakeDeviceMsg = NotchHelper.getStringValue(context2, "enable_fake_device");
                    // The size notice is appended only when the recorded package is not installed,
                    // the type is 1 and a positive size is known.
                    if (!isPkgIns && type == 1 && size > 0) {
                        // size is in bytes and shown in MiB, and anything under 0.1 MiB shows as
                        // 0.1. Example: 5242880 gives 5.0.
                        float sz = size < 104857.6F ? 0.1F : size / 1048576F;
                        id = context2.getResources().getIdentifier("enable_fake_device_download", "string",
                                context2.getPackageName());
                        if (id != 0) {
                            String temp = context2.getResources().getString(id);
                            // The format string receives the MiB float and is appended after the
                            // base fake-device message, so the size notice follows the main
                            // sentence.
                            temp = String.format(temp, sz);
                            fakeDeviceMsg = fakeDeviceMsg + temp;
                        }
                    }
                    tvContent.setText(fakeDeviceMsg);
                    // In fake-device mode both the checkbox row and the tips link are hidden
                    // before returning.
                    id = NotchHelper.getViewId(context2, "ll_checkbox");
                    if (id != 0) {
                        LinearLayout llCheckbox = (LinearLayout) rootView.findViewById(id);
                        if (llCheckbox != null) {
                            llCheckbox.setVisibility(View.GONE);
                        }
                    }
                    id = NotchHelper.getViewId(context2, "tv_multi_tips");
                    if (id != 0) {
                        TextView tvMultiTips = (TextView) rootView.findViewById(id);
                        if (tvMultiTips != null) {
                            tvMultiTips.setVisibility(View.GONE);
                        }
                    }
                    // Returning here skips everything below, so tv_multi_apk, the later tips setup
                    // and tv_updateVersionCode keep their layout defaults in fake-device mode.
                    return;
                }
            }

            // The span colours the five characters right after the first string, meaning the first
            // five characters of the second string; for example, with a first string of 20
            // characters it covers indexes 20 to 24. The second string therefore needs at least
            // five characters.
            if (context2.getResources().getIdentifier(msgName, "string", context2.getPackageName()) != 0) {
                String first = NotchHelper.getStringValue(context2, msgName);
                String second = NotchHelper.getStringValue(context2, "more_user_use_multi");
                SpannableString spannableString = new SpannableString(first + second);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4e7eea")),
                        first.length(), first.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(spannableString);
            }
        }
        TextView tvApk = null;
        id = NotchHelper.getViewId(context2, "tv_multi_apk");
        if (id != 0) {
            tvApk = (TextView) rootView.findViewById(id);

            String pkgName = PrefsHelper.getString(context2, "ext_app_info", "pkg", "");

            // The flag is true when no package is recorded or when the recorded package is not
            // installed, which is when the download size is worth showing.
            boolean isPkgIns = TextUtils.isEmpty(pkgName) ? true : !AppHelper.isInstalled(context2, pkgName);
            // The size line needs all three conditions; any miss hides the line, which later also
            // centres the tips text.
            if (isPkgIns && type == 1 && size > 0) {
                tvApk.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                // Same conversion as in the fake-device branch: a size under 0.1 MiB shows as 0.1,
                // otherwise bytes divided by 1048576.
                float sz = size < 104857.6F ? 0.1F : size / 1048576F;
                id = context2.getResources().getIdentifier("new_version_size2", "string", context2.getPackageName());
                if (id != 0) {
                    String temp = context2.getResources().getString(id);
                    temp = String.format(temp, sz);
                    tvApk.setText(builder.append(temp));
                }
            } else {
                tvApk.setVisibility(View.GONE);
            }
        }
        id = NotchHelper.getViewId(context2, "tv_multi_tips");
        if (id != 0) {
            TextView tvMultiTips = (TextView) rootView.findViewById(id);
            if (tvMultiTips != null) {
                // The tips text is centred whenever no size line sits beside it: type 3, a
                // non-positive size, or tv_multi_apk hidden. For CENTER_IN_PARENT any non-zero
                // subject counts as true, so passing the view id works as enabling the rule.
                if (type == 3
                        || size <= 0
                        || (tvApk != null && tvApk.getVisibility() == View.GONE)) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvMultiTips.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, id);
                    tvMultiTips.setGravity(Gravity.CENTER);
                    tvMultiTips.setLayoutParams(lp);
                }
                tvMultiTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is read when the tips are tapped, so a later change to the
                        // stored dlink takes effect without rebuilding the dialog.
                        String url = PrefsHelper.getString(context2, "ext_app_info", "dlink", "");
                        Intent intent = new Intent(context2, AliWebViewActivity.class);
                        intent.setPackage(context2.getPackageName());
                        intent.putExtra("click_url", url);
                        context2.startActivity(intent);
                    }
                });
                // The tips are shown only when ea is non-null and targets the hard-coded package;
                // isIdentifyPkg hides them again in every case.
                if (ea != null && ea.getAppPackageName().equals("com.tencent.mm")) {
                    tvMultiTips.setVisibility(View.VISIBLE);
                } else {
                    tvMultiTips.setVisibility(View.GONE);
                }
                if (isIdentifyPkg) {
                    tvMultiTips.setVisibility(View.GONE);
                }
            }
        }
        // On this path the checkbox row is also hidden unconditionally, matching the fake-device
        // branch.
        id = NotchHelper.getViewId(context2, "ll_checkbox");
        if (id != 0) {
            LinearLayout llCheckbox = (LinearLayout) rootView.findViewById(id);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.GONE);
            }
        }

        // The version code line is hidden in every dialog built here, once its id resolves.
        id = NotchHelper.getViewId(context2, "tv_updateVersionCode");
        Log.d("UserCenterActivity", "setContentViewMulti: resId = " + id);
        if (id != 0) {
            TextView tvVersionCode = (TextView) rootView.findViewById(id);
            tvVersionCode.setVisibility(View.GONE);
        }
    }

    /**
     * Applies to the activity start that was just requested, so callers call it immediately after
     * startActivity; the ids come from onClick, which resolves them before any of its cases run.
     */
    private void overrideTransition(int enterAnimId, int exitAnimId) {
        getActivity().overridePendingTransition(enterAnimId, exitAnimId);
    }

    /**
     * 裁剪头像
     */
    private void cropImage(Uri uri) {
        // return-data is false, so the cropped image is written to EXTRA_OUTPUT rather than
        // returned in the result intent. That is why case 2 of the result handler decodes
        // cropOutputUri, a file of the app's own cache, so the picked image is left as it is.
        cropOutputUri = AppHelper.getFileUri(context2, new File(context2.getCacheDir(), "avatar_crop.jpg"));
        // 启动系统裁剪程序
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true); // 设置允许裁剪
        intent.putExtra("aspectX", 1); // 设置裁剪框的X/Y的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300); // 设置裁剪区域的宽度和高度
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false); // 是否将数据保存在Bitmap中返回
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri); // 写入图片数据的Uri
        // The crop output URI belongs to this app, so every activity that can handle the crop
        // intent is granted write access to it; without the grant the cropper could not write the
        // result that case 2 reads.
        for (ResolveInfo info : context2.getPackageManager().queryIntentActivities(intent, 0)) {
            context2.grantUriPermission(info.activityInfo.packageName, cropOutputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // 输出图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Request code 2 is matched by case 2 in onActivityResult, which decodes cropOutputUri
        // into the avatar.
        startActivityForResult(intent, 2);
    }

    /**
     * Picks one of three texts for the ticket row: ticket_will_lose when any ticket is available,
     * an empty text when there is no url or the campaign end time is not after the current time,
     * and join_for_ticket otherwise. For example, endTime 1000 and currentTime 900 give diffTime
     * 100, so with a url and no available ticket the row invites the user to join.
     */
    private void updateTicketInfo(TicketListBean bean) {
        String url = bean.getUrl();
        long diffTime = bean.getEndTime() - bean.getCurrentTime();
        List<ActivityTicketBean> ticketsList = bean.getTickets();
        boolean hasTicket = false;
        if (ticketsList != null) {
            Log.d("UserCenterActivity", "ticketsList size = " + ticketsList.size());
            ActivityTicketBean ticket;
            // The scan stops at the first available ticket; null entries are skipped, and a null
            // list leaves hasTicket false.
            for (int i = 0; i < ticketsList.size(); i++) {
                ticket = ticketsList.get(i);
                if (ticket != null && ticket.isAvailable()) {
                    hasTicket = true;
                    break;
                }
            }
        }
        Log.d("UserCenterActivity", "url = " + url);
        if (hasTicket) {
            if (ticketDetailText == null) {
                return;
            }
            ticketDetailText.setText(ResourceUtil.getString(context2, "ticket_will_lose"));
        } else if (TextUtils.isEmpty(url) || diffTime <= 0) {
            if (ticketDetailText == null) {
                return;
            }
            ticketDetailText.setText("");
        } else {
            if (ticketDetailText == null) {
                return;
            }
            ticketDetailText.setText(ResourceUtil.getString(context2, "join_for_ticket"));
        }
    }

    /**
     * Lets the background repair thread touch views; it goes through getActivity, so the fragment
     * must still be attached when it is called.
     */
    private void runOnUi(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    private void openUserInfoEdit() {
        Intent i = new Intent(context2, UserInfoEditActivity.class);
        startActivity(i);
        overrideTransition(enterAnimRes, exitAnimRes);
    }

    /**
     * Runs on its own thread so the loading dialog stays responsive. It gathers the app lists from
     * InitialData, removes and rebuilds each entry's cache through PlatSdk, ORs every rebuild
     * result into ret, shows a toast only if at least one rebuild succeeded, and finally dismisses
     * the repair dialog on the UI thread.
     */
    private void runOneKeyRepair() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InitialData initialData = InitialData.getInstance(context2);
                ArrayList<GaltenorAppInfo> initAppList = initialData.getAppList(-1, 0);
                ArrayList<GaltenorAppInfo> appInfoList = new ArrayList<GaltenorAppInfo>();
                ArrayList<GaltenorAppInfo> adInfoList = InitialData.getInstance(context2).getAppList(1);
                // Entries for uids 1 to getMaxUid come first and the uid 0 list is appended last;
                // for example, a maximum of 3 collects uids 1, 2 and 3 and then uid 0.
                int multi_size = PlatSdk.getMaxUid(context2);
                for (int i = 1; i < multi_size + 1; i++) {
                    appInfoList.addAll(InitialData.getInstance(context2).getAppList(-1, i));
                }
                appInfoList.addAll(initAppList);

                // Both sizes are taken once, before the loops; a null list of type 1 counts as
                // zero entries.
                int initSize = appInfoList.size();
                int adInfoSize = adInfoList == null ? 0 : adInfoList.size();
                VersionManager versionManager = VersionManager.getInstance();
                versionManager.prepare(context2);
                boolean ret = false;
                GaltenorAppInfo info;
                int cntRepair = 0;
                for (int j = 0; j < initSize; j++) {
                    info = appInfoList.get(j);
                    // Entries reporting arm64 are not rebuilt; a popup is shown for them instead.
                    if (info != null && info.isArm64()) {
                        CustomPopupWindow.show(context2, info);
                    } else if (info != null && info.getAppPackageName() != null) {
                        // cntRepair counts consecutive entries already being repaired and pauses
                        // 800 ms before each one except the first of a run. Three repairing
                        // entries in a row sleep before the second and the third, 1600 ms in all;
                        // a non-repairing entry resets the count.
                        boolean repairing = versionManager.isRepairing(
                                context2, info.getAppPackageName(), info.getUid());
                        if (repairing) {
                            if (cntRepair != 0) {
                                try {
                                    Thread.sleep(800);
                                } catch (Exception e) {
                                }
                            }
                            cntRepair++;
                        } else {
                            cntRepair = 0;
                        }
                        // The old cache is removed before a new one is built in the entry's own
                        // uid space, from the APK path AppHelper resolves for the package.
                        PlatSdk.removeAppCache(context2, info);
                        PlatSdk platSdk = PlatSdk.getInstance();
                        AppHelper.init();
                        ret |= platSdk.makeAppCacheInSpace(context2,
                                AppHelper.getApkPath(context2, info.getAppPackageName()),
                                false, info.getUid());
                    }
                }
                // Entries of list type 1 go through makeAppCacheDefault with true instead of the
                // per-uid build, but follow the same arm64 and null rules.
                for (int i2 = 0; i2 < adInfoSize; i2++) {
                    GaltenorAppInfo eai = adInfoList.get(i2);
                    if (eai != null && eai.isArm64()) {
                        CustomPopupWindow.show(context2, eai);
                    } else if (eai != null && eai.getAppPackageName() != null) {
                        PlatSdk.removeAppCache(context2, eai);
                        PlatSdk platSdk = PlatSdk.getInstance();
                        AppHelper.init();
                        ret |= platSdk.makeAppCacheDefault(context2,
                                AppHelper.getApkPath(context2, eai.getAppPackageName()), true);
                    }
                }
                Log.d("UserCenterActivity", "POP_TYPE_HANDLE ret = " + ret);
                String repairTip;
                // When every rebuild fails no message is shown; only the dialog is dismissed.
                if (ret) {
                    repairTip = ResourceUtil.getString(context2, "repair_success");
                    if (!TextUtils.isEmpty(repairTip)) {
                        ToastUtil.showToast(context2, repairTip);
                    }
                }
                // Dismissal is posted to the UI thread; attach(null) drops the tracker's context
                // so it holds no reference to this page afterwards.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (repairStatusTracker != null) {
                            repairStatusTracker.dismiss();
                            repairStatusTracker.attach(null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Resolves through getActivity, so it is only usable while attached; queryImagePath and the
     * crop result read use it.
     */
    private ContentResolver getContentResolverSafe() {
        return getActivity().getContentResolver();
    }

    /**
     * 状态栏沉浸处理
     */
    private void setupFullScreen() {
        // The flag makes the setup run once per view; onDestroyView clears it, so a recreated view
        // gets the status bar setup again.
        if (statusBarInitialized) {
            return;
        }
        statusBarInitialized = true;
        // The spacer is sized to the status bar height so that content below it is not drawn under
        // the translucent bar.
        customStatusBarView = (View) ViewStyleUtil.findStyledView("custom_status_bar", rootView);
        if (customStatusBarView != null) {
            int h = ResourceUtil.getStatusBarHeight(context2);
            Log.d("UserCenterActivity", "statusHeight = " + h);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, h
            );
            customStatusBarView.setLayoutParams(layoutParams);
            customStatusBarView.setVisibility(View.VISIBLE);
        }
        Log.d("UserCenterActivity", "clearFullScreen");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window ac = getActivity().getWindow();
            ViewGroup decorView = (ViewGroup) ac.getDecorView();
            int options;
            // Up to API 18 only LAYOUT_STABLE is used; from API 19 LAYOUT_FULLSCREEN is added so
            // the layout extends under the status bar.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            // The translucent status flag together with fitsSystemWindows false lets the page draw
            // behind the status bar, with the spacer view taking its place.
            ac.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorView.setSystemUiVisibility(options);
            decorView.setFitsSystemWindows(false);
        }

    }

    /**
     * Runs on every onResume. It returns at once when the PhoneInfoUser phone check fails;
     * otherwise it builds request parameters from the USERINFO preferences, encrypts them, posts
     * them to the ticket URL, decodes the response and passes the parsed list to updateTicketInfo.
     */
    private void requestTicketInfo() {
        if (!PhoneInfoUser.isHuaweiPhone()) {
            return;
        }
        int mode;
        // MODE_MULTI_PROCESS from API 11 makes the preferences reload values written by other
        // processes; earlier versions fall back to MODE_PRIVATE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_PRIVATE;
        } else {
            mode = Context.MODE_MULTI_PROCESS;
        }
        SharedPreferences sp = getSharedPrefs("USERINFO", mode);
        RequestParamsBuilder builder = RequestParamsBuilder.getInstance();
        String content = builder.buildParams(sp, context2);
        Log.d("UserCenterActivity", "requestParams = " + content);
        // Without parameters no request is sent; the user sees the server error text instead.
        if (TextUtils.isEmpty(content)) {
            String ex = ResourceUtil.getString(context2, "server_exception");
            ToastUtil.showToast(context2, ex);
            return;
        }
        content = EncryptUtil.encrypt(content);
        Log.d("UserCenterActivity", "content = " + content);
        HttpUtil.getInstance().post(CommonData.MY_TICKET_URL, content, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("UserCenterActivity", "response = " + response);
                // An empty response is ignored, and any decode or parse failure is only logged, so
                // the ticket text keeps whatever it showed before.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        TicketListBean bean = MyTicketActivity.parseTicketList(
                                PayUtil.xorDecodeBase64(response, CommonData.AESKey, "utf-8"));
                        updateTicketInfo(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("UserCenterActivity", "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure is only logged; the ticket row is left unchanged and no toast
                // appears.
                Log.d("UserCenterActivity", "onfalied = " + error);
                Log.d("UserCenterActivity", ResourceUtil.getString(context2, "server_exception"));
            }
        });
    }


    /**
     * 更新VIP剩余天数
     */
    private void updateExpirationText() {
        // Both values are read under keys prefixed with the current user's prefix, so each account
        // keeps its own expiry data.
        int due_time = userPrefs.getInt(ConfigManager.getInstance().getUserPrefix(context2) + "DUE_321_TIME", 0);
        int hasExpiration = userPrefs.getInt(ConfigManager.getInstance().getUserPrefix(context2) + "HASEXPIRATION", 0);
        Log.d("UserCenterActivity", "dueTime = " + due_time + ", hasExpiration = " + hasExpiration);
        // VIP level 4 always shows the has_due_time text; otherwise the day count shows only when
        // both stored values are non-zero, for example 15 followed by the least_day text, and in
        // every other case the line is hidden and cleared.
        if (ConfigManager.getInstance().getVipLevel(context2) == 4) {
            expirationText.setVisibility(View.VISIBLE);
            String due_string1 = ResourceUtil.getString(context2, "has_due_time");
            expirationText.setText(due_string1);
        } else if (due_time != 0 && hasExpiration != 0) {
            expirationText.setVisibility(View.VISIBLE);
            String due_string = ResourceUtil.getString(context2, "least_day");
            expirationText.setText(due_time + due_string);
        } else {
            expirationText.setVisibility(View.GONE);
            expirationText.setText("");
        }
    }

    /**
     * Resolves the package name through getActivity on the first call and returns the cached value
     * afterwards.
     */
    private String getCachedPackageName() {
        if (cachedPackageName == null) {
            cachedPackageName = getActivity().getPackageName();
        }
        return cachedPackageName;
    }

    /**
     * Called from onCreateView only when the layout inflated. setupFullScreen runs first. Rows
     * found with findViewAndTag are given a number that matches a case in onClick; rows guarded by
     * a null check are optional in the layout, while the others are dereferenced directly and must
     * exist.
     */
    private void initViews() {
        setupFullScreen();
        FindViewUtil findViewUtil = FindViewUtil.getInstance(context2);

        // The number 0 matches onClick case 0, which only fires the refresh callback.
        backButton = (ImageView) findViewUtil.findViewAndTag(rootView, AppResources.IdRes.iv_back, 0);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        // The avatar and user info views get no number here; onResume tags them 9 or 10 depending
        // on login state, and onClick ignores views without a tag.
        avatarView = (ImageView) findViewUtil.findView(AppResources.IdRes.iv_icon, rootView);
        if(avatarView!=null){
            avatarView.setOnClickListener(this);
        }
        userInfoView = findViewUtil.findViewByName("ll_userinfo", rootView);
        if (userInfoView != null) {
            userInfoView.setOnClickListener(this);
        }
        userNameText = (TextView) findViewUtil.findView(AppResources.IdRes.tv_user_name, rootView);
        openVipLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_open_vip, 2);
        openVipLayout.setOnClickListener(this);
        sharePrizeLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_share_prize, 3);
        sharePrizeLayout.setOnClickListener(this);
        taskManagerLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_task_manager, 5);
        taskManagerLayout.setOnClickListener(this);
        aboutMultiLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_about_multi, 8);
        aboutMultiLayout.setOnClickListener(this);
        shareFriendLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_share_friend, 11);
        shareFriendLayout.setOnClickListener(this);
        sexIcon = (ImageView) findViewUtil.findView(AppResources.IdRes.iv_sex, rootView);
        myVipLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_my_vip, 12);
        myVipLayout.setOnClickListener(this);
        expirationText = (TextView) findViewUtil.findView(AppResources.IdRes.tv_expiration_time, rootView);
        //一键修复
        oneKeyRepairLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_one_key_repair, 13);
        oneKeyRepairLayout.setOnClickListener(this);
        notificationImage = (ImageView) findViewUtil.findView(AppResources.IdRes.notification_img, rootView);
        notificationCenterLayout = (FrameLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_notification_center, 14);
        notificationCenterLayout.setOnClickListener(this);
        notificationBadge = (ImageView) findViewUtil.findView(AppResources.IdRes.iv_has_notification, rootView);
        lockManagerLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_lock_manager, 16);
        lockManagerLayout.setOnClickListener(this);

        findViewUtil.findView(AppResources.IdRes.view_split, rootView);
        accountSettingIcon = (ImageView) findViewUtil.findView(AppResources.IdRes.iv_accout_setting, rootView);

        vipIcon = (ImageView) findViewUtil.findView(AppResources.IdRes.iv_vip_icon, rootView);
        iconEditText = (TextView) findViewUtil.findView(AppResources.IdRes.tv_icon_edit, rootView);
        iconEditBg = (ImageView) findViewUtil.findView(AppResources.IdRes.iv_icon_edit_bg, rootView);
        //我的券
        myTicketLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_my_ticket, 19);
        myTicketLayout.setOnClickListener(this);
        //帮助与反馈
        helpFeedbackLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_help_feedback, 21);
        if (helpFeedbackLayout != null) {
            helpFeedbackLayout.setOnClickListener(this);
        }
        //切换应用模式
        switchStyleLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_switch_style, 20);
        // The style name text uses -1, which no onClick case handles; it is dereferenced only when
        // the style row exists and the style switch is on.
        styleNameText =(TextView)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.style_name, -1);
        if (switchStyleLayout != null) {
            switchStyleLayout.setOnClickListener(this);
            if (GlobalConfigStore.isStyleSwitchOn(context2)) {
                switchStyleLayout.setVisibility(View.VISIBLE);
                // Style id 7 picks the style_white text and any other id style_blue; onResume
                // later replaces this with the name ActivityConfigurator returns for the same id.
                String styleName = GlobalConfigStore.getStyleId(context2) == 7 ? "style_white" : "style_blue";
                styleNameText.setText( ResourceUtil.getString(context2, styleName) );
            }
        }


        ticketDetailText = (TextView) findViewUtil.findView(AppResources.IdRes.tv_content_detail, rootView);
        updateLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_update, 15);
        updateLayout.setOnClickListener(this);
        moreSettingsLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_more_settings, 17);
        moreSettingsLayout.setOnClickListener(this);


        //数据迁移
        dataMoveLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_data_move, 27);
        if (dataMoveLayout != null) {
            dataMoveLayout.setOnClickListener(this);
        }


        notifyManageLayout = (RelativeLayout)findViewUtil.findViewByNameAndTag(rootView, "rl_notify_manage", 22);
        if (notifyManageLayout != null) {
            notifyManageLayout.setOnClickListener(this);
        }

        signContainer = (LinearLayout) findViewUtil.findView(AppResources.IdRes.ll_sign, rootView);
        // The sign container is shown when either lazy_sign key "2" or "3" equals "1"; the sign
        // and mall rows below then follow their own key. For example, "2"="1" and "3"="0" show the
        // container and the sign row but hide the mall row.
        if (!PrefsHelper.getString(context2, "lazy_sign", "2", "0").equals("1")
                && !PrefsHelper.getString(context2, "lazy_sign", "3", "0").equals("1")) {
            signContainer.setVisibility(View.GONE);
        } else {
            signContainer.setVisibility(View.VISIBLE);
        }

        signEntry = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_sign, 23);
        signEntry.setOnClickListener(this);
        // The tag is set explicitly to 23, the number that onClick handles for the sign page.
        signEntry.setTag(23);

        if (PrefsHelper.getString(context2, "lazy_sign", "2", "0").equals("1")) {
            signEntry.setVisibility(View.VISIBLE);
            // The impression event for the sign row is reported only when the row is shown, and
            // likewise for the mall row below.
            EventTracker.getInstance().newEvent().setEventId(160)
                    .setSource(2).build().report(context2);
        } else {
            signEntry.setVisibility(View.GONE);
        }
        mallLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_mall, 24);
        mallLayout.setOnClickListener(this);
        mallLayout.setTag(24);
        if (PrefsHelper.getString(context2, "lazy_sign", "3", "0").equals("1")) {
            mallLayout.setVisibility(View.VISIBLE);
            EventTracker.getInstance().newEvent().setEventId(160)
                    .setSource(3).build().report(context2);
        } else {
            mallLayout.setVisibility(View.GONE);
        }
        //华为礼包
        hwGiftLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_hw_gift, 25);
        hwGiftLayout.setOnClickListener(this);
        // This visibility holds only until onResume, which hides the gift row for logged-in users
        // and re-evaluates it for logged-out users without the availability check.
        if (ConfigManager.getInstance().isHwGiftAvailable(context2)
                && PrefsHelper.getInt(context2, "universal_file", "hw_gift_switch", 0) == 1
                && !TextUtils.isEmpty(PrefsHelper.getString(context2, "universal_file", "hw_gift_url", ""))) {
            hwGiftLayout.setVisibility(View.VISIBLE);
        } else {
            hwGiftLayout.setVisibility(View.GONE);
        }
        // The multi row is shown only when the icon state is 1, the multi switch state is not 1
        // and the hard-coded package is installed.
        int MULTI_ENG = 26;
        multiEngineLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_multi_engin, MULTI_ENG);
        multiEngineLayout.setOnClickListener(this);
        if (multiEngineLayout != null) {
            int multiIconOpen = ConfigManager.getInstance().getMultiIconState(context2);
            int multiSwitch = SwitchConfig.getInstance().getMultiState(context2);
            Log.d("UserCenterActivity", "initView: multiIconOpen = " + multiIconOpen+", "+multiSwitch);
            if (multiIconOpen == 1
                    && multiSwitch != 1
                    && AppHelper.isInstalled(context2, "com.tencent.mm")) {
                multiEngineLayout.setVisibility(View.VISIBLE);
            } else {
                multiEngineLayout.setVisibility(View.GONE);
            }
        }
        wechatCleanLayout = (RelativeLayout)findViewUtil.findViewAndTag(rootView, AppResources.IdRes.rl_wechat_clean, 28);
        // This impression event is reported on every initViews call, whatever the row's
        // visibility.
        EventTracker.getInstance().newEvent()
                .setLabel("微信专清设置展示")
                .setSource(74000)
                .setStatus(3)
                .build()
                .reportNow(context2);
        wechatCleanLayout.setOnClickListener(this);
    }

    /**
     * refreshCallback is assigned from outside this class; when it is null the call does nothing.
     */
    private void notifyRefreshCallback() {
        if (refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    /**
     * 分身轻量弹框
     */
    private void showMultiUpdateDialog() {
        // Size and flag are stored as strings under ext_app_info. A flag of 1 is kept only when
        // the stored "enabled" int is 1; for example flag "1" with enabled 0 gives tag 0. A
        // non-numeric flag leaves tag at 0.
        final String size = PrefsHelper.getString(context2, "ext_app_info", "size", "0");
        String tagString = PrefsHelper.getString(context2, "ext_app_info", "flag", "0");
        int tag = 0;
        try {
            tag = Integer.parseInt(tagString);
            if (tag == 1 && PrefsHelper.getInt(context2, "ext_app_info", "enabled", -1) != 1) {
                tag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The package info object is built here for the hard-coded package and the uid
        // MinifyModeUtil reports, and is passed on as ea.
        int uid = MinifyModeUtil.getUid(context2, "com.tencent.mm");
        GaltenorAppInfo ea = new GaltenorAppInfo(context2);
        ea.setUid(uid);
        ea.setAppPackageName("com.tencent.mm");
        Log.d("UserCenterActivity", "showDialogUpdateMulti: size = " + size + ", tag = " + tag
                + ", type = " + 1 + ", ea = " + ea);

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context2).inflate(AppResources.LayoutRes.dialog_multi, null);
        if (rootView == null) {
            return;
        }
        // An empty size string counts as 0, which hides the size line and centres the tips in
        // setupMultiDialogViews.
        float mSize = TextUtils.isEmpty(size) ? 0 : Float.parseFloat(size);
        setupMultiDialogViews(mSize, rootView, tag, 1, false, ea);

        // The idle handler reports the event once, when the queue next goes idle after the dialog
        // is built; returning false removes it after that single run.
        if (AppHelper.isMultiEnabled(context2)) {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    EventTracker.getInstance().newEvent().setEventIdWithFlag(134, true)
                            .setSource(1).build().reportNow(context2);
                    return false;
                }
            });
        }
        String upgradeImmediately = NotchHelper.getStringValue(context2, "enable_now");
        String pause = NotchHelper.getStringValue(context2, "pause_use");
        // Tag 1 passes true and a null left text, so the dialog then offers only the enable
        // button; otherwise the left button carries the pause text.
        Dialog dialog = DialogUtil.createDialog(context2, rootView, tag == 1,
                tag == 1 ? null : pause, upgradeImmediately, new DialogUtil.DialogClickListener() {

                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    // The right button acts only for a cached VIP: it dismisses the dialog,
                    // broadcasts the package-prefixed ".multi.use" action and fires the refresh
                    // callback; anyone else is sent to login with the dialog left open.
                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (VipManager.isVipCached(context2)) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Intent intent = new Intent();
                            intent.setAction(context2.getPackageName() + ".multi.use");
                            sendAppBroadcast(intent);
                            notifyRefreshCallback();
                        } else {
                            AppHelper.gotoLogin(getActivity());
                        }
                    }
                });
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        //标记安全弹框已经弹过
        PrefsHelper.putBoolean(context2, "has_pop_safe_dialog", "has_pop_safe", true);
    }

    /**
     * The badge is hidden locally on opening; it is recounted only by the push list load in
     * onCreate.
     */
    private void openNotificationCenter() {
        Intent intent = new Intent(context2, InformationCenterActivity.class);
        startActivity(intent);
        overrideTransition(enterAnimRes, exitAnimRes);
        if (notificationBadge != null) {
            notificationBadge.setVisibility(View.GONE);
        }
    }

    private void sendAppBroadcast(Intent intent) {
        getActivity().sendBroadcast(intent);
    }

    /**
     * Records app event 6 before opening the VIP page; the title extra is added only when
     * non-empty, so openVipPage("") opens it with the page's own title.
     */
    private void openVipPage(String title) {
        AppEvent.record(context2, 6);
        Intent intent = new Intent();
        intent.setClass(context2, NewPayVipActivity.class);
        if (Build.VERSION.SDK_INT >= 4) {
            intent.setPackage(getCachedPackageName());
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        startActivity(intent);
        overrideTransition(enterAnimRes, exitAnimRes);
    }

    /**
     * Opens login with the animation ids the caller passes, unlike the other helpers, which use
     * the fields.
     */
    private void enterLogin2(int enterAnim, int exitAnim) {
        Log.d("UserCenterActivity", "enterLogin()");
        Intent intent = new Intent(context2, LoginActivity.class);
        startActivity(intent);
        overrideTransition(enterAnim, exitAnim);
    }


    // 裁剪修改头像
    @TargetApi(19)
    private void handleImageOnKitKat(Intent data) {
        // imagePath is reset first so a path from an earlier pick cannot linger when this pick
        // resolves none.
        Log.d("UserCenterActivity", "handleImageOnKitKat:_");
        imagePath = null;
        Uri uri = data.getData();
        imageUri = uri;
        String path; //从相册返回的path
        if (DocumentsContract.isDocumentUri(context2, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:number, for example "image:1234", giving
                // the selection "_id=1234" against the external images table; an id without a
                // colon would not get past this split.
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else {
                // Document URIs from any provider other than media or downloads end the flow
                // without cropping.
                if (!"com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    return;
                }
                // When the document id is all digits, uri is replaced here, so cropImage receives
                // the public_downloads URI rather than the one the picker returned. Otherwise the
                // picked URI is kept and no path is looked up, since its row has no DATA column.
                if (TextUtils.isDigitsOnly(docId)) {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = queryImagePath(uri, null);
                } else {
                    path = null;
                }
            }
        } else if (!"content".equalsIgnoreCase(uri.getScheme())) {
            // Besides content, only file URIs are accepted; any other scheme returns without
            // cropping.
            if (!"file".equalsIgnoreCase(uri.getScheme())) {
                return;
            }
            // 如果是file类型的Uri，直接获取图片路径即可
            path = uri.getPath();
        } else {
            // 如果是content类型的Uri，则使用普通方式处理
            path = queryImagePath(uri, null);
        }
        imagePath = path;
        cropImage(uri);

    }

    /**
     * Before KitKat the picker returns a plain content URI, so a single query resolves the path
     * and the same URI is cropped.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Log.d("UserCenterActivity", "handleImageBeforeKitKat:_");
        Uri uri = data.getData();
        imageUri = uri;
        imagePath = queryImagePath(uri, null);
        cropImage(uri);
    }

    /**
     * 更新编辑icon的状态
     * @param isLogin
     */
    private void updateEditIcon(boolean isLogin) {
        // Logged in shows the edit text and icon; logged out sets the unlogin text and icon but
        // hides both, so nothing shows.
        if (iconEditText != null) {
            iconEditText.setText(ResourceUtil.getString(context2, isLogin ? "user_edit" : "user_unlogin"));
            iconEditText.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
        if (iconEditBg != null) {
            iconEditBg.setImageResource(
                    context2.getResources().getIdentifier(isLogin ? "icon_login_edit" : "icon_unlogin_edit", "drawable", getCachedPackageName()));
            iconEditBg.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Backgrounds and icons are re-applied by name on every resume, so a style chosen in
        // StyleSettingActivity shows as soon as the user returns.
        ViewStyleUtil.applyBackground((View)ViewStyleUtil.findStyledView("top", rootView),ResourceUtil.getDrawable(context2, "add_title_bg"),"top");                 //顶部背景
        ViewStyleUtil.applyBackground((View)ViewStyleUtil.findStyledView("main_top", rootView),ResourceUtil.getDrawable(context2, "add_title_bg"),"main_top");     //背景
        ViewStyleUtil.applyBackground((View)ViewStyleUtil.findStyledView("custom_status_bar", rootView),ResourceUtil.getDrawable(context2, "add_title_bg"),"custom_status_bar");    //沉浸式效果

        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_open_vip",rootView),ResourceUtil.getDrawableId(context2,"open_vip"),"ic_open_vip");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_my_vip",rootView),ResourceUtil.getDrawableId(context2,"open_vip"),"ic_my_vip");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_multi",rootView),ResourceUtil.getDrawableId(context2,"icon_multi_user_center"),"ic_multi");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_my_ticket",rootView),ResourceUtil.getDrawableId(context2,"icon_ticket"),"ic_my_ticket");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_share_prize",rootView),ResourceUtil.getDrawableId(context2,"share_prize"),"ic_share_prize");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_share_friend",rootView),ResourceUtil.getDrawableId(context2,"share_prize"),"ic_share_friend");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_lock_manager",rootView),ResourceUtil.getDrawableId(context2,"icon_center_lock"),"ic_lock_manager");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_task_manager",rootView),ResourceUtil.getDrawableId(context2,"cache_manager"),"ic_task_manager");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_one_key_repair",rootView),ResourceUtil.getDrawableId(context2,"icon_no_key_repair"),"ic_one_key_repair");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_more_settings",rootView),ResourceUtil.getDrawableId(context2,"more_setting"),"ic_more_settings");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_switch_style",rootView),ResourceUtil.getDrawableId(context2,"ic_style"),"ic_switch_style");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_update",rootView),ResourceUtil.getDrawableId(context2,"usercenter_update"),"ic_update");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_help_feedback",rootView),ResourceUtil.getDrawableId(context2,"ic_help_feedback"),"ic_help_feedback");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_about_multi",rootView),ResourceUtil.getDrawableId(context2,"about_multi"),"ic_about_multi");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_sign",rootView),ResourceUtil.getDrawableId(context2,"sign"),"ic_sign");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_mall",rootView),ResourceUtil.getDrawableId(context2,"mall"),"ic_mall");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_hw_gift",rootView),ResourceUtil.getDrawableId(context2,"lb"),"ic_hw_gift");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("ic_data_move",rootView),ResourceUtil.getDrawableId(context2,"ic_data"),"ic_data_move");
        ViewStyleUtil.applyIcon((ImageView)ViewStyleUtil.findStyledView("iv_wechat_clean",rootView),ResourceUtil.getDrawableId(context2,"icon_wechat_clean"),"iv_wechat_clean");


        boolean isLogin = ConfigManager.getInstance().getUserBoolean(userPrefs, CommonData.USER_STATUS);
        int sdk = Build.VERSION.SDK_INT;
        int mode = sdk < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context2.getSharedPreferences("alipay", mode);
        String userName = ConfigManager.getInstance().getUserPrefix(context2);
        // The share state is read per user under "share_sign" plus the user prefix; the value 12
        // swaps the share-prize row for the share-friend row below.
        int share = sp.getInt("share_sign" + userName, -1);
        // The ticket text is refreshed on every resume; the response updates it asynchronously.
        requestTicketInfo();

        updateEditIcon(isLogin);

        if (isLogin) {
            // Tag 9 makes a tap on the avatar or user info open profile editing; the logged-out
            // branch uses 10, which opens login.
            avatarView.setTag(9);//登录状态，点击后可以进行编辑
            if (userInfoView != null) {
                userInfoView.setTag(9);
            }
            // The avatar file is named usericon plus the user prefix inside BitmapUtil's image
            // dir, decoded at 400 by 400 and cropped to that size; without a file the default icon
            // is shown.
            Bitmap headIcon = BitmapUtil.decodeBitmap(BitmapUtil.getImageDir(context2) + File.separator +
                            "usericon" + userName,
                    400, 400);
            if (headIcon != null) {
                Log.d("UserCenterActivity", "头像已存在，直接设置");
                headIcon = BitmapUtil.cropBitmap(headIcon, 400, 400, 0, 0);
                avatarView.setImageBitmap(headIcon);
            } else {
                avatarView.setImageResource(ResourceUtil.getDrawableRes(context2, "icon_login"));
            }
            if (sexIcon != null) {
                int sex = ConfigManager.getInstance().getUserInt(userPrefs, CommonData.USER_SEX);
                if (sex == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceUtil.getDrawableRes(context2, "man_superscript"));
                } else if (sex == 2) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceUtil.getDrawableRes(context2, "woman_superscript"));
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(ConfigManager.getInstance().getUserString(userPrefs, CommonData.USER_NICKNAME))) {
                userNameText.setText(ConfigManager.getInstance().getUserString(userPrefs, CommonData.USER_NICKNAME));
            } else {
                // Without a nickname the phone number is masked: characters 4 to 7 become stars,
                // so 12345678901 shows as 123****8901; without a phone the has_login text is
                // shown.
                String phone = ConfigManager.getInstance().getUserString(userPrefs, CommonData.USER_PHONENUMBER);
                // 手机号中间四位打码
                String displayName = !TextUtils.isEmpty(phone) ? phone.substring(0, 3) + "****" + phone.substring(7)
                        : ResourceUtil.getString(context2, "has_login");
                userNameText.setText(displayName);
            }

            // For logged-in users the open-VIP row is hidden at any VIP level above 0.
            boolean isOpenVip = ConfigManager.getInstance().getVipLevel(context2) > 0;
            if (isOpenVip) {
                openVipLayout.setVisibility(View.GONE);
            } else {
                openVipLayout.setVisibility(View.VISIBLE);
            }

            if (share == 12) {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            } else {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            }

            // The my-VIP row needs both a VIP level above 0 and free pay enabled.
            if (ConfigManager.getInstance().getVipLevel(context2) > 0 && PayUtil.isFreePayEnabled(context2)) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }
            String phone = ConfigManager.getInstance().getUserString(userPrefs, CommonData.USER_PHONENUMBER);
            // The account setting icon is shown only when no phone number is stored for the user.
            if (accountSettingIcon != null) {
                if (TextUtils.isEmpty(phone)) {
                    accountSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    accountSettingIcon.setVisibility(View.GONE);
                }
            }
            updateExpirationText();

            // Logged-in users never see the gift row, overriding what initViews decided.
            if (hwGiftLayout != null) {
                hwGiftLayout.setVisibility(View.GONE);
            }
        } else {
            avatarView.setImageResource(ResourceUtil.getDrawableRes(context2, "icon_login"));
            userNameText.setText(ResourceUtil.getString(context2, "user_unlogin"));
            int TAG_LOGIN = 10;
            avatarView.setTag(TAG_LOGIN);
            if (userInfoView != null) {
                userInfoView.setTag(TAG_LOGIN);
            }

            sexIcon.setVisibility(View.GONE);

            boolean isFree = AppHelper.isFreeVersion(context2);

            // Logged out, a free version shows the open-VIP row when the VIP level is 0 or below;
            // any other version shows it when free pay is enabled.
            if (isFree ? ConfigManager.getInstance().getVipLevel(context2) <= 0 : PayUtil.isFreePayEnabled(context2)) {
                openVipLayout.setVisibility(View.VISIBLE);
            } else {
                openVipLayout.setVisibility(View.GONE);
            }
            // Logged out, the share-prize row needs both a share state other than 12 and free pay
            // enabled; otherwise the share-friend row shows.
            if (share != 12 && PayUtil.isFreePayEnabled(context2)) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }
            if (AppHelper.isFreeVersion(context2) && ConfigManager.getInstance().getVipLevel(context2) > 0) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
            if (AppHelper.isFreeVersion(context2)) {
                updateExpirationText();
            }
            if (hwGiftLayout != null) {
                if (PrefsHelper.getInt(context2, "universal_file", "hw_gift_switch", 0) == 1
                        && !TextUtils.isEmpty(PrefsHelper.getString(context2, "universal_file", "hw_gift_url", ""))) {
                    hwGiftLayout.setVisibility(View.VISIBLE);
                } else {
                    hwGiftLayout.setVisibility(View.GONE);
                }
            }
        }
        // The badge picks the first match in order: cached VIP, then type 5, then type 6; none of
        // them hides it.
        if (VipManager.isVipCached(context2) || VipManager.isType5Any(context2) || VipManager.isType6Any(context2)) {
            if (VipManager.isVipCached(context2)) {
                vipIcon.setImageResource(ResourceUtil.getDrawableRes(context2, "vip_icon"));
            } else if (VipManager.isType5Any(context2)) {
                vipIcon.setImageResource(ResourceUtil.getDrawableRes(context2, "vip_no_ad_icon"));
            } else if (VipManager.isType6Any(context2)) {
                vipIcon.setImageResource(ResourceUtil.getDrawableRes(context2, "vip_only_multi_icon"));
            }
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        if (!PayUtil.isPaid(context2) && !VipManager.isVipCached(context2)
                && !VipManager.isType6Any(context2)) {
            PayUtil.isFreePayNow(context2);
        }

        lockManagerLayout.setVisibility(View.VISIBLE);

        // The update dot shows when a new version was stored and the update has not been ignored;
        // it is hidden when no new version is stored, and left as it is when the update was
        // ignored.
        boolean isNewVersion = SettingsStore.getInstance(context2).
                getBoolean("isNewVersion", false);
        if (notificationImage != null) {
            if (isNewVersion) {
                //先判断是否已经忽略更新
                Boolean isUpdateIgnore = SettingsStore.getInstance(context2).getBoolean("update_ignore", false);
                Log.d("UserCenterActivity", "ignore = " + isUpdateIgnore);
                if (!isUpdateIgnore) {
                    notificationImage.setVisibility(View.VISIBLE);
                }
            } else {
                notificationImage.setVisibility(View.GONE);
            }
        }
        // The style name is refreshed here from the current style id, so a style change made
        // elsewhere shows on return.
        if (GlobalConfigStore.isStyleSwitchOn(context2)) {
            String styleName = ActivityConfigurator.getStyleName(GlobalConfigStore.getStyleId(context2));
            styleNameText.setText(ResourceUtil.getString(context2, styleName));
        }
        // The shape_new_drawable view is handled only when that resource exists; it turns
        // invisible once onClick case 20 has enabled styling.
        if(ResourceUtil.getResourceId(context2,"shape_new_drawable") > 0){
            ViewStyleUtil.applyVisibility(ViewStyleUtil.findStyledView("shape_new_drawable",rootView),ActivityConfigurator.isStyleEnabled(context2) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both loading dialogs are dismissed and detached from the context when the page pauses,
        // so neither stays on screen over another page.
        if (repairStatusTracker != null) {
            repairStatusTracker.dismiss();
            repairStatusTracker.attach(null);
        }

        if (checkStatusTracker != null) {
            checkStatusTracker.dismiss();
            checkStatusTracker.attach(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is loaded by name through ResourceUtil; if it fails, initViews is skipped and
        // null is returned as the fragment's view.
        rootView = ResourceUtil.getLayoutView(context2, "fragment_user_center");
        if (rootView != null) {
            initViews();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserCenterActivity", "requestCode" + requestCode + " resultCode:_" + resultCode);
        switch (requestCode) {
            // Request code 1 carries a picked image; the handler by API level resolves it and then
            // starts the crop with request code 2.
            case 1:
                Log.d("UserCenterActivity", "CHOOSE_PHOTO:_");
                if (resultCode == Activity.RESULT_OK) {
                    //判断手机版本号
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // A null result intent ends here even though the image itself is read from
                    // cropOutputUri.
                    if (data == null) {
                        return;
                    }

                    ContentResolver resolver = getContentResolverSafe();
                    try {
                        // The stream is closed in the finally block whether decoding succeeds or
                        // not; a missing crop file is only logged and the avatar keeps its
                        // previous image.
                        InputStream in = resolver.openInputStream(cropOutputUri);
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            avatarView.setImageBitmap(bitmap);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every other method relies on this reference; it is set before onCreate runs.
        this.context2 = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_PRIVATE;
        } else {
            mode = Context.MODE_MULTI_PROCESS;
        }
        // MODE_MULTI_PROCESS from API 11, as in requestTicketInfo, so values written by other
        // processes are reloaded; onResume and updateExpirationText read this object.
        userPrefs = getSharedPrefs("USERINFO", mode);

        //设置 pay path
        PayPathUtil.getInstance().setPayPath(context2, 5);
        DbLock.getInstance().loadPushList(context2, new DbLock.Callback() {
            @Override
            public void onLoaded(List<PushData> data) {
                // An item counts as unseen when its show count is 0 and its title differs from the
                // third-app type; for example, one unseen item of another type gives cnt 1 and
                // shows the badge. The badge view is only bound in initViews, so a result that
                // arrives before the view exists is skipped by the null check.
                if (data != null) {
                    int cnt = 0;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getShowCount() == 0 &&
                                !TextUtils.equals(data.get(i).getTitle(), PushItem.typeThirdApp)) {
                            cnt++;
                        }
                    }
                    if (notificationBadge != null) {
                        notificationBadge.setVisibility(cnt > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        // The tracker is obtained and attached here, ahead of any stopLoading call, which shows
        // it, and any handler message, which dismisses it.
        checkStatusTracker = LoadingDialogHelper.getInstance();
        checkStatusTracker.attach(context2);
        // The pay lookup runs off the main thread; its result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("UserCenterActivity", "wechatPayStatus start");
                boolean wechatPayStatus = startLoading();
                Log.d("UserCenterActivity", "wechatPayStatus = " + wechatPayStatus);
            }
        }).start();
    }

    /**
     * Callback type with a single paying flag, implemented by the public stateListener field.
     */
    public interface StatusListener {
        void onStateChanged(boolean paying);
    }

    /**
     * Callback used by notifyRefreshCallback, from onClick case 0 and from the multi dialog's
     * confirm button.
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Started by onClick case 15. It shows the checking dialog, then fetches and parses the update
     * data on a new thread. A successful parse sends message 1 with a bundle to messageHandler; a
     * null parse or any exception sends message 0, so the dialog is always dismissed by one of
     * them.
     */
    public void stopLoading() {
        checkStatusTracker.show("now_check");
        //从服务端获取软件版本号等信息
        try {
            final SSLSocketFactory sslSocketFactory = VersionManager.getInstance().getSslSocketFactory();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    HttpsURLConnection conn2 = null;
                    try {
                        String data = ApkUpdateChecker.getInstance(context2).getPlaceholderUrl();
                        // The scheme is chosen by the "https" prefix. A null address gives false
                        // here, after which new URL fails, the exception is caught and message 0
                        // is sent.
                        boolean httpsUrl = data != null && data.startsWith("https");
                        URL url = new URL(data);
                        if (httpsUrl) {
                            conn2 = (HttpsURLConnection) url.openConnection();
                        } else {
                            conn = (HttpURLConnection) url.openConnection();
                        }
                        if (httpsUrl) {
                            // Only HTTPS connections get the socket factory from VersionManager;
                            // both kinds use 5-second connect and read timeouts with GET.
                            conn2.setSSLSocketFactory(sslSocketFactory);
                            conn2.setConnectTimeout(5000);
                            conn2.setReadTimeout(5000);
                            conn2.setRequestMethod("GET");
                            conn2.connect();
                        } else {
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.setRequestMethod("GET");
                            conn.connect();
                        }
                        InputStream serverSource = httpsUrl ? conn2.getInputStream() : conn.getInputStream();
                        UpdateInfo update = ApkXmlReadUtil.getInstance().parseUpdateXml(serverSource);
                        if (update != null) {
                            String serverVersionCode = update.getVersionCode();
                            serverDownloadUrl = update.getUrl();
                            serverVerName = update.getVersionName();
                            String md5 = update.getMd5();
                            String content = update.getContent();
                            //将md5值保存起来
                            SettingsStore.getInstance(context2).putString("MD5", md5);
                            //向Handler发消息,让其开启Activity
                            Message m = new Message();
                            Bundle b = new Bundle();
                            b.putString("serverVersionCode", serverVersionCode);
                            if (!TextUtils.isEmpty(serverVerName)) {
                                b.putString("verName", serverVerName);
                            }
                            if (!TextUtils.isEmpty(content)) {
                                b.putString("content", content);
                            }
                            String serverSize = update.getSize();
                            // The size is parsed as an int and stored as a float, so "5242880"
                            // becomes 5242880.0; a non-numeric size is skipped and the handler
                            // reads its default of 0.
                            if (serverSize != null && serverSize.length() > 0) {
                                try {
                                    b.putFloat("size", Integer.parseInt(serverSize));
                                } catch (Exception e) {
                                }
                            }

                            // Version name and code are also kept in SettingsStore under
                            // "mVerName" and "mVerCose".
                            SettingsStore.getInstance(context2).putString("mVerName",
                                    serverVerName);
                            SettingsStore.getInstance(context2).putString("mVerCose",
                                    serverVersionCode);

                            m.setData(b);
                            m.what = 1;
                            messageHandler.sendMessage(m);

                        } else {
                            Message m = new Message();
                            m.what = 0;
                            messageHandler.sendMessage(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = 0;
                        //将消息发送到主线程的消息队列
                        messageHandler.sendMessage(m);
                    } finally {
                        // At most one of the two references is non-null; whichever was opened is
                        // disconnected after success or failure.
                        if (conn != null) {
                            conn.disconnect();//断开连接
                        }
                        if (conn2 != null) {
                            conn2.disconnect();
                        }
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when PayType returns a pay object for type 5; onCreate calls it on a worker thread and
     * only logs the result.
     */
    public boolean startLoading() {
        BasePay pay = PayType.getPayByType(context2, 5);
        Log.d("UserCenterActivity", "PAY_TAG pay = " + pay);
        return pay != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets setupFullScreen run again for the next view this fragment
        // creates.
        statusBarInitialized = false;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; the tag's text is parsed as the case number for the
        // switch below.
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        int id = Integer.valueOf(tag.toString());
        // The time is recorded before the check, so a rejected click still becomes the new
        // previous click. Clicks at 0, 200 and 450 ms: the second is dropped (200 ms gap) and the
        // third is dropped too, being 250 ms after the second.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // 防止快速重复点击
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        // Animation ids are resolved by name on every accepted click, before any case runs, so
        // overrideTransition and messageHandler read fresh values.
        enterAnimRes = getResources().getIdentifier("slide_left_in", "anim", getCachedPackageName());
        exitAnimRes = getResources().getIdentifier("slide_left_out", "anim", getCachedPackageName());
        Intent intent;
        switch (id) {
            case 0:
                notifyRefreshCallback();
                break;
            case 2:
                // Opens the VIP page first and then resets the pay state; the extra event is sent
                // only for users with multi enabled who have not paid, have no cached VIP or type
                // 6, and are not on free pay.
                openVipPage( ResourceUtil.getString(context2, "open_vip"));
                PayUtil.resetPayState();
                EventTracker.getInstance().newEvent().setEventId(105).setSource(1).build().report(context2);
                if (AppHelper.isMultiEnabled(context2) && !PayUtil.isPaid(context2)
                        && !VipManager.isVipCached(context2) && !VipManager.isType6Any(context2)
                        && !PayUtil.isFreePayNow(context2)) {
                    EventTracker.getInstance().newEvent().setEventIdWithFlag(150, true).setSource(1)
                            .build().reportNow(context2);
                }
                break;
            case 9:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(1).setJump().report(context2);
                openUserInfoEdit();
                break;
            case 10:
                enterLogin2(enterAnimRes, exitAnimRes);
                EventTracker.getInstance().newEvent().setEventId(105).setSource(1).setLogin().report(context2);
                break;
            case 3:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(1).setClick().report(context2);
                AppEvent.record(context2, 7);
                intent = new Intent(context2, ShareForPay.class);
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 16:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(2).setTrack().report(context2);
                // The extra event is sent only when the first installed APK version is at least
                // 423, with a different source and form for special users.
                if (ApkInfoUser.getFirstApkVersion(context2) >= 423) {
                    EventTracker mEvent;
                    if (ConfigManager.getInstance().isSpecialUser(context2)) {
                        mEvent = EventTracker.getInstance().newEvent().setEventId(119).setSource(2).setClick();
                    } else {
                        mEvent = EventTracker.getInstance().newEvent().setEventId(119).setSource(1).build();
                    }
                    mEvent.report(context2);
                }

                // Users who have not paid, have no cached VIP or type 6 and are not on free pay
                // are sent to the VIP page instead of the lock screen, and the break ends the case
                // there.
                if (!PayUtil.isPaid(context2) && !VipManager.isVipCached(context2)
                        && !VipManager.isType6Any(context2) && !PayUtil.isFreePayNow(context2)) {
                    if (AppHelper.isMultiEnabled(context2)) {
                        EventTracker.getInstance().newEvent().setEventIdWithFlag(150, true).setSource(2)
                                .build().reportNow(context2);
                    }

                    openVipPage("");
                    break;
                }
                // The lock page is started by action name, limited to this package, with the
                // target activity class passed in the extras.
                intent = new Intent("show_lock_app");
                intent.setPackage(context2.getPackageName());

                Bundle b = new Bundle();
                b.putString("targetActivity", "com.galtenor.kxqp.ui.LockActivity");
                intent.putExtras(b);

                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 5:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(1).setShow().report(context2);
                intent = new Intent(context2, TaskManagerActivity.class);
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 8:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(1).setLink().report(context2);
                intent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= 4) {
                    intent.setPackage(context2.getPackageName());
                }
                EventReporter.report(context2, "460", null, "set_a000", "1", "4", null);
                // The about page is started in a new task, with the intent limited to this
                // package.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 14:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(2).setShow().report(context2);
                openNotificationCenter();
                break;
            case 13:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(2).setHover().report(context2);
                Log.d("UserCenterActivity", "一键修复");
                // The left button carries the confirm text here and starts the repair; the right
                // button only closes the dialog.
                DialogUtil.createDialog(context2, true,
                        ResourceUtil.getString(context2, "onekeyrepair_prop"),
                        false,
                        ResourceUtil.getString(context2, "reset_sure"),
                        ResourceUtil.getString(context2, "wont"),
                        new DialogUtil.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                // The repair tracker is created and shown before the thread
                                // starts, so runOneKeyRepair always finds it set when it dismisses
                                // it.
                                repairStatusTracker = LoadingDialogHelper.getInstance();
                                repairStatusTracker.attach(context2);
                                repairStatusTracker.show("repairing");
                                runOneKeyRepair();
                                dialog.dismiss();
                            }
                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, false, null).show();

                EventTracker.getInstance().newEvent().setLabel("点击【一键全部修复】").setSource(14000).build().reportNow(context2);
                break;
            case 11:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(2).build().report(context2);
                Intent shareIntent = new Intent();
                // The share page is addressed by explicit component in this package, started in a
                // new task with URI read permission.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setComponent(new ComponentName(getCachedPackageName(),
                        "com.galtenor.kxqp.SharePreferredActivity"));
                startActivity(shareIntent);
                break;
            case 12:
                EventTracker.getInstance().newEvent().setEventId(105).setSource(2).setClick().report(context2);
                PayUtil.resetPayState();
                //点入我的vip
                intent = new Intent();
                // Both branches open NewPayVipActivity; the my_vip title is always passed.
                if (GlobalConfigStore.isVipEligible(context2)) {
                    intent.setClass(context2, NewPayVipActivity.class);
                } else {
                    intent.setClass(context2, NewPayVipActivity.class);
                }
                intent.putExtra("title",  ResourceUtil.getString(context2, "my_vip"));

                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 21:
                intent = new Intent();
                intent.setClass(context2, HelpCenterActivity.class);
                intent.setPackage(getCachedPackageName());
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                //埋点:点击【帮助与反馈】
                EventTracker.getInstance().newEvent().setLabel("点击【帮助与反馈】").setSource(15000).build().reportNow(context2);
                break;
            case 20:
                // Marking styling enabled before opening the style page makes onResume hide the
                // shape_new_drawable view on return.
                ActivityConfigurator.setStyleEnabled(context2, true);
                intent = new Intent(context2, StyleSettingActivity.class);
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 19:
                // Pay path 12 is set before the tickets page opens, replacing the 5 that onCreate
                // set.
                PayPathUtil.getInstance().setPayPath(context2, 12);
                intent = new Intent(context2, MyTicketActivity.class);
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 15:
                stopLoading();
                break;
            case 17:
                intent = new Intent(context2, MoreSettingActivity.class);
                intent.setPackage(context2.getPackageName());
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 22:
                intent = new Intent(context2, NoticeficationCenterActivity.class);
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 23:
                // The sign, mall and gift pages are started through the context without a
                // transition override, and no event is sent for the gift page.
                Intent intent1 = new Intent(context2, AliWebViewActivity.class);
                intent1.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
                intent1.putExtra("from", "sign");
                context2.startActivity(intent1);
                EventTracker.getInstance().newEvent().setEventId(160).setSource(2).setClick().report(context2);
                break;
            case 24:
                Intent intent2 = new Intent(context2, AliWebViewActivity.class);
                intent2.putExtra("click_url", CommonData.LAZY_SIGN_MALL_URL);
                intent2.putExtra("from", "mall");
                context2.startActivity(intent2);
                EventTracker.getInstance().newEvent().setEventId(160).setSource(3).setClick().report(context2);
                break;
            case 25:
                Intent intent3 = new Intent(context2, AliWebViewActivity.class);
                // The gift URL is read when tapped, so it matches the stored value even if it
                // changed after the row was shown.
                intent3.putExtra("click_url",  PrefsHelper.getString(context2, "universal_file",
                        "hw_gift_url", ""));
                context2.startActivity(intent3);
                break;
            case 26:
                showMultiUpdateDialog();
                break;
            case 27:
                EventTracker.getInstance().newEvent().setEventId(166).setSource(1).setHover().report(context2);
                intent = new Intent(context2, DataMoveActivity.class);
                startActivity(intent);
                overrideTransition(enterAnimRes, exitAnimRes);
                break;
            case 28:
                // The clean source is set to 2 before the select page opens; the page is addressed
                // by explicit component and a failed start is only logged.
                CleanConfig.getInstance().setSource(2);
                Intent intent4 = new Intent();
                ComponentName com = new ComponentName(context2.getPackageName(), "com.galtenor.kxqp.cleanmaster.ui.SelectActivity");
                intent4.setComponent(com);
                EventTracker.getInstance().newEvent()
                        .setLabel("微信专清设置点击")
                        .setSource(74000)
                        .setStatus(4)
                        .build()
                        .reportNow(context2);
                try {
                    startActivity(intent4);
                    overrideTransition(enterAnimRes, exitAnimRes);
                } catch (Exception e) {
                    // 目标页面不存在时不启动
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }
}
