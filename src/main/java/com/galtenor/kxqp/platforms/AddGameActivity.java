/*
 * Shows a letter-indexed list of apps that can be added, built by refreshList from
 * SearchGameListUtil's hot and local lists. A tapped app goes through a chain of checks before
 * addApp records it and broadcasts the add. The chain runs handleItemOnclick, processAddRequest,
 * checkArmAndAdd, afterCheckNeedInstall32Wx and checkBeforeInstall, and dialogs, coupons and
 * permission results re-enter it at later steps. The main-looper uiHandler is the hub: lifecycle
 * callbacks, the broadcast receiver and background threads post integer codes to it for refreshes,
 * dialogs, the search hint and finishing. A one-time search hint and a VIP rights banner sit
 * around the list.
 */
package com.galtenor.kxqp.platforms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.AppSortComparator;
import com.galtenor.kxqp.AppStateHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.bean.AppRecord;
import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.config.CompatPackages;
import com.galtenor.kxqp.freetrial.FreeTrialManager;
import com.galtenor.kxqp.guideline.Guideline;
import com.galtenor.kxqp.guideline.ShowDialogFragment.DismissListener;
import com.galtenor.kxqp.guideline.device.AppInfo;
import com.galtenor.kxqp.guideline.device.ChannelHelper;
import com.galtenor.kxqp.guideline.device.DeviceProfile;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.pay.share.ShareUtil;
import com.galtenor.kxqp.repository.BadgeRepository;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventReporter;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.AppListLoader;
import com.galtenor.kxqp.swipe.CachedAppInfo;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.SearchGameListUtil;
import com.galtenor.kxqp.ui.shrink.CouponDialog;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.ui.provider.MultiContentProvider;
import com.galtenor.kxqp.ui.view.BatchAddingSameAppView;
import com.galtenor.kxqp.ui.view.IndexView;
import com.galtenor.kxqp.ui.view.TriangleDrawable;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.AddPathRecordUtil;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.AppLists;
import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.BatchAddUtil;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.JsonParser;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ParamsBuilder;
import com.galtenor.appmanager.util.PayPathUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.StartOrAddAppCheckUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.widget.adapter.BaseRecyclerAdapter;
import com.galtenor.kxqp.widget.adapter.RecyclerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGameActivity extends BaseFragmentActivity implements View.OnClickListener, DismissListener {

    private static final String TAG = "AddGameActivity";
    /**
     * Recommendation mode and source, read from GlobalConfigStore in onCreate.
     * afterCheckNeedInstall32Wx clears the shared AppShortcutGridAdapter.recommNum list when the
     * mode is 0 or the source is anything other than the default -1.
     */
    private static int sRecommendMode = 1;
    private static int sRecommendSource = -1;
    public static String[] sSearchKeywords = AppLists.KEYWORDS;

    /**
     * Item decoration that opens a gap above the first row of each section and paints into it: a
     * grey band plus a blue letter label, or the hot-list title above row 0. Offsets and drawing
     * both come from getSectionPadding, so the two agree on which rows start a section.
     */
    static class SectionDecoration extends RecyclerView.ItemDecoration {

        AppListAdapter adapter;
        Paint paint;
        Context context;

        /**
         * The paint settings here are only starting values. onDraw sets its own color before each
         * band and its own color, size and bold flag before each label.
         */
        public SectionDecoration(Context context, AppListAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(context.getResources().getColor(AppResources.ColorRes.color_333333));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(DensityUtil.sp2px(context, 15));
        }

        /**
         * Returns the top gap in pixels for the row at pos. The condition reads as (pos ==
         * firstPos && type == 2) || (pos != 0 && type == 3), because && binds tighter than ||.
         * Example with rows [hot, hot, header, Alpha, Apple, Beta] and upper-case sort keys: pos 0
         * gets 40dp, pos 1 gets 0, the header at pos 2 gets 24dp, Alpha gets 24dp as the first A,
         * Apple gets 0 and Beta gets 24dp. Hot and header rows yield letter -1, which
         * findLetterPosition cannot match, so they qualify only through the type checks.
         */
        private int getSectionPadding(int pos) {
            int currentLetter = adapter.getLetterAt(pos);
            adapter.getLetterAt(pos + 1);
            int firstPos = adapter.findLetterPosition(currentLetter);
            int type = ((ListEntry) adapter.getData().get(pos)).getType();
            if (pos == 0 && type == 1) { //热门软件
                return DensityUtil.dip2px(context, 40);
            } else if (pos == firstPos && type == 2 || pos != 0 && type == 3) {
                return DensityUtil.dip2px(context, 24);
            }
            return 0;
        }

        /**
         * Reserves the gap from getSectionPadding above the view; onDraw paints into this space.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            outRect.top = getSectionPadding(pos);
        }

        /**
         * Draws only for visible children that have a gap. Every such row except a hot row gets a
         * grey band 24dp tall directly above it. Every such row except a header gets a label,
         * normally the first character of its sort key. The hot row at position 0 gets the hot-app
         * title with the count of type-1 rows instead, drawn larger and not bold. Header rows show
         * their title through their own bound text.
         */
        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(view);
                int sectionPadding = getSectionPadding(pos);
                if (sectionPadding != 0) {
                    try {
                        ListEntry listEntry = (ListEntry) adapter.getData().get(pos);
                        if (listEntry.getType() != 1) {
                            paint.setColor(context.getResources().getColor(AppResources.ColorRes.color_f2f2f2));
                            paint.setStyle(Paint.Style.FILL);
                            c.drawRect(new RectF(0, view.getTop() - DensityUtil.dip2px(context, 24),
                                    DensityUtil.getScreenWidth(context), view.getTop()), paint);
                        }
                        if (listEntry.getType() != 3) {
                            paint.setColor(context.getResources().getColor(AppResources.ColorRes.add_game_app_color_blue));
                            paint.setTextSize(DensityUtil.sp2px(context, 12));
                            paint.setFakeBoldText(true);
                            String text = listEntry.getGameInfo().getSortKey().substring(0, 1);
                            Paint.FontMetrics fm = paint.getFontMetrics();
                            float baseLine = (fm.bottom - fm.top) / 2 - fm.bottom;
                            float base_y = view.getTop() - DensityUtil.dip2px(context, 12) + baseLine;
                            // Only the hot row at position 0 swaps the letter for the hot title.
                            // Other hot rows always get zero padding, so nothing is drawn for
                            // them.
                            if (pos == 0 && listEntry.getType() == 1) {
                                text = context.getString(AppResources.StringRes.hot_app) + "(" + adapter.countHotApps() + ")";
                                paint.setTextSize(DensityUtil.sp2px(context, 19));
                                paint.setFakeBoldText(false);
                            }
                            c.drawText(text, DensityUtil.dip2px(context, 12), base_y, paint);
                        }
                    } catch (Exception e) {
                        // A failure on one row is printed and the loop goes on, so the remaining
                        // visible sections still draw.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    PackageManager packageManager;
    VersionManager versionManager;
    private ImageView backIcon;
    private ImageView searchIcon;

    /**
     * Visible when the hot and local lists are both empty. refreshList and handler codes 1 and 12
     * recompute it.
     */
    private View noAppLayout; //没有安装可显示的应用
    private ProgressBar loadingProgressBar;

    private RecyclerView appRecyclerView;
    private AppListAdapter listAdapter;
    /**
     * Flat row model shared with listAdapter and SectionDecoration. refreshList rebuilds it in
     * place only while listLoaded is false.
     */
    private List<ListEntry> listEntries;
    private View appListLayout;

    private LinearLayout vipRightsLayout;
    private TextView vipRightClickLeft;
    private TextView vipRightClickRight;
    private int vipRightsType;
    private TextView letterHint;

    private long startTime;
    private TextView backText;
    /**
     * Makes the next onResume skip one refresh. Handler code 2 sets it after refreshing; the next
     * onResume sees it, skips posting code 0 and clears it. onResume forces it to false when the
     * app list cache still has to be generated.
     */
    public boolean noRefresh = false;

    final long maxWaitMillis = 30000L;

    /**
     * Milliseconds spent polling for the app list cache. loadAppListFromCache adds 1000 per retry
     * and gives up once the total passes 30000, so the 32nd call, which sees 31000, stops
     * retrying.
     */
    long waitedMillis = 0;

    /**
     * Binds ListEntry rows: type 1 is a hot app, type 2 a local app and type 3 the section header
     * from buildSectionHeader. The letter helpers below treat only type-2 rows as alphabetical
     * entries.
     */
    class AppListAdapter extends BaseRecyclerAdapter<ListEntry> {

        public AppListAdapter(Context context, int layoutId, List<ListEntry> data) {
            super(context, layoutId, data);
        }

        /**
         * Header rows hide the icon and the add button and use a larger text size. Other rows take
         * their icon from the cached GameInfo.icon or, failing that, from the PackageManager. The
         * icon is stored back on the GameInfo so later binds skip the lookup. Visibility is reset
         * at the top of every bind because RecyclerView reuses holders across row types.
         */
        @Override
        public void convert(RecyclerViewHolder holder, final ListEntry s) {
            final ImageView imageView = (ImageView) holder.getView(AppResources.IdRes.add_game_iv);
            RelativeLayout linearLayout = (RelativeLayout) holder.getView(AppResources.IdRes.game_item_ll);
            TextView addButton = (TextView) holder.getView(AppResources.IdRes.add_game_btn);
            TextView textView = (TextView) holder.getView(AppResources.IdRes.add_game_tv);

            final GameInfo searchedGame = s.getGameInfo();
            textView.setText(searchedGame.getLabel());
            imageView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            if (s.getType() == 3) {
                imageView.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                textView.setTextSize(19);
            } else {
                Drawable drawable = searchedGame.icon;
                if (drawable == null) {
                    try {
                        drawable = context.getPackageManager()
                                .getApplicationIcon(searchedGame.getPkg());
                    } catch (PackageManager.NameNotFoundException ex) {
                        LogUtil.debug(TAG, "convert: searchedGame.getGameLib()=" + searchedGame
                                .getPkg() + ", " + searchedGame.getLabel());
                        ex.printStackTrace();
                    }
                }
                // When no icon can be resolved, GameInfo.icon stays null and the PackageManager
                // lookup is tried again on the next bind.
                if (drawable != null) {
                    Glide.with(imageView).asDrawable().load(drawable).into(imageView);
                    searchedGame.icon = drawable;
                }

            }

            Versioning.setBackground(addButton, ResourceUtil.getDrawable(context, "add_btn_bg"));

            // The whole row is the click target. A second tap within one second is ignored by
            // isRapidClick. Any exception from the add flow is printed, so a failing tap does not
            // crash the list.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRapidClick()) { // 处理快速点击问题
                        return;
                    }
                    try {
                        boolean isShowMultEngine = MultiPayUtil.isMultiEngineShow(context);
                        boolean isSwitchMultiEngine = PrefsHelper.getInt(context, "ext_app_info", "switch"
                            , -1) == 1;
                        LogUtil.debug(TAG, "onClick: " + "multiSwitch=" + isSwitchMultiEngine +
                            ", " + isShowMultEngine);
                        // Goes straight to the add flow when the stored multi-engine switch is 1,
                        // the multi-engine UI is shown, or batch adding is disabled. Otherwise the
                        // batch dialog opens with option 1 preselected and puts its chosen amount
                        // into multiOpenAmount before the same flow runs.
                        if(isSwitchMultiEngine || isShowMultEngine || !GlobalConfigStore.isBatchAddEnabled(context)){
                            handleItemOnclick(searchedGame);
                        }else{
                            showBatchAddingAppDialog(context, searchedGame, 1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns the character code of the first sort-key character of a type-2 row, for example
         * 66 for a key starting with 'B'. Out-of-range positions, hot rows and header rows return
         * -1.
         */
        public int getLetterAt(int i) {
            int letterAt;
            if (i >= dataList.size()) {
                letterAt = -1;
            } else {
                ListEntry listEntry = dataList.get(i);
                if (listEntry.getType() == 1 || listEntry.getType() == 3) { //热门
                    return -1;
                }
                String letter = dataList.get(i).getGameInfo().getSortKey();
                letterAt = letter.charAt(0);
            }
            return letterAt;
        }

        /**
         * Linear scan for the first type-2 row whose upper-cased sort key starts with letter;
         * returns -1 when no row matches. SectionDecoration calls it for every drawn row and the
         * index bar on each letter change, so its cost grows with the list length.
         */
        public int findLetterPosition(int letter) {
            int position = -1;
            for (int i = 0; i < getItemCount(); i++) {
                ListEntry listEntry = dataList.get(i);
                if (listEntry.getType() == 1 || listEntry.getType() == 3) {
                    continue;
                }
                GameInfo searchedGame = dataList.get(i).getGameInfo();
                String name = searchedGame.getSortKey().toUpperCase();
                if (name.charAt(0) == letter) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        /**
         * Counts type-1 rows for the hot-list title drawn by SectionDecoration.
         */
        public int countHotApps() {
            int size = 0;
            for (int i = 0; i < getItemCount(); i++) {
                if (dataList.get(i).getType() == 1) {
                    size++;
                }
            }
            return size;
        }
    }

    private Context context;
    /**
     * searchedGames receives SearchGameListUtil's local list and is sorted. installedGames
     * receives the hot list. Both are cleared and refilled on every refreshList.
     */
    private List<GameInfo> searchedGames = new ArrayList<>();

    /**
     * addApp writes updated app info only for packages present as keys here. onDestroy clears the
     * map.
     */
    private Map<String, GameInfo> addableGamePkgs = new HashMap<>();
    private Map<String, CachedAppInfo> pendingAppMap = new HashMap<>();
    private List<GameInfo> installedGames = new ArrayList<>();
    /**
     * Comma-split value of the "first_pkgs" extra, set in onCreate together with hasFirstPkgsFlag.
     */
    private String[] firstPkgs;
    private List<GaltenorAppInfo> allAppInfos = new ArrayList<>();
    private Map<String, Integer> pkgCountMap = new HashMap<>();
    /**
     * Filled from the "DEFAULTRECOMM" extra only when the "addOtherRecomm" extra is true.
     */
    private ArrayList<String> defaultRecommendList;

    /**
     * Marks the launch with from=stay_pop. onCreate turns that into
     * AddPathRecordUtil.setStayPop(true), and processAddRequest then records add path 6 instead of
     * 3.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AddGameActivity.class);
        intent.putExtra("from", "stay_pop");
        return intent;
    }

    /**
     * Recomputed on every onResume. It is true when no permission check is configured, or when
     * AppListLoader reports the list as readable.
     */
    private boolean canReadAppList;
    /**
     * True when no app list cache exists yet and the list is readable. It forces the next refresh
     * even if noRefresh was set.
     */
    private boolean needGenerateCache;
    /**
     * The init-finish broadcast is handled only while this is true. Handling clears it, so each
     * arming allows one delayed code-1 message.
     */
    private boolean receiverReady = false;
    /**
     * Set by handler codes 1 and 12. Once true, refreshList still updates its source lists and
     * visibility but no longer rebuilds the rows.
     */
    private boolean listLoaded = false;

    /**
     * Builds the type-3 header row. The title is all_app when the hot list is empty and other_app
     * otherwise, followed by a count in parentheses. refreshList passes the local list size before
     * excluded packages are filtered out. So with 42 local apps the label ends in "(42)" even if
     * some of them are hidden.
     */
    private ListEntry buildSectionHeader(int searchedGameCount) {
        GameInfo gameInfo = new GameInfo();
        String title = (installedGames.size() == 0)
                ? getResources().getString(
                AppResources.StringRes.all_app) : getResources().getString(
                AppResources.StringRes.other_app);
        gameInfo.setLabel(title + "(" + (searchedGameCount) + ")");
        return new ListEntry(3, gameInfo);
    }

    /**
     * Entry point for a tapped app. Setting hintShownThisRound and cancelling the timer keeps the
     * search hint from popping up over the add flow. If a tip is configured for the package, its
     * dialog's still-add button continues at processAddRequest and the tap ends here. If that
     * dialog cannot be built, nothing is added.
     */
    private void handleItemOnclick(final GameInfo searchedGame) {

        hintShownThisRound = true;
        cancelHintTimer();
        if (searchedGame != null && !TextUtils.isEmpty(searchedGame.pkg)) {
            String pkgName = searchedGame.pkg;
            StartAppConfigBean.DataBean.TipBean tipBean = StartOrAddAppCheckUtil.getActiveTip(context, pkgName);
            if (tipBean != null) {
                final Dialog dialog = StartOrAddAppCheckUtil.buildTipDialog(tipBean, context
                        , new StartOrAddAppCheckUtil.ClickListener() {
                            @Override
                            public void onClick() {
                                processAddRequest(searchedGame);
                            }
                        }, null, getResources().getString(AppResources.StringRes.still_add), pkgName)
                        .build(context);
                if (dialog != null) {
                    dialog.show();
                }
                LogUtil.debug(TAG, "show my dialog");
                return;
            }
        }
        processAddRequest(searchedGame);
    }

    /**
     * Decides whether the app is added as 64-bit: isRalArm64 is true only for a 64-bit app that is
     * not in arm64ExcludedPackages. The 64-bit path may first need storage permission and then
     * checkBeforeInstall. A 32-bit or excluded app goes straight to addApp with false. For
     * example, a 64-bit app on the excluded list is added with isRalArm64 false and no permission
     * request.
     */
    private void afterCheckNeedInstall32Wx(final GameInfo gameInfo, String gameLib, boolean appIs64bit) {
        if (sRecommendMode == 0 || sRecommendSource != -1) {
            List<GameInfo> list = AppShortcutGridAdapter.recommNum;
            if (list != null && list.size() > 0) {
                list.clear();
                AppShortcutGridAdapter.recommNum = list;
            }
        }
        LogUtil.debug(TAG, "afterCheckNeedInstall32Wx: gameLib = " + gameLib + ", " + appIs64bit);
        boolean isRalArm64 = appIs64bit && !CompatPackages.arm64ExcludedPackages.contains(gameLib);
        LogUtil.debug(TAG, "afterCheckNeedInstall32Wx: isRalArm64 = " + isRalArm64);

        if (isRalArm64) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.getApplicationInfo().targetSdkVersion >= 23) {
                    boolean sdPermission = GlobalConfigStore.hasStoragePermission(context);
                    LogUtil.debug(TAG, "showDownloadProgressBar: sdPermission=" + sdPermission);
                    // Without storage permission, the app is parked in pendingInstallInfo and the
                    // request uses code 1. onRequestPermissionsResult resumes from
                    // checkBeforeInstall once the permission is granted; a denial leaves the add
                    // stopped.
                    if (!sdPermission) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                        pendingInstallInfo = gameInfo;
                        return;
                    }
                }
            }
            LogUtil.debug(TAG, "isRalArm64 = " + isRalArm64 + ", gameLib = " + gameLib);
            // When checkBeforeInstall returns true, its dialog or report takes over and this flow
            // stops without calling addApp.
            boolean showedDialog = checkBeforeInstall(gameInfo);
            if (showedDialog) {
                return;
            }
        }

        addApp(gameInfo, isRalArm64);
    }

    /**
     * Runs the add on ThreadUtil.runSerial, so adds happen off the main thread one after another.
     * The first block resolves the APK path and, for packages in addableGamePkgs, writes app info;
     * any exception there aborts the whole add. The second block records the package in the loaded
     * list, broadcasts the add intent and posts handler codes 6 and 12, whose UI work then runs on
     * the main looper. Exceptions in the second block are printed after whatever steps already
     * ran.
     */
    private void addApp(final GameInfo gameInfo, final boolean isRalArm64) {
        ThreadUtil.runSerial(new Runnable() {

            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void run() {
                try {
                    String apkFilePath;
                    // When versionManager has a local APK copy, it is extracted and that copy is
                    // used. Otherwise the path comes from the installed package.
                    if (versionManager.hasLocalApk(AddGameActivity.this, gameInfo.pkg)) {
                        AppHelper.getInstance().extractApk(gameInfo.pkg);
                        apkFilePath = versionManager.getLocalApkPath(gameInfo.pkg);
                    } else {
                        apkFilePath = AppHelper.getInstance().getPathForPkg(gameInfo.pkg);
                    }

                    // Opening the path as a zip throws when the file is missing or is not an
                    // archive. That lands in the catch below and aborts the add. A missing
                    // classes.dex is only logged. The finally block closes the file on both paths.
                    ZipFile zipFile = new ZipFile(apkFilePath);
                    try {
                        if (zipFile.getEntry("classes.dex") == null) {
                            LogUtil.debug(TAG, "no classes.dex continue apk = " + apkFilePath);
                        }
                    } finally {
                        zipFile.close();
                    }

                    boolean containsKey = addableGamePkgs.containsKey(gameInfo.pkg);
                    LogUtil.debug(TAG, "containsKey : " + containsKey);
                    // The same map is stored twice: once with ABI info chosen from appType and
                    // isRalArm64, and once with the default info.
                    if (containsKey) {
                        Map<String, String> map = new HashMap<>();
                        map.put("gtype", String.valueOf(5));
                        map.put("cid", String.valueOf(0));
                        map.put("savepath", apkFilePath);
                        versionManager.updateAppInfo(gameInfo.appId, gameInfo.pkg, map
                                , versionManager.getAbiInfo(gameInfo.appType, isRalArm64));
                        versionManager.updateAppInfo(gameInfo.appId, gameInfo.pkg, map
                                , versionManager.getDefaultInfo());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                
                try {
                    //添加应用到已加载列表中
                    String pkgName = null;
                    // The loaded-list key is "pkg/versionName", for example "a.b.c/1.2" for
                    // version 1.2. When package info cannot be read, the exception is swallowed
                    // and the bare package name is used.
                    try {
                        PackageInfo packageInfo = getPackageManager()
                                .getPackageInfo(gameInfo.pkg, 0);
                        pkgName = packageInfo == null ? gameInfo.pkg : gameInfo.pkg + "/"
                                + packageInfo.versionName;
                    } catch (Exception ex) {

                    }
                    if (pkgName == null) {
                        pkgName = gameInfo.pkg;
                    }
                    versionManager.addToLoadedList(pkgName, VersionManager.LOADED_LIST_FLAG);

                    // Re-checks the paywall after the loaded-list entry was written. An unpaid
                    // user adding an app already on the list gets the coupon dialog through code
                    // 8, and no add broadcast is sent.
                    if (isAppAlreadyListed(gameInfo.pkg)) {
                        uiHandler.removeMessages(8);
                        Message msgDialog = uiHandler
                                .obtainMessage(8);
                        uiHandler.sendMessage(msgDialog);
                        return;
                    }

                    // The add broadcast's action is the host package name plus
                    // VersionManager.ACTION_ADD_GAME_SUFFIX. Its extras carry the add type, the
                    // payment flag, the GameInfo as JSON, the package and the arm64 flag.
                    Intent intent = new Intent(getPackageName() + VersionManager.ACTION_ADD_GAME_SUFFIX);
                    LogUtil.debug(TAG, "run: multiOpenAppAmount=" + multiOpenAmount);
                    // Batch mode needs batch adding enabled and multiOpenAmount above 1, which
                    // only the batch dialog sets. Each uid from BatchAddUtil gets its own
                    // addAppForUid call and two tracking events. Otherwise the type is the minify
                    // or the normal add type, depending on minify mode.
                    if (GlobalConfigStore.isBatchAddEnabled(context) && multiOpenAmount > 1) {
                        intent.putExtra("type", VersionManager.TYPE_BATCH_ADD);
                        ArrayList<Integer> uidList = BatchAddUtil
                            .getBatchUids(context, gameInfo, multiOpenAmount);
                        for (int i = 0; i < uidList.size(); i++) {
                            int uid = uidList.get(i);
                            LogUtil.debug(TAG, "addApp: batch add app only show icon: uid = " + uid);
                            GameInfo gameInfo1 = versionManager
                                .addAppForUid(gameInfo.pkg, uid, isRalArm64);
                            // A null result means that uid was not added; it is skipped and no
                            // events are sent for it.
                            if (gameInfo1 == null) {
                                continue;
                            }
                            boolean multiApk = AppHelper.isMultiApk(context, gameInfo.pkg);
                            // In both events, inner is 1 when the added copy's source path
                            // contains the host package name and 2 otherwise. isMultiApk is 2 for
                            // a multi-APK package and 1 otherwise.
                            EventTracker.getInstance().newEvent()
                                .setName("激活路径统计-应用导入先加入图标")
                                .setEventId(102000)
                                .setArg(AddPathRecordUtil.getInstance(context)
                                    .getPath(uid, gameInfo.pkg))
                                .setParams(ParamsBuilder.getInstance().create()
                                    .put("pkg", gameInfo.pkg)
                                    .put("uid", uid)
                                    .put("inner",
                                        gameInfo1.getSourcePath().contains(context.getPackageName()) ? 1 : 2)
                                    .put("localAbi", ActionManager.getLocalAbi(gameInfo.pkg, context))
                                    .put("localVer", AppHelper.getVersionCode(context, gameInfo.pkg))
                                    .put("isMultiApk", multiApk ? 2 : 1)
                                    .put("path",
                                        AddPathRecordUtil.getInstance(context)
                                            .getPath(uid, gameInfo.pkg))
                                    .build()).send(context);

                            EventTracker.getInstance().newEvent()
                                .setName("激活路径统计-图标开始添加到主界面")
                                .setEventId(110000)
                                .setAction(3)
                                .setArg(AddPathRecordUtil.getInstance(context)
                                    .getPath(uid, gameInfo.pkg))
                                .setParams(ParamsBuilder.getInstance().create()
                                    .put("pkg", gameInfo.pkg)
                                    .put("uid", uid)
                                    .put("inner",
                                        gameInfo1.getSourcePath().contains(context.getPackageName()) ? 1 : 2)
                                    .put("localAbi", ActionManager.getLocalAbi(gameInfo.pkg, context))
                                    .put("localVer", AppHelper.getVersionCode(context, gameInfo.pkg))
                                    .put("isMultiApk", multiApk ? 2 : 1)
                                    .build()).send(context);
                        }
                    } else {
                        intent.putExtra("type", MinifyModeUtil.isMinifyMode(AddGameActivity.this)
                            ? VersionManager.TYPE_MINIFY_ADD : VersionManager.TYPE_NORMAL_ADD);
                    }
                    // The pay extra is true when any of the legacy-paid, free-pay, type-6 or
                    // type-7 checks passes.
                    intent.putExtra("pay", PayUtil.isPaidLegacy(AddGameActivity.this) ||
                            PayUtil.checkFreePay(AddGameActivity.this, false) || VipManager.isType6Any(context) || VipManager.isType7(context));
                    intent.putExtra("game", JsonParser.toJson(gameInfo));
                    intent.putExtra("pkg", gameInfo.pkg);
                    intent.putExtra("arm64", isRalArm64);
                    intent.putExtra("appPkgName", "" + gameInfo.getPkg());
                    // payFlagEnabled holds the same check as taken in onCreate. So this branch
                    // runs only when the user became paid while the page was open, and it then
                    // turns off AppFlags.showPayHint.
                    boolean paid = (PayUtil.checkFreePay(context, false) || PayUtil.isPaidLegacy(context)
                            || VipManager.isType6Any(context) || VipManager.isType7(context));
                    if (paid && !payFlagEnabled) {
                        AppFlags.showPayHint = false;
                    }
                    sendBroadcast(intent);

                    // Removing pending messages of a code before sending it keeps a single queued
                    // copy. Code 6 sends the secondary "add_game" broadcast with the package. Code
                    // 12 with arg1 0 ends in finishWithAnimation(true), which opens MainActivity.
                    uiHandler.removeMessages(6);
                    Message message1 = uiHandler.obtainMessage(6);
                    message1.obj = gameInfo.pkg;
                    uiHandler.sendMessage(message1);

                    uiHandler.removeMessages(12);
                    Message message = uiHandler.obtainMessage(12);
                    message.arg1 = 0;
                    uiHandler.sendMessageDelayed(message, 0);
                    // For one hard-coded package, the add also activates uid 0 through PlatSdk,
                    // unless ActionManager reports an activity lock for its installed source
                    // directory. Missing package info or an empty source directory skips this
                    // step.
                    if (gameInfo.pkg.equals("com.tencent.mm")) {
                        PackageInfo packageInfo = AppInfoCache.getInstance().getPackageInfo("com.tencent.mm"
                            , 0);
                        if (packageInfo != null && packageInfo.applicationInfo != null) {
                            if (!TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)) {
                                boolean activityLock = ActionManager
                                    .isActivityLocked(context, "com.tencent.mm", packageInfo.applicationInfo.sourceDir);
                                if (!activityLock) {
                                    PlatSdk.activeMultiApp(context, "com.tencent.mm", 0);
                                }
                            }
                        }
                    }
                    // Final notifications after the broadcast. The app-state helper is told about
                    // the add, and the update checker refetches its server config and has its
                    // extra package list set to null.
                    AppStateHelper.onAppAdded(context, gameInfo.pkg);
                    ApkUpdateChecker.getInstance(context).fetchServerConfig(context, false);
                    ApkUpdateChecker.getInstance(context).setExtraPackages((List) null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Persists the flag read by isFirstEntering, which defaults to true. resetHintState writes
     * false on destroy, so shouldHintSearch stays true only until the page has been destroyed once
     * with hints enabled.
     */
    private void saveFirstEntering(boolean present) {
        PrefsHelper.putBoolean(context, "user_phone_info", "is_first_entering_app_list", present);
    }

    private boolean shouldHintSearch = false;
    /**
     * How many copies the next add creates. It starts at 1, only the batch dialog changes it, and
     * addApp switches to batch mode when it is above 1.
     */
    private int multiOpenAmount = 1;

    /**
     * Starts a countdown only when checkSearchUsage is false, a hint is wanted for this visit and
     * none has ever been shown. When the countdown finishes it calls triggerHintSearch, which
     * checks those conditions again at that moment. The one-second ticks do nothing. Each call
     * stores its timer in hintCountDownTimer, which cancelHintTimer stops.
     */
    private void scheduleHintTimer(boolean checkSearchUsage, long whenMilli, final String why) {
        if (!checkSearchUsage && shouldHintSearch && !isSearchHinted()) {
            hintCountDownTimer = new CountDownTimer(whenMilli, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    triggerHintSearch(why + "; count down time");
                }
            };
            hintCountDownTimer.start();
        }
    }

    /**
     * Runs the paywall and multi-engine checks in order; each dialog either ends the tap or
     * re-enters the chain at checkArmAndAdd. The order is: record the add path; show the coupon
     * for an app an unpaid user already added; the engine limit dialog; the overdue dialog; a
     * direct launch of an already installed extra package; the protected-app dialog; and finally
     * checkArmAndAdd.
     */
    private void processAddRequest(final GameInfo appEntry) {
        if(appEntry != null){
            // Path 6 is recorded when the page was opened through newIntent's stay_pop launch,
            // path 3 otherwise. The same event id is sent in both cases.
            if(AddPathRecordUtil.isStayPop()){
                EventTracker.getInstance().newEvent()
                    .setName("激活路径统计-添加界面点击应用")
                    .setEventId(97000)
                    .setParams(ParamsBuilder.getInstance().create().put("pkg", appEntry.pkg).put("path", 6).build())
                    .send(context);

                AddPathRecordUtil.setPath(6);
            } else{
                EventTracker.getInstance().newEvent()
                    .setName("激活路径统计-添加界面点击应用")
                    .setEventId(97000)
                    .setParams(ParamsBuilder.getInstance().create().put("pkg", appEntry.pkg).put("path", 3).build())
                    .send(context);

                AddPathRecordUtil.setPath(3);
            }

            AddPathRecordUtil.setAddPkg(appEntry.pkg);
        }

        AddAppUseTimeUtil.markStartTime();
        AddAppUseTimeUtil.setDialogVisible(true);
        AddPathRecordUtil.setAddPkg(appEntry.pkg);
        final String pkg = appEntry.pkg;
        //行为统计
        final VersionManager versionManager = VersionManager.getInstance();
        Log.e("Tongjisdk", "460||" + pkg + "||app_add_a000||1||null||null||null||null||null||");
        versionManager.init(this);
        // add holds the protected-app result. The direct-launch branch and the protected-app
        // dialog below depend on it.
        boolean add = VersionManager.getInstance().isProtectedApp(context, pkg);
        // The app is parked in pendingAddInfo so that the coupon dialog of handler code 8 can
        // resume it at checkArmAndAdd after a successful reward.
        if (isAppAlreadyListed(pkg)) {
            pendingAddInfo = appEntry;
            uiHandler.removeMessages(8);
            Message msgDialog = uiHandler
                    .obtainMessage(8);
            uiHandler.sendMessage(msgDialog);
            return;
        }

        // max and c are the allowed and current counts from AppHelper, and pkgCounts is how many
        // copies of this package exist. The checks below compare these three values.
        int max = AppHelper.getMaxCount(context);
        int c = AppHelper.getCurrentCount(context);
        PrefsHelper.getInt(context, "ext_app_info", "enabled", -1);
        int pkgCounts = AppHelper.getPkgInMultiCounts(pkg, context);
        final boolean wechat = TextUtils.equals("com.tencent.mm", pkg);
        LogUtil.debug(TAG, "currentCount=" + c + ", max=" + max + ", getPkgInMultiCounts=" + pkgCounts);
        final boolean switchdual = VersionManager.getInstance().isMultiPayApp(context, pkg);
        boolean switchMultiEngine = PrefsHelper.getInt(context, "ext_app_info", "switch_pay", 0) == 1;
        LogUtil.debug(TAG, "handleItemOnClick: multiPaySwitch=" + switchMultiEngine);
        // The limit dialog applies only when the stored switch_pay value is 1,
        // hasVipValue(context, true) passes, and the app is either the hard-coded package or a
        // multi-pay app.
        if (switchMultiEngine && VipManager.hasVipValue(context, true)
            && (wechat || switchdual)) {
            boolean show = PrefsHelper.getBoolean(context, "ext_app_info", pkg + "_exceed_not_remind", false);
            String extPkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
            int extCount = AppHelper.getExtSpaceCount(context, pkg, extPkg);
            int cnt = PrefsHelper.getInt(context, "ext_app_info", "cnt", 10);
            //试用会员但非永久会员
            boolean isTrialMember = PayUtil.checkFreePay(context, false) && !VipManager.hasVipValue(context, false);
            if (isTrialMember) {
                show = PrefsHelper.getBoolean(context, "ext_app_info", "trial_exceed_not_remind", false);
                max = cnt;
            }
            LogUtil.debug(TAG, "onClick: extSpaceCount=" + extCount + extPkg + ", notRemind=" + show);
            // The dialog appears only if it is not suppressed and all three counts have reached
            // their limits. Example for a trial user with cnt 10: max becomes 10. With extCount
            // 10, c 10 and pkgCounts 10 the dialog shows. With pkgCounts 9 the flow moves on to
            // the next check.
            if (!show && extCount >= cnt
                    && c >= max && pkgCounts >= max) {
                // Left dismisses the dialog, reports the not-now events and still adds through
                // checkArmAndAdd. Right opens the multi-pay screen for users passing
                // hasVipValue(context, false) and the general pay page for everyone else. The tap
                // ends here; only these buttons continue it.
                final Dialog dialog = DialogUtil.showMultiLimitDialog(context, appEntry.pkg, false, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog1) {
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        showPayDialogs(wechat, switchdual);
                        checkArmAndAdd(appEntry);
                    }

                    @Override
                    public void onClickRight(Dialog dialog1) {
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        if (VipManager.hasVipValue(context, false)) {
                            if (wechat) {
                                EventTracker.getInstance().newEvent().setName("微信触发购买弹窗,并立即购买").setEventId(54000).setAction(2).build().report(context);
                            }
                            if (switchdual) {
                                EventTracker.getInstance().newEvent().setName("派派触发购买弹窗,并立即购买").setEventId(54000).setAction(5).build().report(context);
                            }
                            MultiPayUtil.startMultiPayActivity(context, pkg, "", 0);
                        } else {
                            openPayPage();
                        }
                    }
                });
                // The back key only reports the not-now events. Returning false leaves the key to
                // the dialog's own handling.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            showPayDialogs(wechat, switchdual);
                        }
                        return false;
                    }
                });
                return;
            }
        }
        // The overdue check looks at the extra package for the next uid. It fires under the same
        // user and app conditions as the limit dialog, when this package's copies have reached the
        // current count and that extra package is overdue.
        final String multiPkg = AppHelper.getExtPkg(context, pkg, MinifyModeUtil.getNextUid(context, pkg));
        boolean isFfhOverdue = MultiPayUtil.isMultiOverdue(context, multiPkg);
        LogUtil.debug(TAG, "isMultiOverdue: ffhDue=" + isFfhOverdue);
        int mCount = AppHelper.getCurrentCount(context);
        if (switchMultiEngine && VipManager.hasVipValue(context, true)
            && pkgCounts >= mCount
            && (switchdual || wechat)
            && isFfhOverdue) {
            boolean show = PrefsHelper.getBoolean(context, "ext_app_info", pkg + "_multi_overdue_not_remind", false);
            //试用会员但非永久会员
            boolean isTrialMember = PayUtil.checkFreePay(context, false) && !VipManager.hasVipValue(context, false);
            if (isTrialMember) {
                show = PrefsHelper.getBoolean(context, "ext_app_info", "trial_exceed_not_remind", false);
            }
            if (!show) {
                // Left dismisses the dialog and still adds through checkArmAndAdd. Right sends
                // trial users to the VIP page and everyone else to multi-pay renewal for the
                // overdue extra package. The back key dismisses the dialog and reports the cancel
                // event, again without consuming the key.
                final Dialog dialog = DialogUtil.showMultiOverdueDialog(context, pkg, multiPkg, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog1) {
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        if (VipManager.hasVipValue(context, false)) {
                            EventTracker.getInstance().newEvent().setName("ffh会员过期,取消续费").setEventId(54000).setAction(12).build().report(context);
                        }
                        checkArmAndAdd(appEntry);
                    }

                    @Override
                    public void onClickRight(Dialog dialog1) {
                        if (dialog1 != null && dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        boolean isTrialMember = PayUtil.checkFreePay(context, false) && !VipManager.hasVipValue(context, false);
                        if (isTrialMember) {
                            AppHelper.openVipPage(AddGameActivity.this);
                        } else {
                            EventTracker.getInstance().newEvent().setName("ffh会员过期,续费按钮点击").setEventId(54000).setAction(11).build().report(context);
                            MultiPayUtil.startMultiPayActivity(context, pkg, multiPkg, 1);
                        }
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        LogUtil.debug(TAG, "onKey: keyCode=" + keyCode + ", event=" + event.getAction());
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            dialog.dismiss();
                            if (VipManager.hasVipValue(context, false)) {
                                EventTracker.getInstance().newEvent().setName("ffh会员过期,取消续费").setEventId(54000).setAction(12).build().report(context);
                            }
                        }
                        return false;
                    }
                });
                return;
            }
        }

        // Applies to a VIP user adding a protected app that supports multi-space. If the extra
        // package for the next uid is installed, not overdue and copies are below max, it is
        // launched directly with appPkg and uid extras, and this page finishes instead of adding.
        // Any Throwable from the launch is logged and the flow falls through to the remaining
        // checks.
        if (VipManager.hasVipValue(context, true) && add && AppHelper.supportsMultiSpace(pkg, context)) {
            LogUtil.debug(TAG, "currentCount=" + c + ", max=" + max + ", getSpaceCounts=" + pkgCounts);
            int nextUid = MinifyModeUtil.getNextUid(context, pkg);
            String nextPkg = AppHelper.getExtPkg(context, pkg, nextUid);
            boolean nextFfhOverdue = MultiPayUtil.isMultiOverdue(context, nextPkg);
            if (AppHelper.isInstalled(context, nextPkg)
                    && !nextFfhOverdue && pkgCounts < max) {
                try {
                    Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(nextPkg);
                    LogUtil.debug(TAG, "nextUid =" + MinifyModeUtil.peekNextUid(context, pkg));
                    if (intent != null) {
                        intent.putExtra("appPkg", pkg);
                        intent.putExtra("uid", nextUid);
                    }
                    this.context.startActivity(intent);
                    // Tells MultiContentProvider that the launch came from this page before the
                    // page finishes.
                    MultiContentProvider.startedFromAddPage = true;
                    AddGameActivity.this.finish();
                    return;
                } catch (Throwable t) {
                    LogUtil.debug(TAG, "toFFH: has exception");
                }
            }
        }

        // A protected app that is not a multi-pay app, for a user failing hasVipValue(context,
        // true), stops at the protected-app dialog. That dialog's left button resumes at
        // checkArmAndAdd.
        if (add && !switchdual && !VipManager.hasVipValue(context, true)) {
            showMultiSafeDialog(appEntry);
            return;
        }

        checkArmAndAdd(appEntry);
    }

    /**
     * Posts handler code 11 to show the hint only when a hint is wanted this visit, none was shown
     * this round and none was ever recorded. The returned boolean tells onKeyDown whether to
     * consume the back key.
     */
    private boolean triggerHintSearch(String trigger) {
        LogUtil.debug(TAG, "triggerHintSearchFunction: " + "" + trigger
                + ", " + shouldHintSearch + ", " + hintShownThisRound);
        if (shouldHintSearch
                && !hintShownThisRound
                && !isSearchHinted()) {
            LogUtil.debug(TAG, "triggerHintSearchFunction: the trigger reason = " + trigger);
            uiHandler.obtainMessage(11).sendToTarget();
            return true;
        }
        return false;
    }

    /**
     * add here holds the 64-bit detection result. Only a type-6 user adding a 64-bit app on the
     * arm64 exclusion list goes through checkArmSupport; everyone else continues directly at
     * afterCheckNeedInstall32Wx.
     */
    private void checkArmAndAdd(final GameInfo appEntry) {
        final String pkg = appEntry.getPkg();
        final boolean add = ActionManager.is64BitApp(AddGameActivity.this, pkg);
        if (VipManager.isType6Any(context) && add && CompatPackages.arm64ExcludedPackages.contains(pkg)) {
            ActionManager.getInstance().checkArmSupport(context, new ActionManager.PackageActionCallback() {
                @Override
                public void onSuccess() {
                    AppRecord armBean = ActionManager.getArmBean(context, pkg);
                    LogUtil.debug(TAG, "onSuccess: armBean = " + armBean);
                    // With an arm record, the dialog continues the add on confirm or on the
                    // left-button failure message, and stops on any other failure. Without a
                    // record, the add continues directly.
                    if (armBean != null) {
                        ActionManager.setFrom(103);
                        ActionManager.showArmDialog(context, armBean, null, new ActionManager.ArmDialogCallback() {
                            @Override
                            public void onConfirm() {
                                AddGameActivity.this.afterCheckNeedInstall32Wx(appEntry, pkg, add);
                            }

                            @Override
                            public void onFailed(String message) {
                                ActionManager.setDialogCanceled(true);
                                LogUtil.debug(TAG, "onFailed: " + message);
                                if (TextUtils.equals(message, "dialog_click_left")) {
                                    AddGameActivity.this.afterCheckNeedInstall32Wx(appEntry, pkg, add);
                                }
                            }
                        });
                    } else {
                        AddGameActivity.this.afterCheckNeedInstall32Wx(appEntry, pkg, add);
                    }
                }

                // When the arm support check fails, the failure is only logged and the add stops.
                @Override
                public void onFailed(String message) {
                    LogUtil.debug(TAG, "onFailed: " + message);
                }
            });
        } else {
            afterCheckNeedInstall32Wx(appEntry, pkg, add);
        }
    }

    /**
     * True only for a user who passes none of unlimited-add, legacy-paid, free-pay, type-6 or
     * type-7 and whose package is already added. Short-circuit evaluation means containsPackage is
     * queried only for such users, so paying users can add the same app again.
     */
    private boolean isAppAlreadyListed(String pkg) {
        return !GlobalConfigStore.isUnlimitedAdd(context)
                && !PayUtil.isPaidLegacy(AddGameActivity.this)
                && !PayUtil.checkFreePay(AddGameActivity.this, false)
                && !VipManager.isType6Any(AddGameActivity.this)
                && !VipManager.isType7(AddGameActivity.this) && containsPackage(pkg);
    }

    /**
     * Both exits persist isFilter=true in the "statistics" preferences and mark the finish as
     * user-initiated. After an add, MainActivity is started instead of calling finish; otherwise
     * the page finishes. The zoom_out animation is applied in both cases.
     */
    private void finishWithAnimation(boolean isAddedApp) {
        LogUtil.debug(TAG, "finishAnimal: isAddedApp = " + isAddedApp);
        SharedPreferences preferences = getSharedPreferences("statistics", MODE_PRIVATE);
        preferences.edit().putBoolean("isFilter", true).apply();
        finishingFromUser = true;
        if (isAddedApp) {
            startActivity(new Intent(context, MainActivity.class));
        } else {
            finish();
        }
        overridePendingTransition(0, AppResources.AnimRes.zoom_out);
    }

    /**
     * 添加前的检查，返回true时由检查流程接管，不再直接添加
     *
     * @param appEntry 应用实体
     */
    private boolean checkBeforeInstall(final GameInfo appEntry) {
        // When ActionManager needs an extra check, the check dialog is shown if required, and its
        // onReady calls addApp with the 64-bit result held in hasPackage. If no dialog is
        // required, the method returns false and the caller adds. When no extra check is needed,
        // the check is reported and true is returned, so neither caller calls addApp itself.
        if (appEntry == null) {
            return false;
        }
        final boolean hasPackage = ActionManager.is64BitApp(this, appEntry.getPkg());
        if (ActionManager.needExtraCheck(context)) {
            if (ActionManager.needShowCheckDialog(context)) {
                ActionManager.getInstance().showCheckDialog(context, new ActionManager.ActionListener() {
                    @Override
                    public void onReady() {
                        AddGameActivity.this.addApp(appEntry, hasPackage);
                    }
                });
                return true;
            }
            return false;
        }
        ActionManager.getInstance().reportCheck(context, appEntry.pkg, appEntry.appType, null);
        return true;
    }

    /**
     * Reports the protected-app event and builds the dialog. With a configured extra package that
     * is installed and a non-zero appType, only the right button shows, labelled got_it. Otherwise
     * the dialog offers pause_use on the left and enable_now on the right. Left restarts the add
     * timing and continues at checkArmAndAdd; right opens the pay page. Touches outside the dialog
     * do not cancel it.
     */
    private void showMultiSafeDialog(final GameInfo appEntry) {
        EventTracker.getInstance().newEvent().setName("被识别的应用触发防封号引擎").setEventId(17000).setAction(4).build()
                .send(context);
        String extPkg = PrefsHelper.getString(context, "ext_app_info", "pkg", "");
        int rightText;
        int leftText;
        int singleButton;
        if (!TextUtils.isEmpty(extPkg) && AppHelper.isInstalled(context, extPkg) && appEntry.appType != 0) {
            rightText = AppResources.StringRes.got_it;
            leftText = 0;
            singleButton = 1;
        } else {
            rightText = AppResources.StringRes.enable_now;
            leftText = AppResources.StringRes.pause_use;
            singleButton = 0;
        }
        String message = context.getString(AppResources.StringRes.multi_safe_message);
        String left = leftText == 0 ? null : context.getString(leftText);
        String right = context.getString(rightText);
        Dialog dialog = DialogUtil.createDialog(context, false, message, singleButton == 1, left, right, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog1) {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                AddAppUseTimeUtil.markStartTime();
                checkArmAndAdd(appEntry);
            }

            @Override
            public void onClickRight(Dialog dialog1) {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                openPayPage();
            }
        }, false, null);
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Main-looper dispatcher. Code 0 forwards to 2. Codes 1 and 12 finish loading; 12 then opens
     * the main screen and 1 with arg1 0 exits. Code 2 refreshes, 3 polls the stored game process,
     * 5 toasts msg.obj, 6 sends the "add_game" broadcast, 8 shows the coupon, 9 retries the cache,
     * 10 shows loading and 11 shows the search hint. Background threads and the receiver post here
     * so that all view work runs on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    uiHandler.sendEmptyMessage(2);
                    break;

                // A code 1 sent with sendEmptyMessage or sendEmptyMessageDelayed has arg1 0, so it
                // closes the page through exitPage.
                case 1:
                case 12: {
                    dismissLoadingDialog();
                    listLoaded = true;
                    if (noAppLayout != null) {
                        noAppLayout.setVisibility(searchedGames.size()
                                + installedGames.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                    LogUtil.debug(TAG, "handleMessage: MSG_UPDATE_DATA = " + msg.arg1);
                    if (msg.what == 12) {
                        finishWithAnimation(true);
                    } else if (msg.arg1 == 0) {
                        exitPage();
                    }
                }
                break;

                // Registers a callback so that a finished local list load triggers another refresh
                // on the main thread, then refreshes now with whatever lists exist. When the local
                // list is still empty, the hot and then the local list load on a background
                // thread. Setting noRefresh makes the next onResume skip one refresh.
                case 2: {
                    SearchGameListUtil.setCallback(new SearchGameListUtil.SearchDoneCallback() {
                        @Override
                        public void onLocalListLoaded() {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.debug(TAG, "run: commonSearchDone");
                                    refreshList();
                                }
                            });
                        }

                        @Override
                        public void onHotListLoaded() {
                        }
                    });
                    refreshList();
                    if (searchedGames.isEmpty()) {
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                SearchGameListUtil.loadHotList(context);
                                SearchGameListUtil.loadLocalList(context);
                            }
                        });
                    }
                    noRefresh = true;
                }
                break;

                // While the process id stored in the "gameInfo" preferences is still running, this
                // code re-posts itself every 10 seconds. Once that process is gone, code 1 follows
                // after 500 ms and closes the page.
                case 3:
                    if (msg.obj != null) {
                        boolean running = isGameProcessRunning((String) msg.obj);
                        if (running) {
                            Message message = uiHandler.obtainMessage(3);
                            message.obj = msg.obj;
                            uiHandler.sendMessageDelayed(message, 10000);
                            return;
                        }
                    }
                    uiHandler.sendEmptyMessageDelayed(1, 500);
                    break;

                case 5: {
                    String text = (String) msg.obj;
                    if (text != null) {
                        Toast.makeText(AddGameActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

                case 6: {
                    String pkgs = (String) msg.obj;
                    Intent intent = new Intent(getPackageName() + "add_game");
                    intent.putExtra("pkg", pkgs);
                    sendBroadcast(intent);
                }
                break;

                // With coupons enabled, the coupon dialog is shown. A successful reward resumes
                // pendingAddInfo at checkArmAndAdd, skipping the tip and limit checks, provided
                // coupons are still enabled. With coupons disabled, this code does nothing.
                case 8: {
                    if (GlobalConfigStore.isCouponEnabled(context)) {
                        CouponDialog.create(context).show(AddGameActivity.this, null, new RewardAdUtil.RewardListener() {
                            @Override
                            public void onResult(boolean adSuccess) {
                                if (adSuccess) {
                                    if (GlobalConfigStore.isCouponEnabled(context) && pendingAddInfo != null) {
                                        checkArmAndAdd(pendingAddInfo);
                                    }
                                }
                            }
                        }, null);
                        return;
                    }
                }
                break;

                case 9:
                    loadAppListFromCache();
                    break;

                case 10:
                    showLoadingDialog();
                    break;

                case 11: {
                    showHintAndMark();
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Filled by loadWordList from the stored word list.
     */
    private Set<String> wordSet = new HashSet<>();
    /**
     * Blocks triggerHintSearch for the current visit. handleItemOnclick sets it; onResumeHint and
     * resetHintState clear it.
     */
    private boolean hintShownThisRound = false;

    private CountDownTimer hintCountDownTimer;

    /**
     * Builds the search hint popup and shows it below the search icon, raised 8dp so that its top
     * triangle, inset 15dp from the left, points at the icon. In the popup style, outside touches
     * no longer dismiss it, but tapping the hint itself does. Each call creates a new PopupWindow
     * in hintPopupWindow, which onClick dismisses when search is opened.
     */
    private void showSearchHint() {
        LogUtil.debug(TAG, "hintSearchFunction: ");
        hintPopupWindow = new PopupWindow(context);
        View hintView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.hint_search_popup_window, null);
        TextView hintSearchFunction = (TextView)hintView.findViewById(AppResources.IdRes.hint_search_function);
        View triangleView = hintView.findViewById(AppResources.IdRes.guide_triangle_view);
        int pxValueRight = DensityUtil.dip2px(context, 8);
        int pxValueLeft = DensityUtil.dip2px(context, 15);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)hintSearchFunction.getLayoutParams();
        layoutParams.rightMargin = pxValueRight;
        layoutParams.addRule(RelativeLayout.BELOW, AppResources.IdRes.guide_triangle_view);

        RelativeLayout.LayoutParams triaViewParams = (RelativeLayout.LayoutParams)triangleView.getLayoutParams();
        triangleView.setLayoutParams(triaViewParams);
        triaViewParams.leftMargin = pxValueLeft;
        int triaColor = context.getResources().getColor(AppResources.ColorRes.color_3f3f3f);
        ViewStyleUtil.setBackground(triangleView,
                new TriangleDrawable(triaColor, Gravity.TOP), "hint_search_popup_window");

        hintSearchFunction.setText(context.getResources()
                .getString(AppResources.StringRes.search_function_hinting_text));
        hintSearchFunction.setTextColor(Color.WHITE);
        hintSearchFunction.setTextSize(14);
        hintSearchFunction.setGravity(Gravity.CENTER);

        hintPopupWindow.setContentView(hintView);
        // Transparent background, so only the inflated hint view is visible.
        hintPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        hintPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        hintPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        hintPopupWindow.setOutsideTouchable(true);
        if(GlobalConfigStore.isSearchHintPopupStyle(context)){
            hintPopupWindow.setOutsideTouchable(false);
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hintPopupWindow != null) {
                        hintPopupWindow.dismiss();
                    }
                }
            });
        }
        hintPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.debug(TAG, "hintSearchFunction mPopupWindow onDismiss: ");
            }
        });

        int xOff = DensityUtil.dip2px(context, 8);
        LogUtil.debug(TAG, "hintSearchFunction: showAsDropDown = " + searchIcon);
        hintPopupWindow.showAsDropDown(searchIcon, 0, -xOff);
    }


    /**
     * 一秒内只能响应一次点击
     */
    private boolean isRapidClick() {
        long currentClickTime = System.currentTimeMillis();
        // Rejected clicks do not move lastClickTime, so the one-second window counts from the last
        // accepted click. Example with taps at 0, 600 and 1100 ms: 0 is accepted, 600 is rejected,
        // and 1100 is accepted because 1100 - 0 is not below 1000.
        if ((currentClickTime - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * Looks up and styles the views, builds the empty row list, the adapter and the section
     * decoration, and wires the letter index and the VIP rights banner. setupScrollListener
     * attaches to appRecyclerView, so it has to run after that field is assigned.
     */
    private void initViews() {
        backText = findViewById(AppResources.IdRes.add_game_tv_back);

        LinearLayout linearLayout = findViewById(AppResources.IdRes.add_main_layout);
        ViewStyleUtil.setBackgroundColor(linearLayout,
                ResourceUtil.getColor(context, "add_game_full_bg_color"), "add_main_layout");
        backIcon = (ImageView) findViewById(AppResources.IdRes.iv_back);
        backIcon.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes2.button_back));
        noAppLayout = findViewById(AppResources.IdRes.add_game_no_apk_layout);
        TextView noAppTextView = findViewById(AppResources.IdRes.add_game_no_apk_text);
        noAppTextView.setText(AppResources.StringRes.no_installed_app);
        loadingProgressBar = (ProgressBar) findViewById(AppResources.IdRes.add_game_loading_progressBar);
        loadingProgressBar.setIndeterminateDrawable(getResources().getDrawable(AppResources.DrawableRes2.sg_progressbar_style));
        appRecyclerView = (RecyclerView) findViewById(AppResources.IdRes.add_game_recycler);
        listEntries = new ArrayList<>();
        listAdapter = new AppListAdapter(context, AppResources.LayoutRes.add_game_list_item, listEntries);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setAdapter(listAdapter);
        SectionDecoration decoration = new SectionDecoration(context, listAdapter);
        appRecyclerView.addItemDecoration(decoration);
        appListLayout = findViewById(AppResources.IdRes.add_game_list_layout);
        searchIcon = findViewById(AppResources.IdRes.iv_search);
        searchIcon.setVisibility(View.VISIBLE);

        final IndexView index = (IndexView) findViewById(AppResources.IdRes.index_view);
        index.setTextColor(ResourceUtil.getColor(context, "add_game_app_color"));
        setupScrollListener();
        index.setmListener(new IndexView.OnIndexListener() {
            @Override
            public void onTouchUp() {
                if (letterHint != null) {
                    letterHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLetterChanged(char s, int position) {
                LogUtil.debug(TAG, "onLetterChanged: s:" + s + " position:" + position);
                if (letterHint != null) {
                    letterHint.setVisibility(View.VISIBLE);
                    letterHint.setText(s + "");
                }
                // Index position 0 jumps to the top. Other letters jump to the first type-2 row
                // with that initial and do nothing when there is none.
                if (position == 0) {
                    appRecyclerView.scrollToPosition(0);
                    return;
                }
                int pos = listAdapter.findLetterPosition(s);
                LogUtil.debug(TAG, "onLetterChanged: index:" + pos);
                if (pos >= 0) {
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                }
            }
        });
        index.setVisibility(View.VISIBLE);
        letterHint = findViewById(AppResources.IdRes.tv_letter);
        letterHint.setVisibility(View.GONE);

        //会员权益部分
        vipRightsLayout = (LinearLayout) findViewById(AppResources.IdRes.vip_rights_layout);
        // Returning true consumes every touch on the banner, so touches are not passed on to other
        // views.
        vipRightsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        vipRightClickLeft = (TextView) findViewById(AppResources.IdRes.tv_left);
        vipRightClickRight = (TextView) findViewById(AppResources.IdRes.tv_right);
        ImageView vipRightsCancel = (ImageView) findViewById(AppResources.IdRes.vip_rights_cancel);
        vipRightClickLeft.setOnClickListener(AddGameActivity.this);
        vipRightClickRight.setOnClickListener(AddGameActivity.this);
        vipRightsCancel.setOnClickListener(AddGameActivity.this);
    }

    /**
     * Held while the storage permission is requested in afterCheckNeedInstall32Wx;
     * onRequestPermissionsResult resumes it.
     */
    private GameInfo pendingInstallInfo;
    /**
     * Held while the coupon dialog of handler code 8 is open; a successful reward resumes it.
     */
    private GameInfo pendingAddInfo;

    private void exitPage() {
        finishWithAnimation(false);
    }


    private PopupWindow hintPopupWindow;

    /**
     * Both icons route to onClick, which tells them apart by view id.
     */
    private void bindTopClicks() {
        if (backIcon != null) {
            backIcon.setOnClickListener(this);
        }
        if (searchIcon != null) {
            searchIcon.setOnClickListener(this);
        }
    }

    /**
     * One-button notice shown after a successful free-trial reward. Both button callbacks only
     * dismiss it.
     */
    private void showTrialDialog() { //free trial dialog
        String dialogContent = context.getString(AppResources.StringRes.free_trial_dialog_for_add);
        String confirm = context.getString(AppResources.StringRes.i_got_it);
        Dialog freeTrialDialog = new DialogUtil.DialogBuilder()
                .setTitle((CharSequence) context.getString(AppResources.StringRes.hint))
                .setMessage((CharSequence) dialogContent)
                .setSingleButton(true)
                .setRightText(confirm)
                .setRightButtonBackground(AppResources.DrawableRes2.bg_dialog_trial_btn)
                .setRightTextColor(AppResources.ColorRes.color_333333)
                .setListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).build(this.context);

        if (freeTrialDialog == null) {
            return;
        }
        if (freeTrialDialog.isShowing()) {
            freeTrialDialog.dismiss();
        }
        freeTrialDialog.show();
    }

    /**
     * cancel can throw if the window is already gone, so the error is printed. The reference is
     * cleared either way, so showLoadingDialog builds a fresh dialog next time.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    /**
     * Waits for the app list cache directory, retrying once per second through handler code 9 with
     * the loading dialog shown. It falls back to onDismiss2, which refreshes from the search
     * lists, when there is no cache flag or the wait passes 30 seconds. When the directory exists,
     * the guideline for the first device profile of the local channel is shown instead.
     */
    private void loadAppListFromCache() {
        if (waitedMillis > 30000) { //等待时间超过30秒，停止加载
            if (!TextUtils.isEmpty(AppListLoader.getCacheFlag(this))) {
                AppListLoader.clearCacheFlag(this);
            }
            onDismiss2();
        } else {
            String gameResPath = Guideline.getGameResPath((Context) this);
            String cacheListFilePath = gameResPath + Guideline.buildResName(this, "_applist");
            File cacheDir = new File(cacheListFilePath);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                String locaChannel = ChannelHelper.getLocalChannel(this);
                ArrayList<DeviceProfile> deviceProfiles
                        = DeviceProfile.getProfilesForManufacturer(locaChannel);
                if (deviceProfiles != null && !deviceProfiles.isEmpty()) {
                    DeviceProfile deviceProfile = deviceProfiles.get(0);
                    AppInfo appInfo = deviceProfile.getAppInfo(3);
                    if (appInfo != null) {
                        Guideline.showGuideline(locaChannel,
                                cacheListFilePath,
                                appInfo.getPackageName(),
                                appInfo.getActivityName(),
                                this,
                                0,
                                false,
                                appInfo.getLocalizedHint(this),
                                appInfo.getKeyOfNoProp());
                    }
                }
            } else {
                Log.e(TAG, cacheDir.getAbsolutePath() + " is not exists");
                if (TextUtils.isEmpty(AppListLoader.getCacheFlag(this))) {
                    onDismiss2();
                } else { //显示loading对话框，每秒重试一次
                    showLoadingDialog();
                    uiHandler.sendEmptyMessageDelayed(9, 1000);
                    waitedMillis += 1000;
                }
            }
        }
    }

    /**
     * Copies the hot and local lists, sorts the local list and updates visibility on every call,
     * but rebuilds rows only while listLoaded is false. Excluded packages are filtered when rows
     * are built, not when counting. Example: 2 hot apps and 3 local apps, one of them excluded,
     * give 5 rows: 2 hot rows, a header ending in "(3)" and 2 local rows, and the empty view stays
     * hidden.
     */
    private void refreshList() {
        installedGames.clear();
        searchedGames.clear();
        installedGames.addAll(SearchGameListUtil.getHotList());
        searchedGames.addAll(SearchGameListUtil.getLocalList());

        // Only the local list is sorted; hot entries keep the order SearchGameListUtil returned.
        Collections.sort(searchedGames, sortComparator);

        if (appListLayout != null) {
            appListLayout.setVisibility(View.VISIBLE);
        }
        if (noAppLayout != null) {
            noAppLayout.setVisibility(searchedGames.size()
                    + installedGames.size() == 0 ? View.VISIBLE : View.GONE);
        }

        if(!listLoaded){
            listEntries.clear();
            for(GameInfo info: installedGames){
                if(!SearchGameListUtil.isExcludedPackage(context,info.pkg)){
                    listEntries.add(new ListEntry(1,info));
                }
            }

            listEntries.add(buildSectionHeader(searchedGames.size()));

            LogUtil.debug(TAG, "handleMessage: searchedGameList=" + searchedGames.size());
            for(GameInfo searchedGame: searchedGames){
                if(!SearchGameListUtil.isExcludedPackage(context, searchedGame.pkg)){
                    listEntries.add(new ListEntry(2, searchedGame));
                }
            }
            listAdapter.setData(listEntries);
            dismissLoadingDialog();
        }
    }

    private boolean hasFirstPkgs = false;

    /**
     * Opens the pay screen with from=addGame and request code 1000; onActivityResult only logs the
     * result. The slide_right_out exit animation is applied when its resource id is positive.
     */
    private void openPayPage() {
        Intent intent = new Intent();
        intent.setClass(context, GlobalConfigStore.isVipEligible(context)
                ? NewPayVipActivity.class : NewPayVipActivity.class);
        intent.putExtra("from", "addGame");
        startActivityForResult(intent, 1000);
        int anim = AppResources.AnimRes.slide_right_out;
        if (anim > 0) {
            overridePendingTransition(0, anim);
        }
    }

    /**
     * Parses the stored JSON object and adds each entry of its "data" array to wordSet. An empty
     * stored string is skipped. Malformed JSON or a missing "data" array throws, and the exception
     * is printed, leaving the set with whatever was added before.
     */
    private void loadWordList() {
        try {
            String json = PrefsHelper.getString(context, "universal_file", "word_list", "");
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray data = jsonObject.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    String word = data.optString(i);
                    wordSet.add(word);
                }
            }
            LogUtil.debug(TAG, "fillWords: words.size:" + wordSet.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 所有添加列表排序方法
     */
    private AppSortComparator sortComparator;

    /**
     * Time of the last accepted click; 0 until the first one, so the first click is always
     * accepted.
     */
    private long lastClickTime;
    private Dialog loadingDialog = null;
    /**
     * Set by finishWithAnimation and by the back key, and reset to false in onCreate.
     */
    private boolean finishingFromUser = false;

    private boolean hasFirstPkgsFlag = false;
    private boolean payFlagEnabled;

    //检查应用是否已加载
    private boolean containsPackage(String str) {
        // Merges the added apps with the other added apps and looks for an exact package match. A
        // null package or an empty merged list returns false.
        List<GameInfo> gameList = versionManager.getAddedApps(false);
        gameList.addAll(versionManager.getOtherAddedApps(false, true));
        if (str == null || gameList == null || gameList.size() <= 0) {
            return false;
        }
        for (GameInfo item : gameList) {
            String pkg = item.pkg;
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(str)) {
                if (pkg.equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the batch dialog with checkedOptionIndex preselected and the app's cached icon and
     * label. The add button copies the chosen amount into multiOpenAmount before calling
     * handleItemOnclick, so addApp's batch branch sees it. Exceptions from the add flow are
     * printed and the dialog is still dismissed.
     */
    public void showBatchAddingAppDialog(Context context, final GameInfo appEntry, int checkedOptionIndex) {
        final Dialog dialog = new Dialog(context, AppResources.StyleRes.pop_custom_dialog_theme);
        View rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.batch_add_app_dialog, null);
        dialog.setContentView(rootView);
        ImageView icon = (ImageView) rootView.findViewById(AppResources.IdRes.batch_add_app_icon);
        TextView name = (TextView) rootView.findViewById(AppResources.IdRes.batch_add_app_name);
        final BatchAddingSameAppView batchAmountView =  (BatchAddingSameAppView) rootView.findViewById(
                AppResources.IdRes.batch_adding_same_app_dialog);
        batchAmountView.setAmount(checkedOptionIndex);
        Button button = (Button) rootView.findViewById(AppResources.IdRes.batch_add_app_add_btn);

        icon.setImageDrawable(appEntry.icon);
        name.setText(appEntry.getLabel());


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiOpenAmount = batchAmountView.getAmount();
                try {
                    handleItemOnclick(appEntry);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Reads the process id stored in the multi-process "gameInfo" preferences (0 when absent) and
     * reports whether any running app process has that id. Handler code 3 uses this to keep
     * polling.
     */
    public boolean isGameProcessRunning(String pkg) {
        SharedPreferences sp = getSharedPreferences("gameInfo", Context.MODE_MULTI_PROCESS);
        int pid = sp.getInt("currentGameProcess", 0);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boolean running = false;
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : infos) {
            if (pid == app.pid) {
                running = true;
                break;
            }
        }
        return running;
    }

    /**
     * DismissListener callback, also called by loadAppListFromCache as its fallback. It posts code
     * 0, which leads to the code-2 refresh, and closes the loading dialog.
     */
    @Override
    public void onDismiss2() {
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessageDelayed(0, 0);
        dismissLoadingDialog();
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog() {
        // The dialog is built once and reused while loadingDialog is non-null. Its key listener
        // consumes the back key and outside touches do not cancel it, so it is closed from code
        // through dismissLoadingDialog.
        if (loadingDialog == null) {
            View rootView = LayoutInflater.from(AddGameActivity.this)
                    .inflate(AppResources.LayoutRes.custom_progress_dialog, null,false);
            ImageView imageView = (ImageView) rootView
                    .findViewById(AppResources.IdRes.custom_progress_dialog_img);
            imageView.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes2.spinner));
            Animation anim = AnimationUtils.loadAnimation(AddGameActivity.this, AppResources.AnimRes.progress_animator);
            imageView.startAnimation(anim);
            TextView loadingTxt = (TextView) rootView.findViewById(AppResources.IdRes.progress_note);
            loadingTxt.setText(AppResources.StringRes.loading3);
            loadingDialog = new Dialog(AddGameActivity.this, AppResources.StyleRes.custom_dialog_theme);
            Window dialogWindow = loadingDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableRes2.dialog_transparent_bg)); // 设置背景透明
            }
            loadingDialog.setContentView(rootView);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            LinearLayout moreInfo = (LinearLayout)rootView.findViewById(AppResources.IdRes.ll_more_info);
            ImageView moreInfoIv = (ImageView)rootView
                    .findViewById(AppResources.IdRes.iv_more_info);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
    }

    /**
     * FindActivity comes back here with the chosen package, which then takes the normal add flow.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String pkg = intent == null ? null : intent.getStringExtra(FindActivity.EXTRA_PKG);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Searches the hot list first, then the local list, and sends the first entry with the
        // chosen package through handleItemOnclick. A package not found in either list is ignored.
        List<GameInfo> apps = new ArrayList<>(SearchGameListUtil.getHotList());
        apps.addAll(SearchGameListUtil.getLocalList());
        for (GameInfo info : apps) {
            if (pkg.equals(info.pkg)) {
                handleItemOnclick(info);
                return;
            }
        }
    }

    /**
     * Back presses not consumed by onKeyDown end here and close the page without opening the main
     * screen.
     */
    @Override
    public void onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed: ");
        exitPage();
    }

    /**
     * Dispatches by view id: the search icon, the back icon and the three VIP banner controls.
     */
    @Override
    public void onClick(View v) {
        // Opening search counts as using it: the hint is recorded as shown, its timer is cancelled
        // and an open popup-style hint is dismissed.
        if(v.getId()==AppResources.IdRes.iv_search){
            EventTracker.getInstance().newEvent()
                .setName("激活路径统计-添加双开应用界面，点击搜索icon")
                .setEventId(48000)
                .build()
                .send(context);
            startActivity(new Intent(this, FindActivity.class));
            AddGameActivity.this
                .overridePendingTransition(AppResources.AnimRes.slide_left_in,
                    AppResources.AnimRes.slide_left_out);
            markHintedAndCancel();
            if(GlobalConfigStore.isSearchHintPopupStyle(context) && hintPopupWindow != null){
                if(hintPopupWindow.isShowing()){
                    hintPopupWindow.dismiss();
                }
            }
        } else if(v.getId() == AppResources.IdRes.iv_back){
            exitPage();
            ServiceFactory.getInstance().setFilterWithContext(this, true);
        } else if(v.getId() == AppResources.IdRes.vip_rights_cancel){
            EventTracker.getInstance().newEvent().setName("会员权益模块的每日关闭点击数").setEventId(93000).setAction(2)
                    .setArg(vipRightsType).build().report(context);

            // Hides the banner until the next local midnight. Example with a UTC+8 offset
            // (28,800,000 ms) at 15:00 local time: (now + offset) % 86,400,000 is 15 hours.
            // Subtracting that gives today's local 00:00, and adding one day gives tomorrow's.
            // updateVipRights shows the banner again once the clock passes that value.
            long nowTime = System.currentTimeMillis();
            long localTimeOffset = TimeZone.getDefault().getRawOffset();
            nowTime = nowTime - ((nowTime + localTimeOffset) % 86400000) +  86400000;
            PrefsHelper.putLong(context, "sundry_config", "zero_time_show_vip_rights", nowTime);
            vipRightsLayout.setVisibility(View.GONE);
        } else if(v.getId() == AppResources.IdRes.tv_left){
            EventTracker.getInstance().newEvent().setName("限时购买按钮的点击数").setEventId(93000).setAction(3)
                    .setArg(vipRightsType).build().report(context);

            PayPathUtil.getInstance().setPathTypes(4, vipRightsType);
            EventTracker.getInstance().newEvent().setEventId(64000).setAction(28).buildClick().report(context);
            PayPathUtil.getInstance().setPayPath(context, 28);
            AppHelper.openVipPage(this);
        } else if(v.getId() == AppResources.IdRes.tv_right){
            EventTracker.getInstance().newEvent().setName("会员权益模块免费试用按钮的点击数").setEventId(93000).setAction(5)
                    .setArg(vipRightsType).build().report(context);

            // Whatever the reward result, the free-trial option is hidden and the banner is
            // recomputed. Only a successful reward shows the trial dialog; onFailure only reports
            // the event.
            RewardAdUtil.getInstance(context).handlePayStatus(this, true, new RewardAdUtil.RewardListener() {
                @Override
                public void onFailure() {
                    EventTracker.getInstance().newEvent().setName("试用领取失败-添加列表").setEventId(106000).setAction(1).build().report(context);
                }

                @Override
                public void onResult(boolean adSuccess) {
                    ShareUtil.getInstance().setFreeTrialHidden(context, true);
                    updateVipRights();
                    if (adSuccess) {
                        EventTracker.getInstance().newEvent().setName("会员权益模块免费试用领取成功数").setEventId(93000).setAction(6)
                                .setArg(vipRightsType).build().report(context);

                        showTrialDialog();
                    } else {
                        EventTracker.getInstance().newEvent().setName("试用领取失败-添加列表").setEventId(106000).setAction(1).setArg(2).build().report(context);
                    }
                }
            });
        }
    }

    /**
     * The launch event and startTime are recorded before super.onCreate. requestWindowFeature has
     * to stay ahead of setContentView, because window features must be requested before content is
     * set. The comparator must exist before any refreshList runs. The receiver is registered here
     * and unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventReporter.reportEvent(
            getApplicationContext(),
            "460",
            "app_add_f000",
            "1");
        startTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        context = this;


        if (packageManager == null) {
            packageManager = getPackageManager();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        finishingFromUser = false;
        sRecommendMode = GlobalConfigStore.getRecommendMode(this);
        sRecommendSource = GlobalConfigStore.getRecommendSource(this);
        Intent intent = getIntent();
        String pkgs = intent.getStringExtra("first_pkgs");

        // first_pkgs is a comma-separated list; hasFirstPkgsFlag records whether the extra was
        // present.
        if (pkgs != null) {
            firstPkgs = pkgs.split(",");
            hasFirstPkgsFlag = true;
        } else {
            hasFirstPkgsFlag = false;
        }
        AddPathRecordUtil.setStayPop("stay_pop".equals(intent.getStringExtra("from")));
        sortComparator = new AppSortComparator();

        setContentView(AppResources.LayoutRes.add_game_main);
        initViews();
        bindTopClicks();
        versionManager = VersionManager.getInstance();
        versionManager.init(this);
        if (appListLayout != null) {
            appListLayout.setVisibility(View.GONE);
        }
        hasFirstPkgs = getIntent().getBooleanExtra("addOtherRecomm", false);
        if (hasFirstPkgs) {
            defaultRecommendList = getIntent().getStringArrayListExtra("DEFAULTRECOMM");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtenor.kxqp.action.init.finish");
        filter.addAction("com.galtenor.kxqp.action.update.cacheap");
        filter.addAction("com.galtenor.kxqp.action.finishself");
        registerReceiver(actionReceiver, filter);
        // Snapshot of the paid state at creation. addApp compares it with the current state to
        // detect a user who paid while the page was open.
        payFlagEnabled = PayUtil.checkFreePay(context, false)
                || PayUtil.isPaidLegacy(context)
                || VipManager.isType6Any(context)
                || VipManager.isType7(context);

        loadWordList();

        // versionManager.prepare runs off the main thread, and the rest of onCreate does not wait
        // for it.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                versionManager.prepare();
            }
        });
    }

    /**
     * Clears the package maps and drops every pending handler message, so delayed codes such as 3
     * and 9 cannot run on a destroyed page. It then unregisters the receiver from onCreate and
     * resets the hint state, which also records that the first visit is over.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasFirstPkgsFlag = false;
        if (addableGamePkgs != null) {
            addableGamePkgs.clear();
        }
        if (pendingAppMap != null) {
            pendingAppMap.clear();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if(actionReceiver != null){
            unregisterReceiver(actionReceiver);
        }

        resetHintState();
    }

    /**
     * Hints are active when either the plain hint or the popup style is enabled in
     * GlobalConfigStore.
     */
    private boolean isHintEnabled() {
        return GlobalConfigStore.isSearchHintEnabled(context)
                || GlobalConfigStore.isSearchHintPopupStyle(context);
    }

    /**
     * With hints enabled, attaches a listener that remembers whether the last scroll step moved
     * down. When scrolling settles (state 0) with the last row visible after such a step, a
     * one-second hint timer is scheduled. Example: a fling down that ends on the final row
     * schedules the timer.
     */
    private void setupScrollListener() {
        if (!isHintEnabled()) {
            return;
        }
        appRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolledDown = false;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == 0 && lm.findLastVisibleItemPosition() == lm.getItemCount() - 1 && scrolledDown) {
                    scheduleHintTimer(false,
                            TimeUnit.SECONDS.toMillis(1),
                            "scroll to bottom");
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledDown = dy > 0;
            }
        });
    }

    /**
     * Persistent flag, set when the hint was shown or the search icon was used. Once it is true,
     * no timer, back press or scroll shows the hint again.
     */
    private boolean isSearchHinted() {
        Boolean hinted = PrefsHelper.getBoolean(context, "user_phone_info",
                "hinted_or_used_search_function", false);
        LogUtil.debug(TAG, "isHintedSearchFunction: " + hinted);
        return hinted;
    }

    private void markSearchHinted() {
        PrefsHelper.putBoolean(context, "user_phone_info", "hinted_or_used_search_function", true);
    }

    private void cancelHintTimer() {
        if (hintCountDownTimer != null) {
            hintCountDownTimer.cancel();
        }
    }

    /**
     * Runs on destroy when hints are enabled. It cancels the timer, records that the first visit
     * is over, and resets the per-visit flag and the back-press count.
     */
    private void resetHintState() {
        if (isHintEnabled()) {
            cancelHintTimer();

            saveFirstEntering(false);
            hintShownThisRound = false;
            backPressCount = 0;
        }
    }

    /**
     * Defaults to true until resetHintState stores false.
     */
    private boolean isFirstEntering() {
        return PrefsHelper.getBoolean(context, "user_phone_info",
                "is_first_entering_app_list", true);
    }

    /**
     * On each resume with hints enabled, clears the per-visit flag and wants a hint only on the
     * first visit. The call passes checkSearchUsage as true, which scheduleHintTimer treats as no
     * timer to start.
     */
    private void onResumeHint() {
        if (isHintEnabled()) {
            hintShownThisRound = false;

            shouldHintSearch = isFirstEntering();
            scheduleHintTimer(true,
                    TimeUnit.SECONDS.toMillis(5),
                    "first entering");
        }
    }

    /**
     * Shows the popup and records the hint at the same time, so it appears at most once across
     * visits.
     */
    private void showHintAndMark() {
        LogUtil.debug(TAG, "hintSearchFunctionAndMarkedHinted: ");

        showSearchHint();
        markSearchHinted();
    }

    private void markHintedAndCancel() {
        markSearchHinted();
        cancelHintTimer();
    }

    private int backPressCount = 0;

    /**
     * Counts back presses. The first non-repeated back press, while the hint was never shown and
     * hints are enabled, tries to show the hint. If the hint is posted, the key is consumed and
     * the page stays. If not, the page finishes and false is returned. Later presses fall through
     * to super.onKeyDown. Example: the first back press shows the hint and the second closes the
     * page normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //直接按手机的返回键时
        LogUtil.debug(TAG, "onKeyDown: " + keyCode + ", " + event.getRepeatCount());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCount++;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishingFromUser = true;
            ServiceFactory.getInstance().setFilterWithContext(this, true);
            if (backPressCount == 1 && !isSearchHinted() && isHintEnabled()) {
                boolean actionTaken = triggerHintSearch("keycode back");
                LogUtil.debug(TAG, "onKeyDown: keycode_back = " + actionTaken);
                if (!actionTaken) {
                    finish();
                }
                return actionTaken;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows no dialog. It only reports the not-now purchase events for the hard-coded package or
     * multi-pay apps, and only for users passing hasVipValue(context, false).
     */
    private void showPayDialogs(boolean wechat, boolean dual) {
        if (!VipManager.hasVipValue(context, false)) {
            return;
        }
        if (wechat) {
            EventTracker.getInstance().newEvent().setName("微信触发购买弹窗,暂不购买").setEventId(54000).setAction(3).build().report(context);
        }
        if (dual) {
            EventTracker.getInstance().newEvent().setName("派派触发购买弹窗,暂不购买").setEventId(54000).setAction(6).build().report(context);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 comes from afterCheckNeedInstall32Wx. For each granted permission, badges
        // refresh and the pending install resumes at checkBeforeInstall, and at addApp when that
        // check returns false.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (BannerDataInit.isPermissionGranted(context, requestCode, permissions[i], grantResults[i])) {
                    BadgeRepository.getInstance(context).refresh();
                    if (pendingInstallInfo != null) {
                        if (!checkBeforeInstall(pendingInstallInfo)) {
                            // addApp gets true for arm64 because only the isRalArm64 path requests
                            // this permission. The request names a single permission, so a grant
                            // resumes the parked add once.
                            addApp(pendingInstallInfo, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * On each resume: refreshes the hint plan and the page-visible flag; recomputes whether the
     * app list is readable and whether a cache is needed; uses the cache path when the list cannot
     * be read and nothing is loaded; posts refresh code 0 unless noRefresh asks to skip once; and
     * updates the VIP banner.
     */
    @Override
    protected void onResume() {
        super.onResume();

        onResumeHint();

        AppHelper.setAddPageVisible(true);
        if (GlobalConfigStore.needCheckAppListPermission(this)) {
            canReadAppList = AppListLoader.canReadAppList(this, Boolean.valueOf(false), null);
        } else {
            canReadAppList = true;
        }

        // Example: a readable list with no cache yet sets needGenerateCache and clears noRefresh,
        // so this resume refreshes even right after a code-2 refresh.
        needGenerateCache = !AppListLoader.hasAppListCache(this) && canReadAppList;
        if (needGenerateCache) {
            noRefresh = false;
        }
        LogUtil.debug(TAG, "canReadAppList = " + canReadAppList
                + ", noRefresh = " + noRefresh
                + ", needGenerateCache = " + needGenerateCache);
        // Without app-list access and with no local apps loaded yet, the cache or guideline path
        // is used instead of reading the list.
        if (!canReadAppList) {
            if(searchedGames == null || searchedGames.isEmpty()){
                loadAppListFromCache();
            }
        }
        if (!noRefresh && canReadAppList) {
            if (needGenerateCache && versionManager == null) {
                versionManager = VersionManager.getInstance();
                versionManager.init(this);
            }
            LogUtil.debug(TAG, "MSG_ON_RESUME");
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessageDelayed(0, 0);
        } else {
            noRefresh = false;
        }

        updateVipRights();
    }

    /**
     * Clears the page-visible flag set in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppHelper.setAddPageVisible(false);
    }

    /**
     * Shows the banner when it is enabled, for non-VIP users, once the hide timestamp has passed
     * (0 when never closed). vipRightsType is 1 when no free trial is allowed, which hides the
     * right button and restyles the left as the only button, and 0 otherwise. Every banner event
     * carries this type. The display events are reported on each call, so every resume that shows
     * the banner counts again.
     */
    private void updateVipRights() {
        if (GlobalConfigStore.isVipRightsEnabled(context)) {
            if (vipRightsLayout == null) {
                return;
            }
            long nowHiddenTimestamp = PrefsHelper
                    .getLong(context, "sundry_config", "zero_time_show_vip_rights", 0L);

            if (!VipManager.isAnyVip(context) && System.currentTimeMillis() >= nowHiddenTimestamp) {
                vipRightsLayout.setVisibility(View.VISIBLE);
                boolean trialUnavailable = !FreeTrialManager.getInstance(context).isCanFreeTrialAllowed();
                vipRightsType = 0;
                if (trialUnavailable) {
                    vipRightsType = 1;
                    vipRightClickRight.setVisibility(View.GONE);
                    vipRightClickLeft.setBackgroundResource(AppResources.DrawableRes2.bg_dialog_trial_btn);
                } else {
                    vipRightClickRight.setVisibility(View.VISIBLE);
                    vipRightClickLeft.setBackgroundResource(AppResources.DrawableRes2.dialog_bt_left_selector);
                }
                EventTracker.getInstance().newEvent().setName("会员权益模块的每日展示数").setEventId(93000).setAction(1).setArg(vipRightsType).build()
                        .report(context);

                EventTracker.getInstance().newEvent().setEventId(64000).setAction(28).build().report(context);
                return;
            }
        }
        vipRightsLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the three actions registered in onCreate. Init-finish, only while receiverReady is
     * true, replaces pending codes 3 and 1 with a code 1 after 500 ms, which exits the page.
     * Update-cacheap reposts refresh code 0. Finishself finishes the page.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || intent.getAction() == null){
                return;
            }
            if(receiverReady && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")){
                receiverReady = false;
                intent.getStringExtra("pkg");

                uiHandler.removeMessages(3);
                uiHandler.removeMessages(1);

                uiHandler.sendEmptyMessageDelayed(1,500);
            }else if(intent.getAction().equals("com.galtenor.kxqp.action.update.cacheap")){
                uiHandler.removeMessages(0);
                uiHandler.sendEmptyMessageDelayed(0,0);
            }else if(intent.getAction().equals("com.galtenor.kxqp.action.finishself")){
                AddGameActivity.this.finish();
            }

        }
    };

    /**
     * 每一行的列表Entry实体
     */
    private static class ListEntry {
        /**
         * 1 for a hot-list app, 2 for a local app, 3 for the section header. SectionDecoration and
         * the adapter branch on these values.
         */
        int type;
        GameInfo gameInfo;

        public ListEntry(int type, GameInfo gameInfo) {
            this.type = type;
            this.gameInfo = gameInfo;
        }

        public int getType() {
            return type;
        }

        public GameInfo getGameInfo() {
            return gameInfo;
        }
    }
}
