/*
 * Runs the personal center screen. onCreate inflates the layout, and initViews wires each entry
 * row to one click listener and gives most rows an integer tag. onClick switches on that tag to
 * open pages, dialogs or background checks, and it drops taps that come within 300 ms of the
 * previous tap. onResume re-reads login, VIP and config state from shared preferences on every
 * return to the screen, and it decides which rows show and what they say. It also starts the
 * ticket and high-praise requests, whose callbacks update text. The version check runs on a
 * background thread and posts its result to messageHandler on the main looper. onActivityResult
 * turns a picked image (request 1) into a crop (request 2) and shows the cropped file as the
 * avatar.
 */
package com.galtenor.kxqp.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.spush.DbLock;
import com.android.spush.PushItem;
import com.android.spush.model.PushData;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.intercept.AdInterceptor;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.TicketListBean;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.HighPraiseBean;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayInterfaceUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NoAdVipUpgradeUtil;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.points.SignInActivity;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.DataMoveActivity;
import com.galtenor.kxqp.ui.HelpCenterActivity;
import com.galtenor.kxqp.ui.HighPraiseActivity;
import com.galtenor.kxqp.ui.InformationCenterActivity;
import com.galtenor.kxqp.ui.MoreSettingActivity;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.ui.NoticeficationCenterActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.ui.StyleSettingActivity;
import com.galtenor.kxqp.ui.TaskManagerActivity;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.ui.userguide.UserGuideEntryActivity;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.ActivityLifecycleHelper;
import com.galtenor.appmanager.util.ActivityStateHelper;
import com.galtenor.appmanager.util.ApkInstallChecker;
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
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.UpdateInfo;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to clicks on its own rows. The view fields below are filled by initViews, which runs
 * only after onCreate has set the inflated layout as content, so any code that touches them must
 * run after that.
 */
public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate. It is the Context used throughout the class, including inside
     * background runnables and network callbacks.
     */
    private Context context;
    /**
     * 退出动画
     */
    private int exitAnim;
    /**
     * 进入动画
     */
    private int enterAnim;
    /**
     * Inflated from the layout named activity_user_center. The finder lookups search inside it.
     * The plain findViewById calls search the window, which holds the same tree once
     * setContentView has run.
     */
    private View contentView;
    private ImageView backIcon;
    private ImageView avatarIcon;
    private TextView userNameText;
    private RelativeLayout openVipLayout;
    private RelativeLayout sharePrizeLayout;
    private RelativeLayout taskManagerLayout;
    private RelativeLayout aboutMultiLayout;
    private RelativeLayout shareFriendLayout;
    private ImageView sexIcon;
    private RelativeLayout myVipLayout;
    private TextView expirationTimeText;
    private RelativeLayout oneKeyRepairLayout;
    private RelativeLayout lockManagerLayout;
    private RelativeLayout notifyManageLayout;
    private RelativeLayout myTicketLayout;
    private RelativeLayout helpFeedbackLayout;
    private FrameLayout notificationCenterLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout moreSettingsLayout;
    private RelativeLayout switchStyleLayout;
    private RelativeLayout multiEngineLayout;
    private TextView ticketHintText;
    private ImageView notificationImage;
    private ImageView notificationDot;
    private ImageView accountSettingIcon;// 账号设置按钮
    private ImageView vipIcon;
    private TextView editIconText;
    private ImageView editIconBg;
    /**
     * 个人信息编辑
     */
    private View userInfoLayout;
    /**
     * 签到与商城入口的容器
     */
    private LinearLayout signContainer;
    private RelativeLayout signInLayout;
    /**
     * 商城
     */
    private RelativeLayout mallLayout;
    /**
     * 华为礼品入口
     */
    private RelativeLayout hwGiftLayout;
    // 检查最新版本
    private String versionName;
    /**
     * Assigned together with versionName from the parsed update info, on the background thread
     * started by checkNewVersion.
     */
    private String serverUpdateUrl;

    private RelativeLayout dataMoveLayout;

    /**
     * 微信清理模块
     */
    private RelativeLayout wechatCleanLayout;
    /**
     * Taken from LoadingDialogHelper.getInstance() and attached to this activity in onCreate.
     * checkNewVersion shows it, messageHandler dismisses it for every result, and onDestroy
     * dismisses and detaches it.
     */
    private LoadingDialogHelper progressHelper;
    /**
     * 一键修复时的加载框
     */
    private LoadingDialogHelper repairLoader;

    /**
     * The USERINFO preferences opened in onCreate. Login status, nickname, phone number, sex and
     * the per-user expiry counters are read from here.
     */
    private SharedPreferences userPreferences;

    /**
     * 更新多开入口
     */
    private View updateMultiLayout;

    private View wxDataMoveLayout;

    /**
     * 用户指南入口
     */
    private RelativeLayout userGuideLayout;
    /**
     * 获取图片的路径
     */
    private String imagePath;
    /**
     * 获取图片的位置
     */
    private Uri imageUri;
    /**
     * Uri of avatar_crop.jpg in the cache dir. cropImage sets it before launching the crop
     * activity, and onActivityResult case 2 reads the image back from it, so it must keep that
     * value across the round trip.
     */
    Uri cropUri;
    /**
     * 处理版本检查结果
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            String serverVersion;
            // Dismissed before the switch, so the loading dialog closes for every message,
            // including what values the switch does not handle.
            progressHelper.dismiss();
            Intent intent;
            switch (msg.what) {
                // Failure path. An exception in the request or a null parse result from
                // checkNewVersion lands here and opens the version error page.
                case 0:
                    intent = new Intent(context, VersionUpdateErrorActivity.class);
                    startActivity(intent);
                    overridePendingTransition(enterAnim, exitAnim);
                    break;
                case 1:
                    String nowVersion = (String) getResources().getText(R.string.now_is_new_version);
                    // Stays false when the bundle has no serverVersionCode. In that case nothing
                    // is stored and no broadcast is sent, but the version page below still opens,
                    // with check_version false.
                    boolean isNewVersion = false;
                    Bundle bundle = msg.getData();
                    serverVersion = (String) bundle.get("serverVersionCode");
                    if (!StringUtil.isEmpty(serverVersion)) {
                        int localVersion = ApkUpdateChecker.getInstance(context).getVersionCode();
                        int serverVersionCode = Integer.parseInt(serverVersion);
                        // isGreater is given the local code first and the server code second. Its
                        // result is saved under isNewVersion in SettingsStore, and onResume later
                        // reads that flag to decide whether notificationImage is shown.
                        isNewVersion = ApkUpdateChecker.getInstance(context).isGreater(localVersion, serverVersionCode);
                        SettingsStore.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                        if (isNewVersion) {
                            // An implicit broadcast with action HaveNewVersion and from set to
                            // usercenter, so receivers elsewhere can react to an available update.
                            Intent intent2 = new Intent();
                            intent2.setAction("HaveNewVersion");
                            intent2.putExtra("msg", "msg");
                            intent2.putExtra("from", "usercenter");
                            context.sendBroadcast(intent2);
                        }
                    }
                    // The size float is present only when checkNewVersion could parse the size
                    // string as an int. Otherwise the default 0 is logged.
                    Log.d("UserCenterActivity", "isNewVersion = " + isNewVersion + "size = " + bundle.getFloat("size", 0));
                    intent = new Intent(context, AliWebViewActivity.class);
                    // An empty CHECK_VERSION_URL ends the handler without opening any page. The
                    // progress dialog was already dismissed above, so the user just sees it close.
                    if (!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
                        intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
                        intent.putExtra("check_version", isNewVersion);
                        intent.putExtra("from", "new_version");
                    } else {
                        Log.d("UserCenterActivity", "empty url");
                        return;
                    }
                    startActivity(intent);
                    overridePendingTransition(enterAnim, exitAnim);
                    break;
            }
        }
    };

    /**
     * 通过uri查询图片路径
     *
     * @return 路径
     */
    private String queryImagePath(Uri uri, String selection) {
        // Returns null when the query gives no cursor or the cursor has no rows. Only the DATA
        // column of the first row is read, and the cursor is closed whenever it is non-null.
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 4.4及以上处理选图结果
     */
    @TargetApi(19)
    private void handleKitKatImage(Intent data) {
        Log.d("UserCenterActivity", "handleImageOnKitKat:_");
        // imagePath is reset first, so a path from an earlier pick cannot survive when this pick
        // resolves none.
        imagePath = null;
        Uri uri = data.getData();
        imageUri = uri;
        // Document uris are resolved by authority. Media documents are looked up by the row id
        // after the colon, and downloads documents by a numeric id. Any other authority returns
        // before cropping.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            //通过Document Id处理url
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For a docId of the form "x:42", split(":")[1] is "42", so the selection becomes
                // _ID=42 against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A plain-number document id reassigns uri here, so the crop runs on this downloads
                // uri while imageUri keeps the picked one. Any other id crops the picked uri.
                if (TextUtils.isDigitsOnly(docId)) {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long
                            .valueOf(docId));
                    imagePath = queryImagePath(uri, null);
                }
            } else {
                // An unknown document authority stops here. No crop starts, imagePath stays null,
                // and imageUri still holds the picked uri.
                return;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryImagePath(uri, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            } else {
                return;
            }
        }
        //裁剪头像
        cropImage(uri);
    }

    /**
     * Used below API 19. The picked uri is always queried as a content uri and cropped, without
     * the document-id handling of the newer path.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Log.d("UserCenterActivity", "handleImageBeforeKitKat:_");
        Uri uri = data.getData();
        imageUri = uri;
        imagePath = queryImagePath(uri, null);
        //裁剪头像
        cropImage(uri);
    }

    /**
     * 裁剪图片
     */
    private void cropImage(Uri uri) {
        // Every crop targets the same cache file name. getFileUri turns that file into a uri that
        // can be handed to the crop activity.
        cropUri = AppHelper.getFileUri(this, new File(getCacheDir(), "avatar_crop.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        //指定裁剪的宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        //是否需要返回值
        intent.putExtra("return-data", false);
        // The crop is written to cropUri, a file in the app's own cache; return-data is false.
        // onActivityResult case 2 therefore reads the image from cropUri, not from the returned
        // Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // Each activity that can resolve the crop intent is granted write access to cropUri, so
        // whichever one the system launches can write the output file that case 2 reads.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            grantUriPermission(info.activityInfo.packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Request code 2 routes the result to the crop branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * 根据券信息更新提示文案
     */
    private void updateTicketText(TicketListBean bean) {
        // The url (kept in city) and identifyTime decide the join hint. identifyTime is the end
        // time minus the bean's current time, so an end of 5000 and a current of 3000 give 2000,
        // which is above 0, and a non-empty url then shows join_for_ticket.
        String city = bean.getUrl();
        long time = bean.getCurrentTime();
        long identifyTime = bean.getEndTime() - time;
        List<ActivityTicketBean> ticketsList = bean.getTickets();
        boolean timeOut = false;
        if (ticketsList != null) {
            Log.d("UserCenterActivity", "ticketsList size = " + ticketsList.size());
            // Stops at the first ticket that is about to expire. Null entries are skipped, and a
            // null list counts as having none.
            for (int i = 0; i < ticketsList.size(); i++) {
                ActivityTicketBean ticketBean = ticketsList.get(i);
                if (ticketBean != null && ticketBean.isAboutToExpire()) {
                    //即将过期的券
                    timeOut = true;
                    break;
                }
            }
        }
        Log.d("UserCenterActivity", "url = " + city);
        // An expiring ticket takes priority over the join hint. With neither condition met, the
        // hint text is cleared.
        if (timeOut) {
            //有要过期的卷
            if (ticketHintText == null) {
                return;
            }
            ticketHintText.setText(R.string.ticket_will_lose);
        } else {
            if (!TextUtils.isEmpty(city) && identifyTime > 0) {
                if (ticketHintText == null) {
                    return;
                }
                ticketHintText.setText(R.string.join_for_ticket);
            } else {
                ticketHintText.setText("");
            }
        }
    }

    /**
     * 打开支付页面
     *
     * @param title 显示在支付页面上的文字
     */
    private void openPayPage(String title) {
        //点击升级VIP
        AppEvent.report(context, 6);
        Intent intent = new Intent();
        // Both branches target NewPayVipActivity. The eligible case names it by component string,
        // and the other case names it by class.
        if (GlobalConfigStore.isVipEligible(context)) {
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, NewPayVipActivity.class);
        }
        // The intent is pinned to this app's own package, so only a component of this app can
        // receive it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.setPackage(getPackageName());
        }
        // A non-empty title reports path 1 and passes the title to the pay page. An empty title,
        // as the lock-manager fallbacks in onClick pass, reports path 3 and adds no extra.
        if (!TextUtils.isEmpty(title)) {
            PayPathUtil.getInstance().reportUseCenterClick(context, 1);
            intent.putExtra("title", title);
        } else {
            PayPathUtil.getInstance().reportUseCenterClick(context, 3);
        }
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 按登录状态更新头像编辑按钮
     */
    private void updateLoginState(boolean isLogin) {
        // Each view is null-checked on its own. In the logged-out case each view gets the
        // logged-out text or drawable and is then set to GONE.
        if (editIconText != null) {
            editIconText.setText(isLogin ? R.string.user_edit : R.string.user_unlogin);
            editIconText.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }

        if (editIconBg != null) {
            editIconBg.setImageResource(isLogin ? R.drawable.icon_login_edit : R.drawable.icon_unlogin_edit);
            editIconBg.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 加载我的券信息
     */
    private void loadTicketInfo() {
        // Without a network connection there is no request, and the ticket hint keeps whatever it
        // showed before.
        if (!PhoneInfoUser.isNetworkConnected(context)) {
            return;
        }
        // On API 11 and up, MODE_MULTI_PROCESS makes the preferences reload values written by
        // another process. Below that, private mode is used.
        SharedPreferences sp = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        String requestParams = RequestParamsBuilder.getInstance().buildTicketParams(sp, context);
        Log.d("UserCenterActivity", "requestParams = " + requestParams);
        // Empty request parameters show the server_exception toast and skip the post.
        if (TextUtils.isEmpty(requestParams)) {
            ToastUtil.show(context, context.getString(R.string.server_exception));
            return;
        }
        // The parameters are encrypted with EncryptUtil before posting. The response is decoded
        // with PayUtil.xorDecodeBase64 under CommonData.AESKey before MyTicketActivity parses it
        // into a TicketListBean.
        String content = EncryptUtil.encrypt(requestParams);
        Log.d("UserCenterActivity", "content = " + content);
        HttpUtil.getInstance().post(CommonData.MY_TICKET_URL,
                content, new HttpUtil.StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("UserCenterActivity", "response = " + s);
                        // An empty response is ignored. A decode or parse exception is caught and
                        // logged, so a bad response leaves the hint unchanged.
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                s = PayUtil.xorDecodeBase64(s, CommonData.AESKey, "utf-8");
                                TicketListBean bean = MyTicketActivity.parseTicketList(s);
                                updateTicketText(bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("UserCenterActivity", "exception = " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d("UserCenterActivity", "onfalied = " + error);
                        Log.d("UserCenterActivity", context.getString(R.string.server_exception));
                    }
                });
    }

    /**
     * 更新会员到期文案
     */
    private void updateExpirationText() {
        // Both counters are keyed by the user id plus a fixed suffix, so each account keeps its
        // own values. A missing key reads as 0.
        int dueTime = userPreferences.getInt(ConfigManager.getInstance().getUserId(context) + "DUE_321_TIME", 0);
        int hasExpiration = userPreferences.getInt(ConfigManager.getInstance().getUserId(context) + "HASEXPIRATION", 0);
        Log.d("UserCenterActivity", "dueTime = " + dueTime + ", hasExpiration = " + hasExpiration);
        // VIP level 4 shows has_due_time whatever the counters hold. Otherwise both counters must
        // be non-zero, so a dueTime of 30 with hasExpiration 1 shows 30 followed by the least_day
        // text.
        if (ConfigManager.getInstance().getVipLevel(context) == 4) {
            //永久会员文案
            expirationTimeText.setVisibility(View.VISIBLE);
            expirationTimeText.setText(R.string.has_due_time);
        } else if ((dueTime != 0 && hasExpiration != 0)) {
            //正常到期文案
            expirationTimeText.setVisibility(View.VISIBLE);
            String string = context.getString(R.string.least_day);
            expirationTimeText.setText(dueTime + string);
        } else {
            // Hidden and cleared when neither case applies, for example a dueTime of 0.
            expirationTimeText.setVisibility(View.GONE);
            expirationTimeText.setText("");
        }
    }

    private void initViews() {
        // The number passed to findViewAndTag matches the onClick case for that row (0 back, 2
        // open VIP, 3 share prize, and so on). onClick ignores any view whose tag is null, so
        // changing a number here reroutes or silences that row.
        FindViewUtil finder = FindViewUtil.getInstance(context);
        //顶栏返回按钮
        backIcon = (ImageView) finder.findViewAndTag(contentView, R.id.iv_back, 0);
        if (backIcon != null) {
            backIcon.setOnClickListener(this);
        }
        //头像
        avatarIcon = (ImageView) findViewById(R.id.iv_icon);
        if (avatarIcon != null) {
            avatarIcon.setOnClickListener(this);
        }
        //头像的父容器
        userInfoLayout = finder.findViewByName("ll_userinfo", contentView);
        if (userInfoLayout != null) {
            userInfoLayout.setOnClickListener(this);
        }
        //用户名
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        //开通会员
        openVipLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_open_vip, 2);
        // From here on, the rows are used without a null check, so the layout must contain each of
        // these ids.
        openVipLayout.setOnClickListener(this);
        //推荐有奖
        sharePrizeLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_share_prize, 3);
        sharePrizeLayout.setOnClickListener(this);
        //任务管理器
        taskManagerLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_task_manager, 5);
        taskManagerLayout.setOnClickListener(this);
        //关于
        aboutMultiLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_about_multi, 8);
        aboutMultiLayout.setOnClickListener(this);
        //推荐好友
        shareFriendLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_share_friend, 11);
        shareFriendLayout.setOnClickListener(this);
        //性别
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        //我的会员
        myVipLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_my_vip, 12);
        myVipLayout.setOnClickListener(this);
        //到期时间
        expirationTimeText = (TextView) findViewById(R.id.tv_expiration_time);
        //一键修复
        oneKeyRepairLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_one_key_repair, 13);
        oneKeyRepairLayout.setOnClickListener(this);
        //信息中心
        notificationImage = (ImageView) findViewById(R.id.notification_img);
        notificationCenterLayout = (FrameLayout) finder.findViewAndTag(contentView, R.id.rl_notification_center, 14);
        notificationCenterLayout.setOnClickListener(this);
        //新通知提示
        notificationDot = (ImageView) findViewById(R.id.iv_has_notification);
        //锁应用管理
        lockManagerLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_lock_manager, 16);
        lockManagerLayout.setOnClickListener(this);
        //分割线
        findViewById(R.id.view_split);
        //跳转到账户设置页面(account_setting)
        accountSettingIcon = (ImageView) findViewById(R.id.iv_accout_setting);
        //VIP icon
        vipIcon = (ImageView) findViewById(R.id.iv_vip_icon);
        //编辑个人信息
        editIconText = (TextView) findViewById(R.id.tv_icon_edit);
        //编辑个人信息bg
        editIconBg = (ImageView) findViewById(R.id.iv_icon_edit_bg);
        //我的卷
        myTicketLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_my_ticket, 19);
        myTicketLayout.setOnClickListener(this);
        //帮助与反馈
        helpFeedbackLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_help_feedback, 21);
        if (helpFeedbackLayout != null) {
            helpFeedbackLayout.setOnClickListener(this);
        }
        //切换风格
        switchStyleLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_switch_style, 20);
        // Looked up with tag -1. No onClick case handles that value.
        styleNameText = (TextView) finder.findViewAndTag(contentView, R.id.style_name, -1);
        if (switchStyleLayout != null) {
            switchStyleLayout.setOnClickListener(this);
            // When style switching is enabled, the row is made visible and labelled from the
            // display style: 7 maps to style_white and any other value to style_blue. onResume
            // relabels it through ActivityConfigurator.getStyleName.
            if (GlobalConfigStore.isStyleSwitchEnabled(context)) {
                switchStyleLayout.setVisibility(View.VISIBLE);
                String styleName = GlobalConfigStore.getDisplayStyle2(context) == 7 ? "style_white" : "style_blue";
                styleNameText.setText(ResourceUtil.getString(context, styleName));
            }
        }
        //提示文字
        ticketHintText = (TextView) findViewById(R.id.tv_content_detail);
        //标题
        TextView titleText = (TextView) contentView.findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        //检查更新
        updateLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_update, 15);
        updateLayout.setOnClickListener(this);
        //系统设置
        moreSettingsLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_more_settings, 17);
        moreSettingsLayout.setOnClickListener(this);
        //数据迁移
        dataMoveLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_data_move, 27);
        if (dataMoveLayout != null) {
            dataMoveLayout.setOnClickListener(this);
        }
        // Only for sub-channel 8. The task manager and data move rows show only when the saved
        // server config JSON has showDataAndMemory equal to 1. A missing config, any other value
        // or a parse error hides both rows.
        if (ApkInfoUser.getSubChId(context) == 8) {
            String configStr = PrefsHelper.getString(context, "global_config_from_server", "config_value", "");
            boolean show = false;
            if (!TextUtils.isEmpty(configStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(configStr);
                    int isShow = jsonObject.optInt("showDataAndMemory");
                    //1开启
                    show = isShow == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (taskManagerLayout != null) {
                taskManagerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            if (dataMoveLayout != null) {
                dataMoveLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
        //通知管理
        notifyManageLayout = (RelativeLayout) finder.findViewByNameAndTag(contentView, "rl_notify_manage", 22);
        if (notifyManageLayout != null) {
            notifyManageLayout.setOnClickListener(this);
        }
        //懒人中心的大入口
        signContainer = (LinearLayout) findViewById(R.id.ll_sign);
        // Keys 2 and 3 of the lazy_sign prefs flag the sign and mall entries. "1" means on, and
        // the default is "0". The container shows when either entry is on.
        boolean signShow = PrefsHelper.getString(context, "lazy_sign", "2", "0").equals("1");
        boolean mallShow = PrefsHelper.getString(context, "lazy_sign", "3", "0").equals("1");
        if (signShow || mallShow) {
            signContainer.setVisibility(View.VISIBLE);
        } else {
            signContainer.setVisibility(View.GONE);
        }
        // On sub-channel 8, a true intercept result hides the whole container here and the mall
        // row further down. This overrides the lazy_sign flags.
        Boolean updateLevel = new AdInterceptor(context).intercept(null);
        if (ApkInfoUser.getSubChId(context) == 8 && updateLevel) {
            signContainer.setVisibility(View.GONE);
        }
        //签到
        signInLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_sign, 23);
        signInLayout.setOnClickListener(this);
        signInLayout.setTag(23);
        boolean show = PrefsHelper.getString(context, "lazy_sign", "2", "0").equals("1");
        if (show) {
            signInLayout.setVisibility(View.VISIBLE);
            EventTracker.getInstance().newEvent().setPrimaryKey(160).setSecondaryKey(2).first().report(context);
            //签到
            EventTracker.getInstance().newEvent().setDescription("个人中心签到展示").setSecondaryKey(119000).setActionType(3).first().report(context);
        } else {
            signInLayout.setVisibility(View.GONE);
        }
        //签到文字
        TextView signTitle = findViewById(R.id.item_sign_in_title);
        // The title changes when sign-in is enabled. onClick case 23 checks the same setting to
        // choose between SignInActivity and the web page.
        if (GlobalConfigStore.isSignInEnabled(context)) {
            signTitle.setText(R.string.sign_to_get_coins);
        }
        //商城
        mallLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_mall, 24);
        mallLayout.setOnClickListener(this);
        mallLayout.setTag(24);
        show = PrefsHelper.getString(context, "lazy_sign", "3", "0").equals("1");
        if (show) {
            mallLayout.setVisibility(View.VISIBLE);
            //商城
            EventTracker.getInstance().newEvent().setPrimaryKey(160).setSecondaryKey(3).first().report(context);
        } else {
            mallLayout.setVisibility(View.GONE);
        }
        if (ApkInfoUser.getSubChId(context) == 8 && updateLevel) {
            mallLayout.setVisibility(View.GONE);
        }
        //华为礼品
        hwGiftLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_hw_gift, 25);
        hwGiftLayout.setOnClickListener(this);
        // Shown only for a proxy user with hw_gift_switch set to 1 and a non-empty hw_gift_url.
        // onResume decides this row again by login state.
        if (ConfigManager.getInstance().isProxyUser(context)
                && PrefsHelper.getInt(context, "universal_file", "hw_gift_switch", 0) == 1
                && !TextUtils.isEmpty(PrefsHelper.getString(context, "universal_file", "hw_gift_url", ""))) {
            hwGiftLayout.setVisibility(View.VISIBLE);
        } else {
            hwGiftLayout.setVisibility(View.GONE);
        }
        //多开引擎入口
        multiEngineLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_multi_engin, 26);
        multiEngineLayout.setOnClickListener(this);
        //多开版本导致的入口显示
        if (multiEngineLayout != null) {
            int multiIconOpen = ConfigManager.getInstance().getMultiIconOpen(context);
            int multi = SwitchConfig.getInstance().getMultiState(context);
            Log.d("UserCenterActivity", "initView: multiIconOpen = " + multiIconOpen + ", " + multi);
            //服务器开关开启且微信已安装
            if (multiIconOpen == 1 && multi != 1 && AppHelper.isInstalled(context, WECHAT_PKG)) {
                multiEngineLayout.setVisibility(View.VISIBLE);
            } else {
                multiEngineLayout.setVisibility(View.GONE);
            }
        }
        //微信清理模块
        wechatCleanLayout = (RelativeLayout) finder.findViewAndTag(contentView, R.id.rl_wechat_clean, 28);

        // The source is set to 2 before the show event reads it. Click case 28 reads the same
        // value, so both reports carry 2 unless something else changes it in between.
        CleanConfig.getInstance().setSource(2);
        EventTracker event = EventTracker.getInstance().newEvent()
                .setDescription("微信专清设置展示").setSecondaryKey(74000).setActionType(3)
                .setExtra(CleanConfig.getInstance().getSource()).first();
        event.reportNow(context);
        wechatCleanLayout.setOnClickListener(this);

        //更新多开
        updateMultiLayout = finder.findViewAndTag(contentView, R.id.rl_update_multi, 29);

        //微信数据迁移入口
        wxDataMoveLayout = finder.findViewAndTag(contentView, R.id.rl_wx_data_move, 30);
        TextView title = findViewById(R.id.tv_wx_data_move);
        // When the flag is true, the row becomes clickable. It is made visible and retitled only
        // if the saved icon setting JSON has a non-empty iconName; without one, its visibility is
        // left as the layout had it. When the flag is false, the row is hidden.
        Boolean hasDelete = PrefsHelper.getBoolean(context, "inner_app",
                "wx_data_move_icon_setting_delete", false);
        Log.d("UserCenterActivity", "initView: hasDelete = " + hasDelete);
        if (hasDelete) {
            wxDataMoveLayout.setOnClickListener(this);
            String iconSetting = PrefsHelper.getString(context, "inner_app",
                    "wx_data_move_icon_setting", "");
            Log.d("UserCenterActivity", "initView: iconSetting = " + iconSetting);
            if (!TextUtils.isEmpty(iconSetting)) {
                try {
                    JSONObject object = new JSONObject(iconSetting);
                    String iconName = object.optString("iconName");
                    if (!TextUtils.isEmpty(iconName)) {
                        title.setText(iconName);
                        wxDataMoveLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            wxDataMoveLayout.setVisibility(View.GONE);
        }

        //用户指南
        userGuideLayout = contentView.findViewById(R.id.rl_user_guide_entry_container);
        // This row gets no tag. onClick handles it by view id before the tag check.
        if(GlobalConfigStore.isUserGuideEnabled(this)){
            userGuideLayout.setVisibility(View.VISIBLE);
            userGuideLayout.setOnClickListener(this);

        }else {
            userGuideLayout.setVisibility(View.GONE);
        }

        //好评获取额外权益入口
        highPraiseLayout = contentView.findViewById(R.id.rl_high_praise);
        highPraiseText = contentView.findViewById(R.id.tv_high_praise);
        highPraiseLayout.setOnClickListener(this);
        highPraiseLayout.setTag(31);
        findViewById(R.id.main_top);
        findViewById(R.id.ll_vip);
    }

    private TextView highPraiseText;

    private RelativeLayout highPraiseLayout;

    /**
     * 显示当前风格名称
     */
    private TextView styleNameText;

    /**
     * 打开锁应用
     */
    private void openLockApp() {
        // Uses the implicit action show_lock_app, limited to this package. The targetActivity
        // extra names the lock screen class for whatever component handles that action.
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", "com.galtenor.kxqp.ui.LockActivity");
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 微信包名
     */
    private static final String WECHAT_PKG = "com.tencent.mm";
    /**
     * 展示多开更新dialog
     */
    private void showMultiUpdateDialog() {
        // Reads size and flag from the ext_app_info prefs. A flag of 1 is kept only when enabled
        // is 1, so a flag of "1" with enabled missing (-1) becomes 0.
        String size = PrefsHelper.getString(context, "ext_app_info", "size", "0");
        String enabledStr = PrefsHelper.getString(context, "ext_app_info", "flag", "0");
        int flag = 0;
        try {
            // A flag string that does not parse leaves flag at 0 and skips the enabled check.
            flag = Integer.parseInt(enabledStr);

            boolean enabled = PrefsHelper.getInt(context, "ext_app_info", "enabled", -1) == 1;
            if (flag == 1 && !enabled) {
                flag = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //显示的应用
        int uid = MinifyModeUtil.getUid(context, WECHAT_PKG);
        GaltenorAppInfo ea = new GaltenorAppInfo(context);
        ea.setUid(uid);
        ea.setAppPackageName(WECHAT_PKG);
        Log.d("UserCenterActivity", "showDialogUpdateMulti: size = " + size
                + ", tag = " + flag
                + ", type = 1"
                + ", ea = " + ea);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_multi, null);
        float updateSize = 0.0f;
        // An empty size string leaves 0.0. A value of "12.5" is passed to the dialog view as
        // 12.5f.
        if (!TextUtils.isEmpty(size)) {
            updateSize = Float.parseFloat(size);
        }
        DialogUtil.initMultiDialogView(context, updateSize, layout, 1, false, ea);
        // The report runs once, when this thread's message queue next goes idle, which is after
        // the dialog setup below. Returning false removes the idle handler afterwards.
        if (AppHelper.isMultiEnabled(context)) {
            MessageQueue messageQueue = Looper.myQueue();
            messageQueue.addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    EventTracker popUpdateShow = EventTracker.getInstance()
                            .newEvent()
                            .setPrimaryKeyWithFlag(134, true)
                            .setSecondaryKey(1).first();//浮框弹出时
                    popUpdateShow.reportNow(context);
                    return false;
                }
            });
        }

        String pause = context.getString(R.string.pause_use);
        String updateNow = context.getString(R.string.enable_now);
        // A flag of 1 passes null as the left button text and true as the third createDialog
        // argument. Any other flag passes the pause_use text and false.
        String cancel = flag == 1 ? null : pause;
        Dialog dialog = DialogUtil.createDialog(context, layout, flag == 1,
                cancel, updateNow, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // A VIP closes the dialog, broadcasts the package name plus .multi.use,
                        // and finishes this screen. A non-VIP is sent to the VIP page, and the
                        // dialog stays open.
                        if (VipManager.isVip(context)) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            //通知加载图标
                            Intent intent = new Intent();
                            intent.setAction(context.getPackageName() + ".multi.use");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            //去升级成为VIP才有此权限
                            AppHelper.openVipPage(UserCenterActivity.this);
                        }
                    }
                });

        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }

        // has_pop_safe is stored as true every time this method reaches the end, whether or not a
        // dialog was created and shown.
        boolean hasPop = true;
        PrefsHelper.putBoolean(context, "has_pop_safe_dialog", "has_pop_safe", hasPop);
    }

    /**
     * 进入信息中心
     */
    private void openInformationCenter() {
        Intent intent = new Intent(context, InformationCenterActivity.class);
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
        // The new-notification dot is hidden as soon as the page opens. Only the push count loaded
        // in onCreate sets it visible.
        if (notificationDot != null) {
            notificationDot.setVisibility(View.GONE);
        }
    }

    /**
     * 打开编辑个人信息的界面
     */
    private void openUserInfoEdit() {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 打开登录界面
     */
    private void enterLogin3() {
        Log.d("UserCenterActivity", "enterLogin()");
        Intent intentLogin = new Intent(context, LoginActivity.class);
        startActivity(intentLogin);
        // Uses fixed slide animations rather than the enterAnim and exitAnim fields.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 检查最新版本
     */
    public void checkNewVersion() {
        // The dialog is shown on the calling thread, and the request runs on a background thread.
        // Each run of that runnable posts exactly one message to messageHandler, which dismisses
        // the dialog.
        progressHelper.show("now_check");
        try {
            SSLSocketFactory ssf = null;
            // Fetched once on the calling thread and captured as final, so the background runnable
            // can apply it to an https connection.
            ssf = VersionManager.getInstance().getSslSocketFactory();
            final SSLSocketFactory finalSsf = ssf;
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {

                    String url = ApkUpdateChecker.getInstance(context).getPlaceholderUrl();
                    HttpURLConnection conn = null;
                    HttpsURLConnection connHttps = null;
                    // The url prefix chooses https. A null url counts as plain, and new URL(null)
                    // then throws into the catch below, which posts what 0.
                    boolean https = url != null && url.startsWith("https");
                    try {
                        URL webUrl = new URL(url);
                        InputStream is;
                        UpdateInfo updateInfo = null;
                        if (https) {
                            connHttps = (HttpsURLConnection) webUrl.openConnection();
                            connHttps.setSSLSocketFactory(finalSsf);
                            // A connect or read that takes longer than 5 s throws into the catch,
                            // so a slow server ends as what 0.
                            connHttps.setConnectTimeout(5000);
                            connHttps.setReadTimeout(5000);
                            connHttps.setRequestMethod("GET");
                            connHttps.connect();
                        } else {
                            conn = (HttpURLConnection) webUrl.openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.setRequestMethod("GET");
                            conn.connect();
                        }
                        // Reads from whichever connection was opened above. The finally block
                        // disconnects it in every case.
                        if (https) {
                            is = connHttps.getInputStream();
                        } else {
                            is = conn.getInputStream();
                        }
                        // A null parse result means the server sent nothing usable, which is
                        // handled the same way as an exception.
                        updateInfo = ApkXmlReadUtil.getInstance().parseUpdateXml(is);
                        // The return still runs the finally block, so the connection is
                        // disconnected. A what 0 message is posted first in this case.
                        if (updateInfo == null) {
                            messageHandler.sendEmptyMessage(0);
                            return;
                        }
                        String serverVersionCode = updateInfo.getVersionCode();
                        // These fields are written from the background thread. The handler reads
                        // only the bundle built below.
                        serverUpdateUrl = updateInfo.getUrl();
                        versionName = updateInfo.getVersionName();
                        String md5 = updateInfo.getMd5();
                        String content = updateInfo.getContent();
                        // The MD5 is saved before the message is built, so it is stored even when
                        // the handler later opens no page.
                        SettingsStore.getInstance(context).putString("MD5", md5);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("serverVersionCode", serverVersionCode);
                        if (!TextUtils.isEmpty(versionName)) {
                            bundle.putString("verName", versionName);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            bundle.putString("content", content);
                        }
                        // The size must parse as an int and is stored as a float, so "2048"
                        // becomes 2048.0f. A value like "2.5" fails the parse and is dropped, so
                        // the handler logs 0.
                        String sizeStr = updateInfo.getSize();
                        if (sizeStr != null) {
                            int len = sizeStr.length();
                            if (len > 0) {
                                try {
                                    int size = Integer.parseInt(sizeStr);
                                    bundle.putFloat("size", size);

                                } catch (Exception e) {

                                }
                            }
                        }
                        // The version name and code are saved under the keys mVerName and
                        // mVerCose. The code is stored as the raw string.
                        SettingsStore.getInstance(context).putString("mVerName", versionName);
                        SettingsStore.getInstance(context).putString("mVerCose", serverVersionCode);
                        msg.setData(bundle);
                        // What 1 sends the handler down the comparison and version-page path.
                        msg.what = 1;
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (connHttps != null) {
                            connHttps.disconnect();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserCenterActivity", "requestCode" + requestCode + " resultCode:_" + resultCode);
        // After the switch, every request code is also forwarded to PayInterfaceUtil. The only
        // early exit is a null crop result in case 2, which skips that forwarding.
        switch (requestCode) {
            // A picked image uses the document-aware path from API 19 and the plain query path
            // below it. Both end by starting the crop.
            case 1:
                Log.d("UserCenterActivity", "CHOOSE_PHOTO:_");
                if (resultCode == Activity.RESULT_OK) {
                    //4.4以上的系统使用这个方法处理图片
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleKitKatImage(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
            // A successful crop gives a non-null data intent, but the image itself is read from
            // cropUri.
            case 2://裁剪成功
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {//用户取消
                        return;
                    }
                    Bitmap head;
                    InputStream in = null;
                    try {
                        in = getContentResolver().openInputStream(cropUri);
                        // The bitmap is decoded from cropUri and shown on the avatar. Only
                        // FileNotFoundException is caught, and the stream is closed in finally
                        // whenever it was opened.
                        head = BitmapFactory.decodeStream(in);
                        avatarIcon.setImageBitmap(head);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        //交给支付模块处理
        PayInterfaceUtil.getInstance().onActivityResult(requestCode,resultCode, data);
    }

    /**
     * Holds the previous and current tap times. onClick shifts and compares them, and it updates
     * them even for taps it drops.
     */
    private long[] clickTimes = new long[2];

    @Override
    public void onClick(View view) {
        String url;
        // The user guide row is matched by id because it has no tag. This branch runs before the
        // double-tap guard, so rapid taps are not filtered here.
        if (view.getId() == R.id.rl_user_guide_entry_container) {
            Intent userGuideIntent = new Intent(this, UserGuideEntryActivity.class);
            startActivity(userGuideIntent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            return;
        }

        // Views without a tag, such as signContainer children that were never tagged, do nothing.
        Object object = view.getTag();
        if (object == null) {
            return;
        }
        int click = Integer.valueOf(object.toString());
        //防止快速点击跳转界面
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }

        // Set on each accepted tap, so every page opened below, and messageHandler afterwards,
        // uses the slide animations.
        enterAnim = R.anim.slide_left_in;
        exitAnim = R.anim.slide_left_out;
        Intent intent;
        EventTracker event;
        switch (click) {
            case 0://返回
                finish();
                break;
            case 2://开通VIP
                openPayPage(context.getString(R.string.open_vip));
                PayUtil.resetPayState();

                //个人中心开通会员点击
                EventTracker openForMoreBtn = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(1).first();
                openForMoreBtn.report(context);
                // 浮框弹窗弹出
                if (AppHelper.isMultiEnabled(context)
                        &&  !PayUtil.isPaid(context)
                        && !VipManager.isVip(context)
                        && !VipManager.isType6Any(context)
                        && !PayUtil.isFreePayNow(context)) {
                    // Reported only when multi is enabled and the user is not paid, not VIP, not
                    // type 6 and not in free-pay-now.
                    EventTracker.getInstance()
                            .newEvent()
                            .setPrimaryKeyWithFlag(150, true)
                            .setSecondaryKey(1).first().reportNow(context);
                }
                break;
            case 3://推荐有奖
                //我的界面的推荐有奖
                EventTracker recommendFree = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(1).second();
                recommendFree.report(context);
                AppEvent.report(context, 7);
                //推荐有奖点击
                EventTracker sharePage = EventTracker.getInstance().newEvent()
                        .setDescription("个人中心-邀请与兑奖点击").setSecondaryKey(113000).setActionType(11).first();
                sharePage.report(this);


                // Opens the share page after three reports: the 105 event, AppEvent 7 and the
                // described share event.
                intent = new Intent(context, ShareForPay.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 5://任务管理器
                //我的界面的任务管理器
                EventTracker taskEvent = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(1).fourth();
                taskEvent.report(context);

                intent = new Intent(context, TaskManagerActivity.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 8:// 关于
                //我的界面的关于
                EventTracker aboutEvent = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(1).seventh();
                aboutEvent.report(context);


                // The about page is reached through the implicit action show_about, limited to
                // this package.
                intent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(context.getPackageName());
                }
                EventReporter.report(context, "460", null, "set_a000", "1", "4", null);
                //勿删 FLAG_ACTIVITY_NEW_TASK
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            // Case 9 is the logged-in tag that onResume puts on the avatar and the user info
            // layout.
            case 9:// 个人信息编辑
                //点击我的界面的头像
                EventTracker infoEditEvent = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(1).eighth();
                infoEditEvent.report(context);

                openUserInfoEdit();
                break;
            // Case 10 is the logged-out tag for the same views, so the same tap opens login
            // instead of edit.
            case 10://登录
                enterLogin3();


                //我的界面的头像点击
                EventTracker curInEvent = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(1).ninth();
                curInEvent.report(context);
                break;
            case 11: //推荐好友
                //我的界面的推荐好友
                EventTracker noRecommend = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(2).first();
                noRecommend.report(context);

                // The share page is addressed by class name inside this package, with read uri
                // permission and a new task.
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setComponent(new ComponentName(getPackageName(),
                        "com.galtenor.kxqp.SharePreferredActivity"));
                startActivity(intent);
                break;
            case 12: //我的会员
                //公共体现接口上的路径
                PayPathUtil.getInstance().reportUseCenterClick(context, 2);
                //我的界面的我的会员
                EventTracker myVipEvent = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(2).second();
                myVipEvent.report(context);

                // Picks the pay component the same way as openPayPage, but always passes the
                // my_vip title. Path 2 is reported above instead of path 1 or 3.
                intent = new Intent();
                if (GlobalConfigStore.isVipEligible(context)) {
                    intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
                } else {
                    intent.setClass(context, NewPayVipActivity.class);
                }
                intent.putExtra("title", context.getString(R.string.my_vip));
                PayUtil.resetPayState();
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 13: //一键修复
                //我的界面的一键修复
                EventTracker fixEvent = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(2).third();
                fixEvent.report(context);
                Log.d("UserCenterActivity", "一键修复");
                // onClickLeft starts the repair behind a loading dialog. onClickRight only closes
                // the prompt.
                Dialog dialog = DialogUtil.createDialog(context,
                        true,
                        context.getString(R.string.onekeyrepair_prop),
                        false,
                        context.getString(R.string.reset_sure),
                        context.getString(R.string.wont), new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        repairLoader = LoadingDialogHelper.getInstance();
                        repairLoader.attach(context);
                        repairLoader.show("repairing");
                        // The loader is closed through runOnUiThread, so it runs on the main
                        // thread whatever thread repairAll calls back on.
                        ApkInstallChecker.getInstance(context).repairAll(context, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (repairLoader != null) {
                                            repairLoader.dismiss();
                                            repairLoader.attach(null);
                                        }
                                    }
                                });
                                return false;
                            }
                        });
                        // The prompt closes right after the repair starts. It does not wait for
                        // the repair to finish.
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, false, null);
                if (dialog != null) {
                    dialog.show();
                }
                EventTracker.getInstance()
                        .newEvent()
                        .setDescription("点击【一键全部修复】")
                        .setSecondaryKey(14000)
                        .first().reportNow(context);
                break;
            case 14://信息中心
                //我的界面的信息中心
                EventTracker infoEvent = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(2).fourth();
                infoEvent.report(context);
                openInformationCenter();
                break;
            case 15://检查更新
                checkNewVersion();
                break;
            case 16://锁应用管理器
                //我的界面的锁应用管理器
                EventTracker lockEvent = EventTracker.getInstance().newEvent()
                        .setPrimaryKey(105).setSecondaryKey(2).sixth();
                lockEvent.report(context);

                // Only builds with version code 423 or higher report the lock statistic. Whether
                // any apps are locked picks between two event keys.
                if (ApkInfoUser.getApkVersionCode(context) >= 423) {
                    //应用锁统计
                    event = ConfigManager.getInstance().hasLockedApps(context) ?
                            EventTracker.getInstance().newEvent().setPrimaryKey(119).setSecondaryKey(2).second()
                            : EventTracker.getInstance().newEvent().setPrimaryKey(119).setSecondaryKey(1).first();
                    event.report(context);
                }

                // Paid, VIP, type 6 and free-pay-now users go straight to the lock screen, and the
                // break skips the pay flow below.
                if (PayUtil.isPaid(context)
                        || VipManager.isVip(context)
                        || VipManager.isType6Any(context)
                        || PayUtil.isFreePayNow(context)) {
                    openLockApp();
                    break;
                }
                //浮窗弹出后点击弹窗按钮
                if (AppHelper.isMultiEnabled(context)) {
                    EventTracker fgClicked = EventTracker.getInstance()
                            .newEvent()
                            .setPrimaryKeyWithFlag(150, true)
                            .setSecondaryKey(2).first();
                    fgClicked.reportNow(context);
                }

                // A proxy user of type 5 gets the upgrade check with argument 4. Success opens the
                // lock screen and failure opens the pay page. Everyone else falls through to the
                // pay page.
                boolean isProxy = ConfigManager.getInstance().isProxyUser(context);
                Log.d("UserCenterActivity", "onSingleClick: vip=" + VipManager.getVipValue(context, true));
                if (isProxy) {
                    if (VipManager.isType5(context, false)) {
                        NoAdVipUpgradeUtil.getInstance().checkAndShowUpgrade(context,
                                4,
                                new NoAdVipUpgradeUtil.UpgradeCallback() {
                                    @Override
                                    public void onUpgradeSuccess() {
                                        openLockApp();
                                    }

                                    @Override
                                    public void onUpgradeFailed() {
                                        openPayPage("");
                                    }
                                });
                        break;
                    }
                }
                // An empty title makes openPayPage report path 3 and add no title extra.
                openPayPage("");
                break;
            case 17:// 系统设置
                intent = new Intent(context, MoreSettingActivity.class);
                intent.setPackage(context.getPackageName());
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 19://我的卷
                //统计入口
                PayPathUtil.getInstance().reportUseCenterClick(context, 4);
                intent = new Intent(context, MyTicketActivity.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 20://风格切换
                // The style flag is set before StyleSettingActivity starts.
                ActivityConfigurator.setStyleEnabled(context, true);
                intent = new Intent(context, StyleSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 21:// 帮助与反馈
                intent = new Intent();
                intent.setClass(context, HelpCenterActivity.class);
                intent.setPackage(getPackageName());
                startActivity(intent);
                overridePendingTransition(enterAnim, exitAnim);
                //帮助与反馈点击
                EventTracker helpFeedback = EventTracker.getInstance().newEvent()
                        .setDescription("点击【帮助与反馈】")
                        .setSecondaryKey(15000)
                        .first();
                helpFeedback.reportNow(context);
                break;
             case 22:// 通知管理
                 intent = new Intent(context, NoticeficationCenterActivity.class);
                 startActivity(intent);
                 overridePendingTransition(enterAnim, exitAnim);
                 break;
            case 23://签到
                intent = new Intent();
                // With sign-in enabled, the native SignInActivity opens. Otherwise a web page
                // loads LAZY_SIGN_H5_URL with from set to sign.
                if (GlobalConfigStore.isSignInEnabled(context)) {
                    intent.setClass(context, SignInActivity.class);
                    //懒人中心签到点击
                    EventTracker lazyCenter = EventTracker.getInstance().newEvent()
                            .setDescription("个人中心签到点击")
                            .setSecondaryKey(119000).setActionType(4).first();
                    lazyCenter.report(context);
                } else {
                    intent.setClass(context, PayWebViewActivity.class);
                    url = CommonData.LAZY_SIGN_H5_URL;
                    intent.putExtra("click_url", url);
                    intent.putExtra("from", "sign");
                }
                // Started through context without overridePendingTransition, so the slide
                // animations set above are not applied here.
                context.startActivity(intent);
                //签到入口点击统计
                event = EventTracker.getInstance().newEvent().setPrimaryKey(160).setSecondaryKey(2).second();
                event.report(context);
                break;
            case 24://商城
                intent = new Intent(context, AliWebViewActivity.class);
                url = CommonData.LAZY_SIGN_MALL_URL;
                intent.putExtra("click_url", url);
                intent.putExtra("from", "mall");
                context.startActivity(intent);
                //商城点击
                event = EventTracker.getInstance().newEvent().setPrimaryKey(160).setSecondaryKey(3).second();
                event.report(context);
                break;

            case 25://华为礼品
                intent = new Intent(context, AliWebViewActivity.class);
                // The url is read from prefs at tap time. It is empty if hw_gift_url has since
                // been cleared, although initViews showed the row only with a non-empty value.
                url = PrefsHelper.getString(context, "universal_file", "hw_gift_url", "");
                intent.putExtra("click_url", url);
                context.startActivity(intent);
                break;
            case 26:
                showMultiUpdateDialog();
                break;
           case 27:// DataMove
                EventTracker.getInstance().newEvent().setPrimaryKey(166).setSecondaryKey(1).third()
                        .report(context);
               intent = new Intent(context, DataMoveActivity.class);
               startActivity(intent);
               overridePendingTransition(enterAnim, exitAnim);
               break;
            case 28:
                Intent jumpIntent = new Intent();
                jumpIntent.setComponent(new ComponentName(context.getPackageName(),
                        "com.galtenor.kxqp.cleanmaster.ui.SelectActivity"));

                //微信专清点击
                EventTracker.getInstance().newEvent()
                        .setDescription("微信专清设置点击")
                        .setSecondaryKey(74000).setActionType(4)
                        .setExtra(CleanConfig.getInstance().getSource()).first().reportNow(context);
                // The target is named by class string, so a failure to start it is caught and
                // logged, and no transition is applied.
                try {
                    startActivity(jumpIntent);
                    overridePendingTransition(enterAnim, exitAnim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 29: //更新多开
                if (!PhoneInfoUser.isNetworkConnected(context)) {
                    ToastUtil.show(context, context.getString(R.string.network_unavailable));
                    return;
                }
                // Runs off the main thread and hands this activity to checkNewVersionForMulti with
                // argument 2. This case gives no loading feedback.
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ApkUpdateChecker.getInstance(context).checkNewVersionForMulti(UserCenterActivity.this, 2);
                    }
                });

                break;
            case 30:
                if (!PhoneInfoUser.isNetworkConnected(context)) {
                    ToastUtil.show(context, context.getString(R.string.network_unavailable));
                    return;
                }
                String iconSetting = PrefsHelper.getString(context, "inner_app",
                        "wx_data_move_icon_setting", "");
                // The target url comes from the same saved JSON as the row title. An empty url or
                // JSON that does not parse does nothing.
                if (!TextUtils.isEmpty(iconSetting)) {
                    try {
                        JSONObject jsonObject = new JSONObject(iconSetting);
                        String targetUrl = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(targetUrl)) {
                            Intent dataMoveIntent = new Intent(context, AliWebViewActivity.class);
                            dataMoveIntent.putExtra("click_url", targetUrl);
                            context.startActivity(dataMoveIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 31:
                intent = new Intent(context, HighPraiseActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLifecycleHelper.getInstance().register(this);

        context = this;

        // Mode 0 opens USERINFO as private to this app.
        userPreferences = getSharedPreferences("USERINFO", 0);
        // The layout is inflated by name. A null result skips setContentView and initViews, and
        // every view field stays null.
        contentView = ResourceUtil.inflateView(context, "activity_user_center");
        if (contentView != null) {
            setContentView(contentView);
            initViews();
        }
        // Records pay path 5 for any payment started from this screen.
        PayPathUtil.getInstance().setPayPath(context, 5);
        //拉取通知数目
        DbLock.getInstance().loadPushList(context, new DbLock.Callback() {
            @Override
            public void onLoaded(List<PushData> pushList) {
                if (pushList != null) {
                    // Counts pushes never shown (showCount 0) whose title is not typeThirdApp.
                    // Counts of 0, 2 and 0, where one of the zero items is a third-app push, give
                    // 1, so the dot shows.
                    int showCount = 0;
                    for (int i = 0; i < pushList.size(); i++) {
                        if (pushList.get(i).getShowCount() == 0
                                && !TextUtils.equals(pushList.get(i).getTitle(), PushItem.typeThirdApp)) {
                            showCount++;
                        }
                    }

                    if (notificationDot != null) {
                        notificationDot.setVisibility(showCount > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        // The same helper is shown by checkNewVersion and dismissed by messageHandler and
        // onDestroy.
        progressHelper = LoadingDialogHelper.getInstance();
        progressHelper.attach(context);

        // The payment status checks run off the main thread. Their results are only logged here.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                Log.d("UserCenterActivity", "wechatPayStatus start");
                boolean wechatPayResult = PayHandleUtil.checkWeChatPayStatus(context);
                boolean jdPayResult = PayHandleUtil.checkJdPayStatus(context);
                Log.d("UserCenterActivity", "wechatPayStatus = " + wechatPayResult
                        + ", jdPayStatus=" + jdPayResult);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleHelper.getInstance().unregister(this);
        // Both helpers are dismissed and detached, so neither keeps a reference to this activity.
        if (repairLoader != null) {
            repairLoader.dismiss();
            repairLoader.attach(null);
        }
        if (progressHelper != null) {
            progressHelper.dismiss();
            progressHelper.attach(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes state 3, matching the onResume call below.
        ActivityStateHelper.onPause(this,3);
    }

    @Override
    protected void onResume() {
        // The title bar setters run before super.onResume(). The sign-in background is applied
        // after it.
        if(GlobalConfigStore.isSignInEnabled(context)){
            setTitleBarEnabled(false);
            setTitleBgEnabled(false);
        }
        Log.d("UserCenterActivity", "onResume: ");
        super.onResume();
        ActivityStateHelper.onResume(3);
        if(GlobalConfigStore.isSignInEnabled(context)){
            // The top views are found by name. In sign-in mode they get the sign-in status bar
            // drawable, and otherwise main_top gets the themed add_title_bg.
            ViewStyleUtil.findView("main_top",this).setBackgroundResource(R.drawable.bg_sign_in_status_bar);
            ViewStyleUtil.findView("top",this).setBackgroundResource(R.drawable.bg_sign_in_status_bar);
            setStatusBarDrawable(context,getResources().getDrawable(R.drawable.bg_sign_in_status_bar));
        }else {
            ViewStyleUtil.applyBackground(ViewStyleUtil.findView("main_top",this),
                    ResourceUtil.getBackground(context,"add_title_bg"),"main_top");
        }
        // Each row icon is themed by name from ResourceUtil. The user guide icon is themed only
        // while that entry is enabled.
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_open_vip",this),
                ResourceUtil.getImage(context,"open_vip"),"ic_open_vip");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_my_vip",this),
                ResourceUtil.getImage(context,"open_vip"),"ic_my_vip");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_multi",this),
                ResourceUtil.getImage(context,"icon_multi_user_center"),"ic_multi");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_my_ticket",this),
                ResourceUtil.getImage(context,"icon_ticket"),"ic_my_ticket");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_share_prize",this),
                ResourceUtil.getImage(context,"share_prize"),"ic_share_prize");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_share_friend",this),
                ResourceUtil.getImage(context,"share_prize"),"ic_share_friend");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_lock_manager",this),
                ResourceUtil.getImage(context,"icon_center_lock"),"ic_lock_manager");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_task_manager",this),
                ResourceUtil.getImage(context,"cache_manager"),"ic_task_manager");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_one_key_repair",this),
                ResourceUtil.getImage(context,"icon_no_key_repair"),"ic_one_key_repair");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_more_settings",this),
                ResourceUtil.getImage(context,"more_setting"),"ic_more_settings");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_switch_style",this),
                ResourceUtil.getImage(context,"ic_style"),"ic_switch_style");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_update",this),
                ResourceUtil.getImage(context,"usercenter_update"),"ic_update");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_update_multi",this),
                ResourceUtil.getImage(context,"usercenter_update"),"ic_update_multi");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_help_feedback",this),
                ResourceUtil.getImage(context,"ic_help_feedback"),"ic_help_feedback");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_about_multi",this),
                ResourceUtil.getImage(context,"about_multi"),"ic_about_multi");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_sign",this),
                ResourceUtil.getImage(context,"sign"),"ic_sign");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_mall",this),
                ResourceUtil.getImage(context,"mall"),"ic_mall");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_hw_gift",this),
                ResourceUtil.getImage(context,"lb"),"ic_hw_gift");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_data_move",this),
                ResourceUtil.getImage(context,"ic_data"),"ic_data_move");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_wx_data_move",this),
                ResourceUtil.getImage(context,"ic_data"),"ic_wx_data_move");
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_high_praise",this),
                ResourceUtil.getImage(context,"icon_high_praise"),"ic_high_praise");
        // Matches initViews, which shows the user guide row only under the same check.
        if(GlobalConfigStore.isUserGuideEnabled(this)){
            ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("ic_user_guide_picture",this),
                    ResourceUtil.getImage(context,"user_guide_icon"),"ic_user_guide_picture");
        }
        ViewStyleUtil.applyImage((ImageView)ViewStyleUtil.findView("iv_wechat_clean",this),
                ResourceUtil.getImage(context,"icon_wechat_clean"),"iv_wechat_clean");

        // Login state is read on each resume, so coming back from login or profile editing
        // refreshes the header and rows.
        boolean isUserLogin = ConfigManager.getInstance().getBoolean(userPreferences, CommonData.USER_STATUS);
        SharedPreferences alipay = context.getSharedPreferences(
                "alipay",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        String currentUser = ConfigManager.getInstance().getUserId(context);
        // The per-user share_sign value is -1 when missing. A value of 12 swaps the share prize
        // row for the share friend row.
        int sign = alipay.getInt("share_sign" + currentUser, -1);


        //获取我的券的数据
        loadTicketInfo();

        //更新登录按钮，edit按键和icon
        updateLoginState(isUserLogin);

        if (isUserLogin) {
            // Tag 9 sends avatar and header taps to the profile edit page.
            avatarIcon.setTag(9);
            if (userInfoLayout != null) {
                userInfoLayout.setTag(9);
            }
            // The saved avatar file is usericon plus the user id in the image dir. It is decoded
            // within 400 by 400 and cropped to that size. A missing file falls back to icon_login.
            Bitmap iconBitmap = BitmapUtil.decodeBitmap(BitmapUtil.getImageDir(context)
                            + File.separator + "usericon" + currentUser
                    , 400, 400);
            if (iconBitmap != null) {
                Log.d("UserCenterActivity", "头像已存在，直接设置");
                avatarIcon.setImageBitmap(BitmapUtil.cropBitmap(iconBitmap, 400, 400, 0, 0));
            } else {
                avatarIcon.setImageResource(R.drawable.icon_login);
            }
            if (sexIcon != null) {
                // Sex 1 and 2 choose a superscript icon. Any other value hides it.
                int sex = ConfigManager.getInstance().getInt(userPreferences, CommonData.USER_SEX);
                if (sex == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.man_superscript);
                }else
                if (sex == 2) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.woman_superscript);
                }else {
                    sexIcon.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(ConfigManager.getInstance().getString(userPreferences, CommonData.USER_NICKNAME))) {
                userNameText.setText(ConfigManager.getInstance().getString(userPreferences, CommonData.USER_NICKNAME));
            } else {
                // 登录后如果没有设置昵称时，则显示手机号码
                String userPhoneNumber = ConfigManager.getInstance().getString(userPreferences, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(userPhoneNumber)) {
                    // Masks the phone number with its first three and its last characters from
                    // index 7, so "12345678901" shows as "123****8901".
                    String formatPhone = userPhoneNumber.substring(0, 3) + "****"
                            + userPhoneNumber.substring(7);
                    userNameText.setText(formatPhone);
                } else {
                    userNameText.setText(R.string.has_login);
                }
            }

            // 已开通会员时隐藏开通会员入口
            if (ConfigManager.getInstance().getVipLevel(context) > 0) {
                // A logged-in user with any VIP level above 0 does not see the open-VIP row.
                openVipLayout.setVisibility(View.GONE);
            } else {
                openVipLayout.setVisibility(View.VISIBLE);
            }

            // Logged in, share_sign alone decides the swap. 12 shows share friend and anything
            // else shows share prize.
            if (sign == 12) {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            } else {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            }

            // My VIP shows only with a VIP level above 0 and free pay enabled.
            if (ConfigManager.getInstance().getVipLevel(context) <= 0) {
                myVipLayout.setVisibility(View.GONE);
            } else if (PayUtil.isFreePayEnabled(context)) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }

            String account = ConfigManager.getInstance().getString(userPreferences, CommonData.USER_PHONENUMBER);
            // The account setting icon appears only when no phone number is stored.
            if (accountSettingIcon != null) {
                if (TextUtils.isEmpty(account)) {
                    accountSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    accountSettingIcon.setVisibility(View.GONE);
                }
            }
            //我的会员下方的到期时间
            updateExpirationText();
            //登录后隐藏华为礼品入口
            if (hwGiftLayout != null) {
                // A logged-in user never sees the hw gift row, even when initViews showed it.
                hwGiftLayout.setVisibility(View.GONE);
            }

        } else {
            // 设置默认的没有登录的头像
            avatarIcon.setImageResource(R.drawable.icon_unlogin);
            userNameText.setText(R.string.user_unlogin);
            avatarIcon.setTag(10);
            if (userInfoLayout != null) {
                userInfoLayout.setTag(10);
            }
            sexIcon.setVisibility(View.GONE);
            // Logged out, the free version shows open VIP unless the VIP level is above 0. Other
            // versions follow isFreePayEnabled.
            if (AppHelper.isFreeVersion(context)) {
                if (ConfigManager.getInstance().getVipLevel(context) > 0) {
                    openVipLayout.setVisibility(View.GONE);
                } else {
                    openVipLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (PayUtil.isFreePayEnabled(context)) {
                    openVipLayout.setVisibility(View.VISIBLE);
                } else {
                    openVipLayout.setVisibility(View.GONE);
                }
            }

            // Share friend shows when share_sign is 12 or free pay is disabled. For example, -1
            // with free pay enabled shows share prize.
            boolean isRpClose = PayUtil.isFreePayEnabled(context);
            if ((sign == 12) || (!isRpClose)) {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            } else {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            }

            // Logged out, my VIP shows only in the free version with a VIP level above 0.
            if (AppHelper.isFreeVersion(context) && (ConfigManager.getInstance().getVipLevel(context) > 0)) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }

            //未登录的时候，有权限开通vip才处理过期
            if (AppHelper.isFreeVersion(context)) {
                // Only the free version updates the expiry text when logged out. Otherwise it
                // keeps its layout state.
                updateExpirationText();
            }

            //未登录时按配置显示华为礼品入口
            if (hwGiftLayout != null) {
                if (PrefsHelper.getInt(context, "universal_file", "hw_gift_switch", 0) == 1
                        && !TextUtils.isEmpty(PrefsHelper.getString(context, "universal_file", "hw_gift_url", ""))) {
                    hwGiftLayout.setVisibility(View.VISIBLE);
                } else {
                    hwGiftLayout.setVisibility(View.GONE);
                }
            }
        }

        //更新VIP图标显示
        if (VipManager.isVip(context) || VipManager.isType5Any(context) || VipManager.isType6Any(context)) {
            // The first match picks the badge: full VIP, then type 5, then type 6 only.
            int vipImage;
            if (VipManager.isVip(context)) {
                vipImage = R.drawable.vip_icon;
            } else if (VipManager.isType5Any(context)) {
                vipImage = R.drawable.vip_no_ad_icon;
            } else {
                //仅多开VIP
                vipImage = R.drawable.vip_only_multi_icon;
            }
            vipIcon.setImageResource(vipImage);
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        if (!PayUtil.isPaid(context) && !VipManager.isVip(context) && !VipManager.isType6Any(context)) {
            PayUtil.isFreePayNow(context);
        }

        // The lock manager row is shown for every user. Its click decides whether the lock screen
        // or the pay page opens.
        lockManagerLayout.setVisibility(View.VISIBLE);


        // 检测是否有新版本，注意要判断是否是忽略升级
        boolean hasNewVersion = SettingsStore.getInstance(context).getBoolean("isNewVersion", false);
        // The flag comes from messageHandler. With a new version and update_ignore true, the image
        // keeps its current visibility.
        if (notificationImage != null) {
            if (hasNewVersion) {
                Boolean ignore = SettingsStore.getInstance(context).getBoolean("update_ignore", false);
                Log.d("UserCenterActivity", "ignore = " + ignore);
                if(!ignore) {
                    notificationImage.setVisibility(View.VISIBLE);
                }
            } else {
                notificationImage.setVisibility(View.GONE);
            }
        }
        if(GlobalConfigStore.isStyleSwitchEnabled(context)) {
            // Unlike initViews, the label here comes from ActivityConfigurator.getStyleName.
            String styleName = ActivityConfigurator.getStyleName(GlobalConfigStore.getDisplayStyle2(context));
            styleNameText.setText(ResourceUtil.getString(context, styleName));
        }

        if (updateMultiLayout != null) {
            // The update-multi row needs the saved pkg installed, either enabled being 1 or a
            // pending multi update check, and VIP. The listener is added only when the row is
            // shown.
            String pkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
            boolean isNewVersion = AppHelper.isInstalled(context, pkg);
            boolean enabled = PrefsHelper.getInt(context, "ext_app_info", "enabled", -1) == 1;
            boolean checkVersion = VersionManager.getInstance().needCheckMultiUpdate();
            Log.d("UserCenterActivity", "checkIsNewVersionForMulti: " + pkg + ", " + isNewVersion
                    + ", " + enabled);
            // 多开开启或需检查更新，且已安装，且为VIP时显示更新多开入口
            if ((enabled || checkVersion) && isNewVersion && VipManager.isVip(context)) {
                // Tag 29 from initViews makes taps run the multi update check in onClick.
                updateMultiLayout.setVisibility(View.VISIBLE);
                updateMultiLayout.setOnClickListener(this);
            } else {
                updateMultiLayout.setVisibility(View.GONE);
            }
        }
        // Requested on every resume with argument 0. A failure only logs and leaves the row as it
        // was.
        VersionManager.getInstance().requestHighPraise(context, 0,
                new HttpUtil.StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("UserCenterActivity", "onSuccess: response=" + s);
                        try {
                            ResponseData<HighPraiseBean> data = new Gson().fromJson(s,
                                    new TypeToken<ResponseData<HighPraiseBean>>() {
                                    }.getType());
                            // Only code 1 with non-null data changes the row. Any other code, or a
                            // Gson parse error, leaves it untouched.
                            switch (data.code){
                                case 1:
                                    HighPraiseBean bean = data.data;
                                    if(bean != null){
                                        boolean isOpen= TextUtils.equals(bean.getShowSwitch(),"1");
                                        int userStatus = bean.getIsGet();
                                        // The row hides only when the switch is "1" and isGet is
                                        // 4. Otherwise it shows, labelled in English when the
                                        // default locale language is English and with the default
                                        // name otherwise.
                                        boolean isPresent = userStatus == 4 && isOpen;
                                        highPraiseLayout.setVisibility(isPresent? View.GONE: View.VISIBLE);
                                        boolean isEn = TextUtils.equals(Locale.getDefault().getLanguage(), Locale.ENGLISH.getLanguage());
                                        highPraiseText.setText(isEn ? bean.getEnterNameEn() : bean.getEnterName());
                                    }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d("UserCenterActivity", "onFailed: info=" + error);
                    }
        });
    }
}
