/*
 * Screen that finds every copy of one hard-coded package across app-list indexes 0 through the
 * platform's maximum uid, shows them in a grid with icon, name, safe badge and a one-based uid
 * label, and lets the user pick which copies to clean. Apps are gathered on a background thread
 * and handed to handler, which fills SelectAdapter and swaps between the grid and the notice view.
 * Selection lives in SelectAdapter.selectionMap; row taps, the select-all text and the confirm
 * button all read it to keep the button's enabled state and the select-all label consistent.
 * Confirming stores the picked apps and their storage paths in the shared CleanConfig, clears
 * CleanData.cleanGroups and moves on to NormalCleanActivity.
 */
package com.galtenor.kxqp.cleanmaster.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.PathHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.cleanmaster.CleanData;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.kxqp.cleanmaster.model.WechatApp;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.IconRepository;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectActivity extends BaseActivity implements OnClickListener {

    private GridView gridView;
    private Button sureButton;
    private Context context;
    private CleanConfig cleaner;
    private TextView selectAllView;
    private SelectAdapter adapter;
    private String selectAllText, deselectAllText;
    private TextView noticeView;
    private ArrayList<WechatApp> apps;

    /**
     * Message code that loadWechatApp sends to tell handler the app list is ready.
     */
    private final int updateWhat = 2;
    /**
     * Created during activity field initialisation on the main thread, so handleMessage runs there
     * and may touch views that the background loader must not.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case updateWhat:
                    // setItems resets every entry in selectionMap to false, so each delivery
                    // starts with nothing selected.
                    adapter.setItems(apps);
                    gridView.setAdapter(adapter);
                    if(adapter.getCount() == 0){
                        gridView.setVisibility(View.GONE);
                        noticeView.setVisibility(View.VISIBLE);
                    }else {
                        gridView.setVisibility(View.VISIBLE);
                        noticeView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Tries sources in a fixed order: the bitmap carried by info, else one loaded through
     * IconRepository from the icon path; a file that exists at the icon path then replaces either.
     * Only if no bitmap was found is the path tried as a drawable resource name. Returns null when
     * every source fails, and the caller then falls back to the package's default icon.
     */
    private Drawable loadAppIcon(GaltenorAppInfo info){
        Bitmap bp = info.getAppIcon();
        if (bp == null) {
            bp = IconRepository.getInstance(context).loadBitmap(info.getIconPath());
        }
        String appIconPath = info.getIconPath();
        if (appIconPath != null) {
            File file = new File(appIconPath);
            if (file.exists()) {
                bp = BitmapFactory.decodeFile(appIconPath);
            }
        }
        Drawable d = null;
        if(bp == null && appIconPath != null){
            int resId = context.getResources().getIdentifier(appIconPath,
                    "drawable", context.getPackageName());
            // getIdentifier returns 0 when no resource has that name, so only a positive id is
            // looked up.
            if (resId > 0) {
                try {
                    d = context.getResources().getDrawable(resId);
                } catch (Exception e1) {
                    Log.d("SelectActivity", "Resources Not Found");
                    d = null;
                }
            }
        }
        if (d == null) {
            if (bp != null) {
                d = new BitmapDrawable(context.getResources(), bp);
            }
        }
        return d;
    }

    private void initViews() {
        TextView title = (TextView) findViewById(AppResources.id.tv_title);
        title.setText(AppResources.string.wechat_clean_title);
        bindClick(findViewById(AppResources.id.iv_back), 1);
        selectAllView = (TextView) findViewById(AppResources.id.tv_function);
        selectAllView.setText(AppResources.string.wechat_clean_select_all);
        selectAllView.setVisibility(View.VISIBLE);
        bindClick(selectAllView, 2);

        sureButton = (Button) findViewById(AppResources.id.btn_sure);
        ViewStyleUtil.setBackground(sureButton, ResourceUtil.getDrawable(context, "bg_big_btn_round4"), "btnSure");
        bindClick(sureButton, 3);
        noticeView = (TextView) findViewById(AppResources.id.tv_notice);

        // The confirm button starts disabled and is enabled only once updateSelection or
        // select-all finds at least one checked app.
        sureButton.setEnabled(false);

        gridView = (GridView) findViewById(AppResources.id.gridView);
        selectAllText = context.getString(AppResources.string.wechat_clean_select_all);
        deselectAllText = context.getString(AppResources.string.wechat_clean_deselect_all);
    }

    /**
     * The integer tag is what onClick switches on: 1 for back, 2 for select all, 3 for confirm.
     */
    private void bindClick(View view, int tag){
        view.setOnClickListener(this);
        view.setTag(tag);
    }

    private void loadData() {
        adapter = new SelectAdapter();
        loadWechatApp();
    }

    /**
     * 加载微信，未安装微信时直接返回
     */
    private void loadWechatApp() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = null;
                try {
                    info = pm.getPackageInfo("com.tencent.mm", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the package is not installed, the runnable returns before posting updateWhat,
                // so the adapter is never attached to the grid.
                if(info == null){
                    return;
                }
                // The installed package's own icon serves as the fallback for any copy whose
                // loadAppIcon returns null.
                Drawable d = info.applicationInfo.loadIcon(pm);

                InitialData initialData = InitialData.getInstance(context);
                int maxUid = PlatSdk.getMaxUid(context);
                apps = new ArrayList<WechatApp>();
                // The bound is inclusive, so index maxUid is scanned too, and the inner break
                // keeps at most one entry per index. Example: maxUid 2 with the package listed
                // under indexes 0 and 2 yields two apps.
                for (int i = 0; i <= maxUid; i++) {
                    List<GaltenorAppInfo> appList = initialData.getAppList(-1, i);
                    for (GaltenorAppInfo appInfo : appList) {
                        if ("com.tencent.mm".equals(appInfo.getAppPackageName())) {
                            Drawable drawable = loadAppIcon(appInfo);
                            if (drawable == null) {
                                drawable = d;
                            }
                            WechatApp app = new WechatApp(appInfo.getAppName(), drawable, appInfo.getUid(), appInfo.getSafe());
                            apps.add(app);
                            break;
                        }
                    }
                }

                // Dropping any pending message first means a repeated load delivers a single
                // update.
                handler.removeMessages(updateWhat);
                handler.sendEmptyMessage(updateWhat);
            }
        });

    }

    /**
     * Apps whose selectionMap value is true are gathered into ignoreApps and become the selected
     * apps in CleanConfig, each with one scan path. A copy that is not safe maps to the external
     * storage root, this app's package name and the uid; a safe copy maps to the PathHelper
     * directory for the package and uid. Example: uid 3, not safe, gives external root + own
     * package + "/3".
     */
    private void cleanSelected(){
        ArrayList<WechatApp> ignoreApps = new ArrayList<WechatApp>();
        for(WechatApp app : adapter.selectionMap.keySet()){
            boolean ignore = adapter.selectionMap.get(app);
            if(ignore){
                ignoreApps.add(app);
            }
        }
        cleaner = CleanConfig.getInstance();
        cleaner.init(context);
        cleaner.setSelectedApps(ignoreApps);
        ArrayList<String> weChatPaths = new ArrayList<>();
        String extPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        for (WechatApp path : ignoreApps) {
            String wechatPkg = "com.tencent.mm";
            String sdPath = "";
            if(!path.isSafe()){
                sdPath = extPath + context.getPackageName();
                sdPath = sdPath + "/" + path.getUid();
            }else {
                sdPath = extPath + PathHelper.getAppDirName(context, wechatPkg, path.getUid()) + "/";
                sdPath = sdPath + path.getUid();
            }
            weChatPaths.add(sdPath);
        }
        cleaner.setScanPaths(weChatPaths);
        // Old groups are cleared so nothing from an earlier scan reaches the next screen;
        // BaseCleanFragment binds nothing while this list is empty.
        CleanData.cleanGroups.clear();
    }

    /**
     * 根据条目是否选中来判断按钮状态
     */
    private void updateSelection(){
        boolean isSelected = false;
        boolean unSelected = false;
        for(WechatApp app : adapter.selectionMap.keySet()){
            Boolean ignore = adapter.selectionMap.get(app);
            if(ignore){
                isSelected = true;
            }else {
                unSelected = true;
            }
            //已同时出现选中和未选中的条目时可跳出循环
            if(ignore && unSelected){
                break;
            }
        }
        sureButton.setEnabled(isSelected);

        String text;
        // Any unchecked app makes the label offer select all; only when every app is checked does
        // it offer deselect all.
        if(unSelected){
            text = selectAllText;
        }else {
            text = deselectAllText;
        }

        selectAllView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Clicks that CleanConfig.isFastClick rejects are dropped before the tag is read.
        if (CleanConfig.isFastClick()) {
            return;
        }
        int tag = (int) v.getTag();
        switch (tag){
            case 1:
                finish();
                break;
            case 2:
                int count = adapter.getCount();
                if(count == 0){
                    return;
                }

                // isSelected becomes true when at least one app is unchecked, so the action
                // selects all; if every app is already checked, it stays false and clears all.
                // Example: states [true, false] set both to true; [true, true] set both to false.
                boolean isSelected = false;
                for(WechatApp app : adapter.selectionMap.keySet()){
                    boolean isChecked = adapter.selectionMap.get(app);
                    if(!isChecked){
                        isSelected = true;
                        break;
                    }
                }

                for(WechatApp app : adapter.selectionMap.keySet()){
                    boolean isChecked = adapter.selectionMap.get(app);
                    // Only differing entries are written; each key is already present, so put
                    // changes the value without altering the map's order.
                    if(isSelected != isChecked){
                        adapter.selectionMap.put(app, isSelected);
                    }
                }
                adapter.notifyDataSetChanged();

                sureButton.setEnabled(isSelected);

                String text;
                if(isSelected){
                    text = deselectAllText;
                }else {
                    text = selectAllText;
                }

                selectAllView.setText(text);
                break;
            case 3:
                EventTracker.getInstance().newEvent()
                        .setDescription("微信专清微信选择界面 清理选中微信点击")
                        .setEventId(74000)
                        .setAction(6).setSource(CleanConfig.getInstance().getSource()).build().report(context);
                // Runs before the next activity starts, so the shared CleanConfig already holds
                // the chosen apps and scan paths when NormalCleanActivity opens.
                cleanSelected();
                startActivity(new Intent(context, NormalCleanActivity.class));
                // Zero animation ids turn off the transition, so the switch to the next screen is
                // instant.
                overridePendingTransition(0, 0);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(AppResources.layout.activity_select);
        EventTracker.getInstance().newEvent().setDescription("微信专清选择界面展示").setEventId(74000).setAction(5).setSource(CleanConfig.getInstance().getSource()).build().report(context);
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class SelectAdapter extends BaseAdapter{

        private LinkedHashMap<WechatApp, Boolean> selectionMap = new LinkedHashMap<>();
        private ArrayList<WechatApp> items = new ArrayList<>();

        public SelectAdapter(){
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        }

        /**
         * Copies the list and resets selection so every app starts unchecked; the LinkedHashMap
         * keeps insertion order, so iteration follows grid order.
         */
        public void setItems(ArrayList<WechatApp> list){
            items.clear();
            items.addAll(list);

            selectionMap.clear();
            for(WechatApp item : items){
                selectionMap.put(item, false);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view is reused only when its tag is a ViewHolder; otherwise a new row is
            // inflated and its children cached.
            if (convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(AppResources.layout.item_clean_wechat_select, null);
                final ViewHolder holder = new ViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(AppResources.id.root_relative);
                holder.root.setBackgroundColor(Color.WHITE);
                holder.name = (TextView) convertView.findViewById(AppResources.id.tv_app_name);
                holder.icon = (ImageView) convertView.findViewById(AppResources.id.iv_app_icon);
                holder.checkBox = (CheckBox) convertView.findViewById(AppResources.id.item_checkbox);
                holder.safeIcon = (ImageView) convertView.findViewById(AppResources.id.iv_guard_safe);
                holder.uidText = convertView.findViewById(AppResources.id.tv_uid);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final WechatApp item = items.get(position);

            // A row with an empty name hides its checkbox and clears icon, name and click handling.
            if(TextUtils.isEmpty(item.getName())){
                holder.checkBox.setVisibility(View.GONE);
                holder.icon.setBackgroundDrawable(null);
                holder.icon.setImageDrawable(null);
                holder.name.setText("");
                convertView.setOnClickListener(null);
            }else {
                ViewStyleUtil.setBackground((View) holder.icon, item.getIcon(), "iv_app_icon");
                holder.icon.setImageResource(AppResources.drawable.icon_front_blank);
                holder.name.setText(item.getName());

                // Unboxes the stored flag; setItems gave every item in items an entry, so one is
                // present for each shown row.
                final boolean isChecked = selectionMap.get(item);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(isChecked);
                // The checkbox ignores its own taps; the row listener below flips it, so the box
                // and selectionMap change together.
                holder.checkBox.setClickable(false);

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read from the checkbox, flipped and written to both the box
                        // and selectionMap before updateSelection refreshes the button and label.
                        boolean flag = holder.checkBox.isChecked();
                        holder.checkBox.setChecked(!flag);
                        selectionMap.put(item, (!flag));
                        updateSelection();
                    }
                });

                if(item.isSafe()){
                    holder.safeIcon.setImageDrawable(ResourceUtil.getDrawable(context, "guard_safe"));
                    holder.safeIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.safeIcon.setVisibility(View.GONE);
                }
            }

            // Shows the uid plus one, so uid 0 is labelled 1; the addition happens before the
            // string concatenation.
            holder.uidText.setText(item.getUid()+1+"");
            int color = ResourceUtil.getColor(context, "add_title_bg");
            holder.uidText.setTextColor(color);
            return convertView;
        }
    }

    private class ViewHolder {
        RelativeLayout root;
        CheckBox checkBox;
        ImageView icon;
        TextView uidText;
        TextView name;
        ImageView safeIcon;
    }
}
