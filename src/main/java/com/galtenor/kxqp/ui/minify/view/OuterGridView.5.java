package com.galtenor.kxqp.ui.minify.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.multi.MultiPayUtil;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.minify.bean.PreviewEntry;
import com.galtenor.kxqp.ui.minify.listener.AppInfoListener;
import com.galtenor.kxqp.ui.minify.listener.GridItemListener;
import com.galtenor.kxqp.ui.minify.util.MinifyIconManager;
import com.galtenor.kxqp.ui.minify.util.PreviewNames;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ResourceUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Grid of app icons and preview folders. Dragging shows a floating copy of the icon in the
 * WindowManager, and dropping on the roof runs an action on the selected app. displayMode 1
 * indexes by sequenceList; any other mode indexes by appList.
 */
public class OuterGridView extends MoveGradleView
        implements GridItemListener, InnerCellView.CellCallback,
        MinifyRoofController.RoofCallback {

    Context context;
    private AppInfoListener appAddListener;

    private String actionPrefix = null;

    private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray<>();

    private ArrayList<PreviewEntry> sequenceList = new ArrayList<>();

    private ArrayList<Set> setList = new ArrayList<>();

    private Map<Integer, View> viewCache = new HashMap<>();

    //InnerCellView层
    private InnerCellView innerCell;

    private GaltenorAppInfo dragAppInfo,selectedAppInfo;

    //拖动时显示的图标
    private ImageView dragIcon;

    //拖动图标的窗口参数
    private WindowManager.LayoutParams dragLayoutParams;

    private WindowManager windowManager;

    private SharedPreferences prefs;

    private GridAdapter adapter;

    private DownloadProgressHelper dataHelper;

    //被拖动对象原先在grid中的位置
    private int dragPosition;

    //记录按下去的位置和拖拽对象左上角的偏差
    private int dragOffsetX;
    private int dragOffsetY;

    //X，Y(相对屏幕）
    private int moveRawX;
    private int moveRawY;

    private int cellWidth = 0;
    private boolean active = false;
    private boolean showDataMove = false;
    private boolean showPrivacySpace = false;
    private boolean showMultiIcon = false;

    //添加预览时的状态
    int outerStatus;

    //当前显示模式
    public int displayMode = 0;

    List<GaltenorAppInfo> appList = new ArrayList<>();
    private ArrayList<GaltenorAppInfo> extraAppList = new ArrayList<>();

    //正在拖动的view
    private View dragChild = null;

    private int cellState;
    private int lastTouchX;

    private boolean autoInsert;

    private GaltenorAppInfo createPrivIconInfo() {
        int priv_sz = AppResources.string.priv_sz;
        String label = context.getResources().getString(priv_sz);
        int icn_sz = AppResources.drawable.icn_sz;
        Bitmap b = AppHelper.drawableToBitmap(
                context.getResources().getDrawable(icn_sz));
        GaltenorAppInfo info = new GaltenorAppInfo(
                context,
                actionPrefix,
                label,
                b, String.valueOf(icn_sz), "", "1", "6", "1", 0L);
        // This fixed uid is what marks the entry. It must stay distinct from the WeChat clean
        // entry's MIN_VALUE + 5.
        info.setUid(Integer.MIN_VALUE + 1);//-2147483647
        return info;
    }

    /*创建微信清理图标*/
    private GaltenorAppInfo createWeChatCleanIconInfo() {
        String label = context.getResources().getString(AppResources.string.wechat_clean_title);
        Bitmap b = AppHelper.drawableToBitmap(ResourceUtil.getDrawable(context, "icon_wechat_clean1"));
        GaltenorAppInfo info = new GaltenorAppInfo(
                context,
                actionPrefix,
                label,
                b, String.valueOf(AppResources.drawable.icon_wechat_clean1), "", "1", "6", "1", 0L);
        info.setUid(Integer.MIN_VALUE + 5);//-2147483643
        LogUtil.d("OuterGridView", "createWeChatCleanIconInfo: info = " + info);
        return info;
    }

    /*删除推荐图标*/
    private void deleteRecommIcon() {
        LogUtil.d("OuterGridView", "deleteRecommIcon: ");
        // The shared static list is emptied in place. The preference flag records that the
        // deletion happened.
        List<GameInfo> recommNum = AppShortcutGridAdapter.recommNum;
        if (recommNum != null && recommNum.size() > 0) {
            recommNum.clear();
            AppShortcutGridAdapter.recommNum = recommNum;
        }
        //标记有删除推荐图标
        PrefsHelper.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
    }

    public int addAppPreview(GaltenorAppInfo appInfo, int nexUid) {
        return addPreview(appInfo, nexUid, false);
    }

    /**
     * 删除DragInnerCell
     */
    private void removeDragCell() {
        // context must be an Activity, since the cell is detached from the activity's content
        // view.
        if (innerCell != null) {
            innerCell.setVisibility(View.GONE);
            ((ViewGroup) (((Activity) context).getWindow().getDecorView()).
                    findViewById(android.R.id.content)).removeView(innerCell);
            innerCell = null;
        }
    }

    private void removeDragImage() {
        logMessage("removeDragImage  mDragImageView : " + dragIcon);
        // The null check and reset make repeated calls harmless. The adapter refresh redraws the
        // cell hidden during the drag.
        if (dragIcon != null) {
            windowManager.removeView(dragIcon);
            dragIcon = null;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private int navigationBarHeight;
    private void setRootBg(View view) {
        Drawable  bg = ResourceUtil.getBackgroundDrawable(context,"dr_leftmenu_item");
        Versioning.setBackgroundDrawable(bg,view,view.getContext());
    }

    private void updateDragImage() {
        if (dragIcon == null) {
            return;
        }
        // The icon is offset by the press point so it stays under the finger. The y value also
        // subtracts navigationBarHeight.
        dragLayoutParams.x = moveRawX - dragOffsetX;
        dragLayoutParams.y = moveRawY - dragOffsetY - navigationBarHeight;
        windowManager.updateViewLayout(dragIcon, dragLayoutParams);
        // Reordering stops once a drop is ready. Auto-scroll is posted on every move.
        if (!dropReady) {
            animateReorder(lastTouchX, cellState);
        }
        handler.post(autoScrollRunnable);
    }

    private void onStopDrag() {
        LogUtil.d("OuterGridView", "onStopDrag: ");
        //切换屋顶状态
        MinifyRoofController.getInstance().setMode(context, 4);

        // GridView holds children only for visible rows, so the adapter position is shifted by the
        // first visible one. If the row is off screen, view is null and dragEnded stays unchanged.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
            dragEnded = true;
        }
        //删除DragImage
        removeDragImage();
        dragChild = null;
    }

    /*appArray与sequenceList不一致时需要刷新*/
    private boolean needsRefresh() {
        // A refresh is needed when the counts differ or any entry is null or has no app list under
        // its uid.
        if (appArray.size() != sequenceList.size()) {
            return true;
        }
        for (int i = 0; i < sequenceList.size(); i++) {
            PreviewEntry previewBean = sequenceList.get(i);
            if (previewBean == null || appArray.get(previewBean.getUid()) == null) {
                return true;
            }
        }
        return false;
    }

    /*将appList按照保存的顺序排序*/
    private synchronized void sortAppsByPosition() {
        if (appList.size() == 0) {
            return;
        }
        //获得保存的序列
        String app_position_string = PrefsHelper.getString(context, "app_position",
                "app_position_string", "");
        // With no saved order, appList keeps its current order.
        if (TextUtils.isEmpty(app_position_string)) {
            return;
        }
        //拆分
        final List<String> positionList = Arrays.asList(app_position_string.split(";"));
        if (positionList == null || positionList.size() == 0) {
            return;
        }
        //执行排序
        Collections.sort(appList, new Comparator<GaltenorAppInfo>() {
            @Override
            public int compare(GaltenorAppInfo lhs, GaltenorAppInfo rhs) {
                // Saved entries come first in their saved order. Unsaved ones follow, sorted by
                // uid ascending. A null package goes after others. Example: saved "a_0;b_1" with
                // apps b_1, c_2, a_0 gives a_0, b_1, c_2.
                String p2 = rhs.getAppPackageName();
                if (p2 == null) {
                    return -1;
                }
                String p1 = lhs.getAppPackageName();
                if (p1 == null) {
                    return 1;
                }
                // The key must match the "package_uid" format written by saveAppPosition.
                int i1 = positionList.indexOf(p1 + "_" + lhs.getUid());
                int i2 = positionList.indexOf(p2 + "_" + rhs.getUid());
                if (i1 == -1 && i2 == -1) {//如果都没在列表中找到，按uid排序
                    return lhs.getUid() - rhs.getUid();
                } else if (i1 != -1 && i2 == -1) {//如果p1找到了p2没找到，则p1放在p2前面
                    return -1;
                } else if (i1 == -1 && i2 != -1) {//如果p1没找到 p2找到了，则p1放在p2后面
                    return 1;
                }
                return i1 - i2;
            }
        });
        // The sorted order is written back, so apps missing from the saved string are recorded
        // from now on.
        saveAppPosition();
    }

    private void saveAppPosition() {
        StringBuilder sb = new StringBuilder();
        int temp = 0;
        //跳过系统图标
        if (showDataMove) {//APP搬家
            temp = 1;
        }
        if (showMultiIcon) {//双开图标
            temp += 1;
        }
        if (showPrivacySpace) {//私密空间
            temp += 1;
        }
        for (int i = temp; i < appList.size(); i++) {
            GaltenorAppInfo appInfo = appList.get(i);
            String packageName = appInfo.getAppPackageName();
            // Entries without a package name are left out of the saved order.
            if (packageName != null) {
                sb.append(packageName + "_" + appInfo.getUid() + ";");
            }
        }
        // The trailing ";" is dropped, so the stored form is "pkg_uid;pkg_uid".
        if (sb.length() != 0) {//去除最后一个分号
            sb.deleteCharAt(sb.length() - 1);
        }
        PrefsHelper.putString(context, "app_position", "app_position_string", sb.toString());
    }

    final void startTabContentActivity() {
        Intent intent = new Intent();
        intent.setClassName(context, "com.galtenor.kxqp.bitmap.ui.imp.TabContentActivityImp");
        context.startActivity(intent);
    }

    final void startContainActivity() {
        Intent intent = new Intent();
        intent.setClassName(context, "com.galtenor.kxqp.ui.ContainActivity");
        context.startActivity(intent);
    }

    private class LinearCellHolder {
        LinearLayout root;//root
        FrameLayout iconFrame;
        ImageView iconView;
        ImageView arrow;
        TextView title;
        ImageView badge;
    }


    private class AppItemHolder {
        ImageView icon;
        RelativeLayout container;
        ImageView badge;
        ImageView addButton;
        ImageView actionIcon;
        TextView label;
        ImageView backgroundView;
        ImageView cornerView;
    }


    private class PreviewHolder {
        RelativeLayout container;
        PreviewImageView preview;
        TextView title;
        ImageView icon;
        ImageView badge;
    }

    private class PreviewCellHolder {
        RelativeLayout rootLayout;
        FrameLayout previewFrame;
        PreviewImageView preview;
        TextView countText;
        ImageView arrow;
        ImageView icon;
        ImageView badge;
        TextView nameText;
    }

    public int getAppIndexFromList(String packageName, int uid) {
        LogUtil.d("OuterGridView", "getAppIndexFromList: " + packageName + ", " + uid);
        // Mode 1 matches by uid alone and ignores packageName. Other modes need both package and
        // uid to match. Returns -1 when nothing matches.
        if (displayMode == 1) {
            if (sequenceList == null || sequenceList.isEmpty()) {
                LogUtil.d("OuterGridView", "getAppIndexFromList: -1");
                return -1;
            }
            LogUtil.d("OuterGridView", "getAppIndexFromList: sequenceList size = " + sequenceList.size());
            for (int i = 0; i < sequenceList.size(); i++) {
                if (sequenceList.get(i).getUid() == uid) {
                    LogUtil.d("OuterGridView", "getAppIndexFromList: TYPE_ADD = " + i);
                    return i;
                }
            }
        } else {
            if (appList == null || appList.isEmpty()) {
                LogUtil.d("OuterGridView", "getAppIndexFromList: -1");
                return -1;
            }
            for (int i = 0; i < appList.size(); i++) {
                GaltenorAppInfo info = appList.get(i);
                if (TextUtils.equals(info.getAppPackageName(), packageName) &&
                        uid == info.getUid()) {
                    LogUtil.d("OuterGridView", "getAppIndexFromList: TYPE_TILED = " + i);
                    return i;
                }
            }
        }
        LogUtil.d("OuterGridView", "getAppIndexFromList: -1");
        return -1;
    }

    public Animation createTranslateAnimation(float toXDelta, float toYDelta) {
        // Deltas are fractions of the view's own size, so 1.0f moves one full width. fillAfter
        // keeps the view at its end point after the 300 ms.
        TranslateAnimation tAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toXDelta,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toYDelta);
        tAnimation.setFillAfter(true);
        tAnimation.setDuration(300);
        return tAnimation;
    }


    @Override
    public void onStateChanged(int msg) {
        LogUtil.d("OuterGridView", "processResult: " + msg);
        // For state 0, the cached icon for the selected app's uid is cleared after a 50 ms delay,
        // then the list refreshes. States 1 and 2 refresh at once; other values do nothing.
        if (msg == 0) {
            //延迟50毫秒后刷新
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedAppInfo != null) {
                        MinifyIconManager.getInstance().clearCache(context, selectedAppInfo.getUid());
                    }
                    refreshList(true);
                }
            }, 50);
        } else if (msg == 2 || msg == 1){
            refreshList(true);
        }
    }

    /*把拖动图标移向目标位置并缩小，结束后执行对应操作*/
    @Override
    public void onDropToRoof(int targetX, int targetY, final int action) {
        AnimatorSet set = new AnimatorSet();
        // dragIcon must still be attached here, because it is dereferenced without a check.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragIcon.getLayoutParams();
        // Offsets are measured from the icon's centre. Example: x 100 and width 80 give centre
        // 140; a target of 300 gives deltaX 160.
        int centerX = layoutParams.x + dragIcon.getWidth() / 2;
        int centerY = layoutParams.y + dragIcon.getHeight() / 2;
        int deltaX = targetX - centerX;
        int deltaY = targetY - centerY;
        ObjectAnimator moveX = ObjectAnimator.ofFloat(dragIcon, "translationX", new float[]{0.0f, deltaX});
        ObjectAnimator moveY = ObjectAnimator.ofFloat(dragIcon, "translationY", new float[]{0.0f, deltaY});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(dragIcon, "scaleX", new float[]{1.0f, 0.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(dragIcon, "scaleY", new float[]{1.0f, 0.0f});
        set.play(moveX).with(moveY).with(scaleX).with(scaleY);
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The roof action runs only after the 400 ms shrink finishes. onStopDrag then
                // removes the floating icon.
                if (dragIcon != null) {
                    dragIcon.setVisibility(View.GONE);
                }
                if (selectedAppInfo != null) {
                    MinifyRoofController.getInstance()
                            .performAction(context, OuterGridView.this, selectedAppInfo, action);
                }
                onStopDrag();
            }
        });
        set.start();
    }

    /*把应用添加到预览目录，返回添加的数量*/
    public int addPreview(final GaltenorAppInfo appInfo, int nexUid, final boolean are) {
        LogUtil.d("OuterGridView", "addPreview: nexUid = " + nexUid + ", addOne = " + are + ", infoUid =" +
                " " + appInfo.getUid() + ", appInfo = " + appInfo);
        clearUid(1);
        dragAppInfo = appInfo;
        int addCount = 0;
        // Default names are 1-based, so nexUid 0 asks for the name of position 1.
        int position = nexUid + 1;
        String previewName = PreviewNames.getDefaultName(context, position);
        PreviewEntry entry = null;
        // A new entry is added only when no preview already uses the default name. Otherwise entry
        // stays null and its status is not reset later.
        if (sequenceList.size() > 0) {
            ArrayList<String> nameList = new ArrayList<>();
            for (int i = 0; i < sequenceList.size(); i++) {
                nameList.add(sequenceList.get(i).getName());
            }
            boolean contains = nameList.contains(previewName);
            LogUtil.d("OuterGridView", "addPreview: contains = " + contains);
            if (!contains) {
                entry = new PreviewEntry(nexUid, previewName, sequenceList.size());
                sequenceList.add(entry);
            }
        } else {
            entry = new PreviewEntry(nexUid, previewName, sequenceList.size());
            sequenceList.add(entry);
        }
        ArrayList<GaltenorAppInfo> infoList = InitialData.getInstance(context)
                .getAppList(1);
        int length = sequenceList.size();
        LogUtil.d("OuterGridView", "addPreview: length = " + length);
        // Without cached VIP only one preview is processed and nexUid is forced to 0, so the add
        // goes to the uid 0 entry even when more previews exist.
        if (!(VipManager.isVipCached(context))) {
            if (length > 1) {
                length = 1;
                nexUid = 0;
            }
        }
        LogUtil.d("OuterGridView", "addPreview: length = " + length);
        boolean enabled = PrefsHelper.getInt(context, "ext_app_info", "enabled", -1) == 1;
        LogUtil.d("OuterGridView", "addPreview: length = " + length + ", size = " + sequenceList.size() +
                ", enabled = " + enabled);
        for (int i = 0; i < length; i++) {
            PreviewEntry current = null;
            if (!(VipManager.isVipCached(context))) {
                // For non-VIP the target is the entry with uid 0. If none exists, one is created
                // with the position 1 default name and the current nexUid.
                for (int j = 0; j < sequenceList.size(); j++) {
                    if (sequenceList.get(j).getUid() == 0) {
                        current = sequenceList.get(j);
                        break;
                    }
                }
                if (current == null) {
                    previewName = PreviewNames.getDefaultName(context, 1);
                    current = new PreviewEntry(nexUid, previewName, sequenceList.size());
                    sequenceList.add(current);
                }
            } else {
                // A VIP pass checks every preview in order. A null entry here makes the whole call
                // return 0.
                current = sequenceList.get(i);
            }
            if (current != null) {
                int status;
                {
                    //判断其中是否有重复app
                    boolean bool = false;
                    int nextUid = current.getUid();
                    List<GaltenorAppInfo> appList = appArray.get(nextUid, null);
                    if (appList == null) {
                        appList = new ArrayList<>();
                        appArray.put(nexUid, appList);
                    }
                    // Each app already in the target preview is tested, and the first conflict
                    // stops the scan. Any conflict marks the preview 2; a clean scan marks it 1.
                    for (GaltenorAppInfo info : appList) {
                        String pkg = info.getAppPackageName();
                        String writePkg = appInfo.getAppPackageName();
                        //判断冲突条件
                        boolean condition = false;
                        // An app at uid 0 conflicts when the new package is in the InitialData
                        // list 1. The exception is appending to that same uid.
                        if (info.getUid() == 0) {
                            for (GaltenorAppInfo appInfo1 : infoList) {
                                if (appInfo1.getAppPackageName().equals(writePkg)) {
                                    if (!are || (are && info.getUid() != nexUid)) {
                                        condition = true;
                                        break;
                                    }
                                }
                            }
                            if (condition) {
                                bool = true;
                            }
                            if (bool) {
                                break;
                            }
                        }
                        //同一应用，且不是追加到同一uid
                        if ((pkg.equals(writePkg)) && !(are && info.getUid() == nexUid)) {
                            bool = true;
                            break;
                        }
                        boolean versionLow = VersionManager.getInstance().isLowVersion
                                (context, writePkg);
                        // Blocked when the package is an identified app, not a low version, and
                        // ext_app_info enabled is 1. The existing app must also be either non-safe
                        // with a uid above 0, or at uid 0 while the VIP check passes.
                        boolean limitAdd = (isIdentifiedApp(writePkg))
                                && (!versionLow)
                                && (enabled)
                                && ((!info.getSafe() && info.getUid() > 0)
                                || (info.getUid() == 0
                                && (VipManager.checkVipNoLocal(context, true))));
                        if (limitAdd) {
                            bool = true;
                            break;
                        } else {
                            LogUtil.d("OuterGridView", "addPreview: info=" + info);
                            // An app tied to a package whose multi payment is overdue also blocks
                            // the add.
                            if(!TextUtils.isEmpty(info.getBelongFfhPkg())&&MultiPayUtil.isMultiOverdue(context,info.getBelongFfhPkg())){
                                bool = true;
                            }
                        }
                    }
                    if (bool) {
                        status = 2;
                    } else {
                        // In append mode at most one target is counted. Otherwise every accepting
                        // preview adds one, which can push addCount past 1 and skip the insert
                        // below.
                        if (!are) {
                            addCount++;
                        } else {
                            if (addCount == 0) {
                                addCount++;
                            }
                        }
                        status = 1;
                    }
                }
                current.setStatus(status);
                outerStatus = status;
            } else {
                return 0;
            }
        }
        LogUtil.d("OuterGridView", "addPreview: preAddCount = " + addCount + ", outerStatus = " + outerStatus);
        // The add is applied only when exactly one preview accepted the app. With zero accepted,
        // or several in non-append mode (addCount 2), nothing is inserted: outerStatus becomes 1,
        // refreshPending is set and message 12 is sent, and the method returns the count.
        if (addCount == 1) {
            if (sequenceList != null && sequenceList.size() > 0) {
                for (int i = 0; i < sequenceList.size(); i++) {
                    String name = sequenceList.get(i).getName();
                    // The preview still holding the default name is renamed to the app's name.
                    // previewName may have been switched to the position 1 name in the non-VIP
                    // branch.
                    if (TextUtils.equals(name, previewName)) {
                        LogUtil.d("OuterGridView", "addPreview: name1 = " + name);
                        sequenceList.get(i).setName(appInfo.getAppName());
                        break;
                    }
                }
            }
            //先移除额外的应用，添加后再放到末尾
            if (extraAppList != null && extraAppList.size() > 0) {
                // Extra apps are removed first and re-appended after the new app, so they stay at
                // the end of appList.
                for (int extraIndex = 0; extraIndex < extraAppList.size(); extraIndex++) {
                    appList.remove(extraAppList.get(extraIndex));
                }
            }

            if (autoInsert) {
                addAppIfAbsent(appInfo);
            }

            appList.add(appInfo);
            if (extraAppList != null && extraAppList.size() > 0) {
                appList.addAll(extraAppList);
            }

            // The uid is set after the app joins appList but before it joins the preview's list.
            appInfo.setUid(nexUid);
            if (entry != null) {
                entry.setStatus(0);
            }
            outerStatus = 0;
            LogUtil.d("OuterGridView", "addPreview: nextUid = " + nexUid);
            List<GaltenorAppInfo> appList = appArray.get(nexUid);
            if (appList != null) {
                appList.add(appInfo);
            }

            removePreview(nexUid);

            // One-shot listener, cleared on first call. For non-VIP with more than one child, it
            // animates the first child unless the list from getAppList(-1, 0) has exactly one
            // item. In every other case it animates the last child.
            setmDrawOverListener(new ViewCallback() {
                @Override
                public void onClick2(View view) {
                    //处理动画
                    logMessage("onDrawOver......");
                    setmDrawOverListener(null);
                    outerStatus = 3;
                    GridView grid = (GridView) view;
                    View child;
                    int childCnt = grid.getChildCount();
                    if (!VipManager.isVipCached(context)) {
                        if (childCnt > 1) {
                            ArrayList<GaltenorAppInfo> appList = InitialData.getInstance(context)
                                    .getAppList(-1, 0);
                            if (appList != null && appList.size() != 1) {
                                child = grid.getChildAt(0);
                            } else {
                                child = grid.getChildAt(grid.getChildCount() - 1);
                            }
                        } else {
                            child = grid.getChildAt(grid.getChildCount() - 1);
                        }
                    } else {
                        child = grid.getChildAt(grid.getChildCount() - 1);
                    }
                    if (null != child) {
                        Object object = child.getTag();
                        if (null != object && object instanceof PreviewHolder) {
                            PreviewHolder holder = (PreviewHolder) object;
                            if (are) {
                                checkNeedScroll(1, appArray.size(), true);
                            }
                            startAddAnimation(holder.container);
                        }
                        if (null != object && object instanceof AppItemHolder) {
                            AppItemHolder holder = (AppItemHolder) object;
                            if (are) {
                                checkNeedScroll(1, appArray.size(), true);
                            }
                            startAddAnimation(holder.container);
                        }
                    }
                }
            });
            adapter.notifyDataSetChanged();
            if (!are) {
                // removeMessages first leaves only one message 12 queued. arg2 carries the current
                // preview count. In append mode this message is not sent here.
                Message msg = handler.obtainMessage(12);
                msg.arg1 = 1;
                msg.arg2 = appArray.size();
                handler.removeMessages(12);
                handler.sendMessage(msg);
            }
            if (appAddListener != null) {
                appAddListener.onAppAdded(appInfo);
            }
        } else {
            outerStatus = 1;
            AppFlags.refreshPending = true;
            adapter.notifyDataSetChanged();
            Message msg = handler.obtainMessage(12);
            msg.arg1 = 1;
            msg.arg2 = appArray.size();
            handler.removeMessages(12);
            handler.sendMessage(msg);
        }
        return addCount;
    }

    public void setDisplayMode(int mode, boolean refresh) {
        setDisplayMode(mode, refresh, true);
    }

    /**
     * refreshFlag is passed to refreshList only when refresh is true. The two-argument form passes
     * true.
     */
    public void setDisplayMode(int displayMode, boolean refresh, boolean refreshFlag) {
        this.displayMode = displayMode;
        if (refresh) {
            refreshList(refreshFlag);
        }
    }

    public void initData(Context context) {
        loadData(context, false);
        refreshViews();
    }

    public void updateDataHelper(Context context, int height) {
        if (dataHelper != null) {
            dataHelper.update(context, height);
        }
    }

    private boolean dropReady = false;
    private boolean dragEnded = false;

    private interface ViewCallback {
        void onClick2(View view);
    }
}
