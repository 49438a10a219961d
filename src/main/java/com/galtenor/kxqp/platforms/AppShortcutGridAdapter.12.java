package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.appmanager.util.ResourceUtil;
import java.util.List;

/**
 * 应用入口view的adapter
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter {
    protected Context mContext;

    /**
     * Start of the 800 ms caching window in getView. 0 turns the window off.
     */
    private long mCreatedTime;
    /**
     * Kept in step with mCacheTypeList. Both are indexed by adapter position.
     */
    private List<View> mCacheViewList;
    private List<Integer> mCacheTypeList;

    /**
     * Last parent width seen by getView. It starts at 0 until a measured or laid-out width is
     * available.
     */
    private int screenWidth = 0;

    private String packageName;

    public boolean needAddPriv; // 是否需要添加私密入口

    public boolean needMultiIcon; // 是否需要添加多开引擎入口

    public boolean needDataMove; // 是否需要添加数据搬家入口

    public boolean needWechatClean; // 是否需要添加微信清理入口

    /**
     * Static, so every instance of this adapter sees the same list.
     */
    public static List<GameInfo> recommNum;

    public boolean isPrivate;

    private List mAppList;

    public interface ActionCallback {
        public void onAction();
    }

    /**
     * Holder for view type 13.
     */
    class ListItemHolder {
        LinearLayout container;
        TextView title;
        PreviewImageView preview;

        private ListItemHolder() {}
    }

    /**
     * 添加入口的列表项。
     */
    private class AddHolder {
        /**
         * Holder for view type 4.
         */
        RelativeLayout root;
        ImageView icon;
        TextView title;
    }

    /**
     * 带进度条的私密条目
     */
    class ProgressHolder {
        /**
         * Holder for view type 6.
         */
        int position; // 条目类型
        RelativeLayout root;
        TextView label;
        ImageView icon;
        ImageView badge;
        ImageView cornerIcon;
        ImageView cornerView;
        CircleProgressView progressView;

        ImageView advHintImage;
        ImageView advDownloadImage;
        GifView gifView;

        private ProgressHolder() {}
    }

    /**
     * 不带进度条的条目，用于应用等
     */
    private class GridItemHolder {
        /**
         * Holder for view type 12.
         */
        RelativeLayout root;
        FrameLayout frame;
        ImageView actionIcon;// 添加按钮角标
        TextView label;
        ImageView icon;// 普通应用图标

        ImageView badge;
        ImageView moreIcon;
        ImageView statusIcon;
        ImageView cornerIcon;
    }

    /**
     * 活动／赛事条目
     */
    private class DownloadingHolder {
        /**
         * Holder for view type 8.
         */
        RelativeLayout root;
        TextView nameText;
        ImageView icon;
        ImageView badge;
        CircleProgressView progressView;
        ImageView badgeView;
        GifView gifView;
        ImageView cornerIcon;
    }

    /**
     * 多开引擎入口
     */
    private class ActivityViewHolder {
        /**
         * Holder for view type 10.
         */
        int position; // 条目类型
        RelativeLayout root;
        TextView nameText;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
    }

    /**
     * 推荐条目
     */
    private class FooterHolder {
        /**
         * Holder for view type 1.
         */
        RelativeLayout root;
        TextView label;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
        ImageView arrow;
        ImageView arrow2;
        ImageView cornerView;
    }

    /**
     * 图标
     */
    private class AdIconHolder {
        /**
         * Holder for view type 0. selected mirrors isPreToList() of the bound item.
         */
        RelativeLayout root;
        LinearLayout container;
        TextView label;
        ImageView icon;
        ImageView badge;
        ImageView badgeView;
        ImageView arrowIcon;
        ImageView arrowIcon2;
        ImageView arrowView;
        ImageView overlayIcon;
        ImageView stateIcon;
        ImageView cornerIcon;
        boolean selected;
    }

    /**
     * 数据搬家icon_category_type_data_move
     */
    private class DataMoveHolder {
        /**
         * Holder shared by view types 9 and 11.
         */
        RelativeLayout root;
        TextView label;
        ImageView icon;
        ImageView badge;
        ImageView deleteView;
        ImageView cornerIcon;
    }

    /**
     * State for the position 0 shortcut in getView.
     */
    int lastPosition = 0;
    View lastParamView;
    long lastParamTime;

    /**
     * 按条目类型创建或复用条目view，创建后短时间内的重复调用使用缓存的view。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent != null) {
            // The && binds tighter than the ||. The block runs when the width changed and is
            // positive, or whenever a measured width exists.
            if (screenWidth != parent.getWidth() && parent.getWidth() > 0 || parent.getMeasuredWidth() != 0) {
                int with = 0;
                with = parent.getMeasuredWidth();
                // Laid-out width wins over measured width. For example, getWidth() 0 with measured
                // 720 stores 720, and getWidth() 1080 stores 1080.
                if (parent.getWidth() != 0) {
                    with = parent.getWidth();
                } else if (with == 0) {
                    with = screenWidth;
                }

                screenWidth = with;
            }
        }

        // Only position 0 gets this early return. A repeated call with the same convertView object
        // is returned without rebinding.
        if (lastPosition == 0 && position == lastPosition && lastParamView != null) {
            if (lastParamView == convertView) {
                return lastParamView;
            }
        }
        lastPosition = position;
        lastParamView = convertView;
        lastParamTime = System.currentTimeMillis();

        int viewType = getItemViewType(position);
        final View view;
        int lastType = -1;
        long firstTime = System.currentTimeMillis();
        boolean init = true;
        // Caching only happens inside an 800 ms window after mCreatedTime. If mCreatedTime is
        // 100000, a call at 100500 takes the cached path and a call at 100900 starts over. While
        // mCreatedTime is 0, every call counts as init.
        if (mCreatedTime != 0 && Math.abs(firstTime - mCreatedTime) < 800) {
            init = false;
        }

        packageName = mContext.getPackageName();
        if (!init) {
            // Both caches are indexed by adapter position. A position past the end gives a null
            // view and type -1.
            view = position < mCacheViewList.size() ? mCacheViewList.get(position) : null;
            lastType = position < mCacheTypeList.size() ? mCacheTypeList.get(position) : -1;
            // Returns early only when the cached type matches and the cached view is the very
            // object passed in as convertView. Otherwise the row is rebound.
            if (lastType != -1 && lastType == viewType){
                if (view != null && view == convertView){
                    return convertView;
                }
            }
        } else {
            // Every call outside the window empties both caches, so they only build up during the
            // window.
            mCacheViewList.clear();
            mCacheTypeList.clear();
            lastType = -1;
            view = null;
        }

        switch (viewType) {
            case 0://应用入口
                // A reused view must refresh selected from its current item, because the holder
                // may have been bound to another position. The item at this position must be an
                // GaltenorAppInfo.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof AdIconHolder) {
                    AdIconHolder viewHolder = (AdIconHolder) convertView.getTag();
                    GaltenorAppInfo appInfo = (GaltenorAppInfo) getItem(position);
                    viewHolder.selected = appInfo.isPreToList();
                }
                // The instanceof test on the tag tells view types apart. A convertView tagged for
                // another type is thrown away and a fresh layout is inflated.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AdIconHolder)) {
                    convertView = ResourceUtil.getLayout(mContext, "icon_category_type_use");
                    AdIconHolder adHolder = new AdIconHolder();
                    adHolder.container = (LinearLayout) convertView.findViewById(AppResources.IdRes.icon_category_type_use);
                    adHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    adHolder.root.setLayoutParams(getParams());
                    setRootBg(adHolder.root);
                    adHolder.overlayIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    // A zero id means no icon_front drawable was resolved, and the layout's own
                    // image is kept.
                    int front_id = getFrontId("icon_front");
                    if (front_id != 0) {
                        adHolder.overlayIcon.setImageDrawable(mContext.getResources().getDrawable(front_id));
                    }
                    // Private mode hides the overlay. Under a non-default theme it also hides the
                    // bg_app view when the layout has one.
                    if (isPrivate) {
                        adHolder.overlayIcon.setVisibility(ViewGroup.GONE);
                        if (ResourceUtil.getThemeSuffix() != "") {
                            View bgView = convertView.findViewById(AppResources.IdRes.bg_app);
                            if (bgView != null) {
                                bgView.setVisibility(View.GONE);
                            }
                        }
                    }
                    adHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    adHolder.cornerIcon.setVisibility(View.GONE);
                    adHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    adHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    // If item_count is 0, stateIcon stays null.
                    int updateViewId = AppResources.IdRes.item_count;
                    if (updateViewId != 0) {
                        adHolder.stateIcon = (ImageView) convertView.findViewById(updateViewId);
                    }

                    adHolder.arrowIcon2 = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    adHolder.arrowView = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript2);
                    adHolder.arrowView.setVisibility(View.GONE);
                    GaltenorAppInfo appInfo = (GaltenorAppInfo) getItem(position);
                    adHolder.selected = appInfo.isPreToList();
                    adHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.edit_item);
                    adHolder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.delete_item);
                    adHolder.arrowIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_top_cover);
                    convertView.setTag(adHolder);
                }
                // Binding runs for new and reused views alike.
                getUseView((AdIconHolder) convertView.getTag(), position, convertView);
                break;
            case 1: {
                // Recommendation rows follow the app list and the enabled extra entries, and the
                // loop maps a position to an index in recommNum. For example, checkList(mAppList)
                // = 5 with needAddPriv and needDataMove set gives startPosition 7. With three
                // recommendations, positions 7, 8 and 9 map to indexes 0, 1 and 2. Any other
                // position leaves -1, and that -1 is still passed to getRecomView.
                int recommIndex = -1;
                if (checkList(recommNum) > 0) {
                    int addStep = 0;
                    if (needAddPriv)
                        addStep++;
                    if (needMultiIcon)
                        addStep++;
                    if (needDataMove)
                        addStep++;
                    if (needWechatClean)
                        addStep++;
                    int startPosition = checkList(mAppList) + addStep;

                    int itemPosition = -1;
                    for (int i = 0; i < recommNum.size(); i++) {
                        if (itemPosition < 0) {
                            itemPosition = startPosition;
                        } else {
                            itemPosition++;
                        }
                        if (itemPosition == position) {
                            recommIndex = i;
                            break;
                        }
                    }
                }
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof FooterHolder)) {
                    convertView = getRootView("icon_category_type_recomm");
                    FooterHolder recomHolder = new FooterHolder();
                    recomHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    recomHolder.root.setLayoutParams(getParams());
                    if (ResourceUtil.getThemeSuffix() != "") {
                        View bgView = convertView.findViewById(AppResources.IdRes.bg_app);
                        if (bgView != null) {
                            bgView.setVisibility(View.GONE);
                        }
                    }
                    recomHolder.arrow2 = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    int front_id = getFrontId("icon_front");
                    if (front_id != 0) {
                        recomHolder.arrow2.setImageDrawable(mContext.getResources().getDrawable(front_id));
                    }
                    recomHolder.arrow2.setVisibility(View.GONE);
                    recomHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    recomHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    recomHolder.arrow = (ImageView) convertView.findViewById(AppResources.IdRes.free_guard_flash);
                    recomHolder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    recomHolder.badgeView.setVisibility(View.GONE);

                    recomHolder.cornerView = (ImageView) convertView.findViewById(AppResources.IdRes.guard_free);
                    recomHolder.cornerView.setVisibility(View.GONE);
                    recomHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.delete_item);
                    convertView.setTag(recomHolder);
                }
                getRecomView((FooterHolder) convertView.getTag(), recommIndex, convertView);
            }
            break;
            case 4:
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AddHolder)) {
                    convertView = getRootView("icon_category_type_add");
                    AddHolder addHolder = new AddHolder();
                    addHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    addHolder.root.setLayoutParams(getParams());
                    setRootBg(addHolder.root);
                    addHolder.title = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    addHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    convertView.setTag(addHolder);
                }
                getAddView((AddHolder) convertView.getTag(), convertView);
                break;
            case 6://private受保护应用
                ProgressHolder progressHolder = null;
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ProgressHolder) {
                    progressHolder = (ProgressHolder) convertView.getTag();
                }
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ProgressHolder)) {
                    convertView = getRootView("icon_category_type_secret");
                    progressHolder = new ProgressHolder();
                    // position holds the view type (6), not the adapter position.
                    progressHolder.position = 6;
                    progressHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    progressHolder.root.setLayoutParams(getParams());
                    setRootBg(progressHolder.root);
                    progressHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    progressHolder.badge.setVisibility(View.GONE);
                    progressHolder.cornerView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    progressHolder.cornerView.setVisibility(View.GONE);
                    progressHolder.progressView = (CircleProgressView) convertView.findViewById(AppResources.IdRes.circle_progress_view);
                    progressHolder.progressView.setVisibility(View.GONE);
                    progressHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    progressHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    progressHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.secret_item);
                    // Each optional id is looked up only when it is positive. Otherwise the
                    // matching field stays null.
                    int advHintId = AppResources.IdRes.adv_hint_img;
                    if (advHintId > 0) {
                        progressHolder.advHintImage = (ImageView) convertView.findViewById(advHintId);
                    }
                    int advDownloadId = AppResources.IdRes.adv_download_img;
                    if (advDownloadId > 0) {
                        progressHolder.advDownloadImage = (ImageView) convertView.findViewById(advDownloadId);
                    }
                    int gifViewId = AppResources.IdRes.item_gif_view;
                    if (gifViewId > 0) {
                        progressHolder.gifView = (GifView) convertView.findViewById(gifViewId);
                    }
                    convertView.setTag(progressHolder);
                } else {
                    // The params are compared by reference, so any other LayoutParams object on
                    // the root gets replaced.
                    if (progressHolder.root.getLayoutParams() != getParams()) {
                        progressHolder.root.setLayoutParams(getParams());
                    }
                }
                getSecretView((ProgressHolder) convertView.getTag(), position, convertView);
                break;
            case 8://活动／赛事，综合条目View的Holder
                // A reused type 8 row looks up badgeView and gifView again on every bind.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof DownloadingHolder) {
                    DownloadingHolder dlHolder = ((DownloadingHolder) convertView.getTag());
                    dlHolder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    dlHolder.gifView = (GifView) convertView.findViewById(AppResources.IdRes.item_gif_view);
                } else {
                    convertView = getRootView("icon_category_type_activity");
                    DownloadingHolder holder = new DownloadingHolder();
                    holder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    holder.root.setLayoutParams(getParams());
                    setRootBg(holder.root);
                    holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    holder.icon.setVisibility(View.GONE);
                    holder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    holder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    holder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    holder.gifView = (GifView) convertView.findViewById(AppResources.IdRes.item_gif_view);
                    // If circle_progress_view is 0, progressView stays null.
                    int pb = AppResources.IdRes.circle_progress_view;
                    if (pb != 0) {
                        holder.progressView = (CircleProgressView) convertView.findViewById(pb);
                    }
                    holder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    holder.cornerIcon.setVisibility(View.GONE);
                    convertView.setTag(holder);
                }
                // This index counts from the first type 8 row. If type 8 rows start at 10,
                // position 12 becomes index 2.
                int activityIndex = position - getItemViewStartIndexByType(8);
                getActivityIconView((DownloadingHolder) convertView.getTag(), activityIndex, convertView);
                break;
            case 9://数据搬家
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DataMoveHolder)) {
                    convertView = getRootView("icon_category_type_data_move");
                    DataMoveHolder dataMoveHolder = new DataMoveHolder();
                    dataMoveHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    dataMoveHolder.root.setLayoutParams(getParams());
                    setRootBg(dataMoveHolder.root);
                    dataMoveHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    dataMoveHolder.icon.setVisibility(View.GONE);
                    dataMoveHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    dataMoveHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    dataMoveHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    dataMoveHolder.deleteView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    dataMoveHolder.deleteView.setVisibility(View.GONE);
                    convertView.setTag(dataMoveHolder);
                }
                // The index is relative to the first type 9 row, computed the same way as for type
                // 8.
                int index = position - getItemViewStartIndexByType(9);
                getDataMoveIconView((DataMoveHolder) convertView.getTag(), index, convertView);
                break;
            case 12://+添加按钮
                // Type 12 inflates the same layout as type 0 but tags it with GridItemHolder. The
                // instanceof checks therefore never let the two types share a view.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof GridItemHolder)) {
                    convertView = ResourceUtil.getLayout(mContext, "icon_category_type_use");
                    GridItemHolder gridHolder = new GridItemHolder();
                    gridHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    gridHolder.root.setLayoutParams(getParams());
                    setRootBg(gridHolder.root);
                    gridHolder.frame = (FrameLayout) convertView.findViewById(AppResources.IdRes.item_icon_framelayout);
                    gridHolder.actionIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    gridHolder.actionIcon.setImageDrawable(ResourceUtil.getDrawable(mContext, "icon_front_add"));
                    gridHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    gridHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    // If item_count is 0, badge stays null.
                    int count = AppResources.IdRes.item_count;
                    if (count != 0) {
                        gridHolder.badge = (ImageView) convertView.findViewById(count);
                    }
                    gridHolder.moreIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    gridHolder.statusIcon = (ImageView) convertView.findViewById(AppResources.IdRes.edit_item);
                    gridHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.delete_item);
                    convertView.setTag(gridHolder);
                }
                getOneMoreIconView((GridItemHolder) convertView.getTag(), position);
                break;
            case 10:
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ActivityViewHolder)) {
                    // The layout is inflated without a parent. Root sizing comes only from
                    // getParams().
                    convertView = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.icon_category_type_multi, null);
                    ActivityViewHolder multiHolder = new ActivityViewHolder();
                    // position holds the view type (10), not the adapter position.
                    multiHolder.position = 10;
                    multiHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    multiHolder.root.setLayoutParams(getParams());
                    setRootBg(multiHolder.root);
                    multiHolder.badgeView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    multiHolder.badgeView.setVisibility(View.GONE);
                    multiHolder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    multiHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    multiHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    convertView.setTag(multiHolder);
                }
                if (convertView != null) {
                    ActivityViewHolder meHolder = (ActivityViewHolder) convertView.getTag();
                    // Icon, badge, text and click listener are reset on every bind. A reused view
                    // gets a new listener each time.
                    meHolder.icon.setImageResource(AppResources.DrawableRes2.multi_icon);
                    int levelIconId = 0;
                    // Only the _blue and _purple themes change the badge. Every other theme keeps
                    // the layout's image.
                    if (TextUtils.equals(ResourceUtil.getThemeSuffix(), "_blue")) {
                        levelIconId = AppResources.DrawableRes2.guard_safe_blue;
                    }else if (TextUtils.equals(ResourceUtil.getThemeSuffix(), "_purple")) {
                        levelIconId = AppResources.DrawableRes2.guard_safe_purple;
                    }
                    if (levelIconId != 0){
                        meHolder.badge.setImageResource(levelIconId);
                    }

                    int colorId = ResourceUtil.getColor(mContext, "text_color_app");
                    meHolder.nameText.setTextColor(colorId);
                    meHolder.nameText.setText(AppResources.StringRes.multi_engin_name);
                    meHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            GaltenorAppInfo wechatInfo = new GaltenorAppInfo(mContext);
                            wechatInfo.setUid(MinifyModeUtil.getUid(mContext, "com.tencent.mm"));
                            wechatInfo.setAppPackageName("com.tencent.mm");
                            // The count is stored as a string. The default "0" leaves
                            // multi_engin_num at -1, and so does an unparsable value after its
                            // stack trace is printed.
                            String multiName = PrefsHelper.getString(mContext, "ext_app_info", "size", "0");
                            int multi_engin_num = -1;
                            if (!TextUtils.equals(multiName, "0")) {
                                try {
                                    multi_engin_num = Integer.parseInt(multiName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dialog is always opened with engine type 1, index -1 and a null
                            // fifth argument.
                            final int update_engine_type = 1;
                            final int finalWechatIndex = -1;
                            showDialogUpdateMulti(multi_engin_num, finalWechatIndex, update_engine_type, wechatInfo, null, -1);
                        }
                    });
                }
                break;
            case 11: //微信清理
                // Types 9 and 11 both use DataMoveHolder and the same layout. A convertView left
                // over from a data-move row passes this check and is rebound as a type 11 row.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DataMoveHolder)) {
                    convertView = getRootView("icon_category_type_data_move");
                    DataMoveHolder dataMoveHolder = new DataMoveHolder();
                    dataMoveHolder.root = (RelativeLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    dataMoveHolder.root.setLayoutParams(getParams());
                    setRootBg(dataMoveHolder.root);
                    dataMoveHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.item_front);
                    dataMoveHolder.icon.setVisibility(View.GONE);
                    dataMoveHolder.badge = (ImageView) convertView.findViewById(AppResources.IdRes.iv_superscript);
                    dataMoveHolder.label = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    dataMoveHolder.cornerIcon = (ImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    dataMoveHolder.deleteView = (ImageView) convertView.findViewById(AppResources.IdRes.hint_point);
                    dataMoveHolder.deleteView.setVisibility(View.GONE);
                    convertView.setTag(dataMoveHolder);
                }
                getWeChatCleanIconView((DataMoveHolder) convertView.getTag());
                break;
            case 13: //缩略图文件夹
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ListItemHolder)) {
                    convertView = getRootView("icon_category_type_shrink_folder");
                    ListItemHolder folderItemHolder = new ListItemHolder();
                    folderItemHolder.container = (LinearLayout) convertView.findViewById(AppResources.IdRes.root_relative);
                    folderItemHolder.container.setLayoutParams(getParams());
                    setRootBg(folderItemHolder.container);
                    folderItemHolder.title = (TextView) convertView.findViewById(AppResources.IdRes.item_app_name);
                    folderItemHolder.preview = (PreviewImageView) convertView.findViewById(AppResources.IdRes.item_app_icon);
                    convertView.setTag(folderItemHolder);
                }
                getShrinkIconView((ListItemHolder) convertView.getTag());
                break;
        }

        // This runs after binding, for type 0 rows only. The root background and params are
        // reapplied every time. When the row is selected or itemBgMode is 0, the press color is
        // set, and under a non-default theme the themed drawable then replaces it.
        if (convertView != null && convertView.getTag() instanceof AdIconHolder) {
            AdIconHolder holder = (AdIconHolder) convertView.getTag();
            setRootBg(holder.root);
            if (holder.root.getLayoutParams() != getParams()) {
                holder.root.setLayoutParams(getParams());
            }
            // Selected rows also hide the front overlay.
            if (holder.selected) {
                ((AdIconHolder) convertView.getTag()).overlayIcon.setVisibility(View.GONE);
                int press_color = AppResources.ColorRes.app_main_press_multiple;
                holder.root.setBackgroundColor(mContext.getResources().getColor(press_color));
                if (ResourceUtil.getThemeSuffix() != "") {
                    String defaultTheme = "bg_app_main_press_multiple";
                    int defaultView = ResourceUtil.getDrawableId(mContext, defaultTheme);
                    if (defaultView != 0) {
                        Versioning.setBackgroundDrawable(defaultView, holder.root, mContext);
                    }
                }
            } else if (AppFlags.itemBgMode == 0) {
                int press_color = AppResources.ColorRes.app_main_press_multiple;
                holder.root.setBackgroundColor(mContext.getResources().getColor(press_color));
                if (ResourceUtil.getThemeSuffix() != "") {
                    String defaultTheme = "bg_app_main_press_multiple";
                    int defaultView = ResourceUtil.getDrawableId(mContext, defaultTheme);
                    if (defaultView != 0) {
                        Versioning.setBackgroundDrawable(defaultView, holder.root, mContext);
                    }
                }
            }
        }

        // An existing entry is replaced in place. Otherwise the new view and type are appended to
        // the end of each list.
        if (!init) {
            if (view != null) mCacheViewList.set(position, convertView);
            else
                mCacheViewList.add(convertView);
            if (lastType != -1) mCacheTypeList.set(position, viewType);
            else mCacheTypeList.add(viewType);
        }

        return convertView;
    }
}
