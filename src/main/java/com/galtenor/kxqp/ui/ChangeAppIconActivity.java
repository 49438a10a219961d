/*
 * Lets the user pick one of several launcher icons for the app and preview it among a row of
 * sample desktop icons. onCreate wires the views through initViews, then initData builds two
 * grids: a selectable list from AppIconUtil.getAppIconList, and a preview list of six fixed icons
 * plus one trailing entry that mirrors the current choice. Tapping a choice rewrites that trailing
 * preview entry and enables the confirm button only when the chosen icon's component is not
 * already explicitly enabled. Confirming shows a dialog whose right button passes the whole choice
 * list to AppIconUtil.applyAppIcon and then rebuilds both grids through initData.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.appmanager.util.AppIconUtil;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.widget.adapter.BaseRecyclerAdapter;
import com.galtenor.kxqp.widget.adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChangeAppIconActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView appIconRecycler;
    private TextView sureButton;
    /**
     * Holds the activity itself, set in onCreate before initViews runs, since the layout managers,
     * the Glide request and both adapters are built from it.
     */
    private Context context;
    private BaseRecyclerAdapter<AppIconUtil.AppIconItem> appIconAdapter;
    private RecyclerView previewRecycler;
    /**
     * Read from inside the choice grid's click handler, so it must be assigned before any choice
     * is tapped; initData creates it in the same pass as the choice adapter.
     */
    private BaseRecyclerAdapter<AppIconUtil.AppIconItem> previewAdapter;

    private void initViews() {
        findViewById(AppResources.IdRes.back).setOnClickListener(this);
        appIconRecycler = findViewById(AppResources.IdRes.app_icon_recycler);
        // Both grids use four columns, so the seven preview entries fill one row and three cells
        // of a second.
        appIconRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        previewRecycler = findViewById(AppResources.IdRes.preview_app_icon_recycler);
        previewRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        sureButton = findViewById(AppResources.IdRes.sure_commit);
        sureButton.setOnClickListener(this);

        // Only onResourceReady is overridden, so the preview area's background is replaced only
        // when the bitmap loads; the bitmap is wrapped in a BitmapDrawable built with this
        // activity's resources before being set.
        Glide.with(context)
                .asBitmap()
                .load("https://static.example/app_img/71/1608605073126530.png")
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        View formGlideView = findViewById(AppResources.IdRes.preview_layout);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), resource);
                        ViewStyleUtil.setBackground(formGlideView, bitmapDrawable, "preview_layout");
                    }
                });
    }

    private void initData() {
        Log.d("ChangeAppIconActivity", "initData: ");
        // The order of this list is the order of the choice grid, and its first entry is the
        // fallback choice below.
        List<AppIconUtil.AppIconItem> appIconList = AppIconUtil.getAppIconList(context);
        List<AppIconUtil.AppIconItem> previewList = new ArrayList<>();
        previewList.add(new AppIconUtil.AppIconItem(AppResources.DrawableRes2.icon_market, getString(AppResources.StringRes.app_market)));
        previewList.add(new AppIconUtil.AppIconItem(AppResources.DrawableRes2.icon_file_manager, getString(AppResources.StringRes.file_manager)));
        previewList.add(new AppIconUtil.AppIconItem(AppResources.DrawableRes2.icon_gallery, getString(AppResources.StringRes.gallery)));
        previewList.add(new AppIconUtil.AppIconItem(AppResources.DrawableRes2.icon_new_user, getString(AppResources.StringRes.new_user_guide)));
        previewList.add(new AppIconUtil.AppIconItem(AppResources.DrawableRes2.icon_wechat, getString(AppResources.StringRes.wx)));
        previewList.add(new AppIconUtil.AppIconItem(AppResources.DrawableRes2.icon_qq, getString(AppResources.StringRes.qq)));

        // Stays true only if no entry comes back checked; the loop stops at the first checked
        // entry, copies it as the trailing preview entry and greys out and disables the confirm
        // button for it.
        boolean noIconEnable = true;
        for (AppIconUtil.AppIconItem appIconItem : appIconList) {
            if (appIconItem.checked) {
                noIconEnable = false;
                sureButton.setEnabled(false);
                sureButton.setTextColor(getResources().getColor(AppResources.ColorRes.color_555555));
                // A new item is built rather than reusing the choice entry, so the later in-place
                // edits to the preview entry never alter the choice list.
                previewList.add(new AppIconUtil.AppIconItem(appIconItem.iconRes, appIconItem.label));
                break;
            }
        }
        // With nothing checked, the first entry becomes the default choice and the confirm button
        // is enabled in white; this needs a non-empty list, since get(0) throws on an empty one.
        if (noIconEnable) {
            appIconList.get(0).checked = true;
            previewList.add(new AppIconUtil.AppIconItem(appIconList.get(0).iconRes, appIconList.get(0).label));
            sureButton.setEnabled(true);
            sureButton.setTextColor(getResources().getColor(AppResources.ColorRes.color_ffffff));
        }

        //选择App图标的列表
        appIconAdapter = new BaseRecyclerAdapter<AppIconUtil.AppIconItem>(
                context,
                AppResources.LayoutRes.item_change_app_icon,
                appIconList) {
            @Override
            public void convert(RecyclerViewHolder holder, AppIconUtil.AppIconItem item) {
                holder.getView(AppResources.IdRes.item_app_icon).setBackgroundResource(item.iconRes);
                ((TextView) holder.getView(AppResources.IdRes.item_app_name)).setText(item.label);
                // The check mark shows only on the checked entry, which the click handler keeps to
                // a single one.
                holder.getView(AppResources.IdRes.item_checked).setVisibility(item.checked ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("ChangeAppIconActivity", "onBindViewHolder onClick: " + item);
                        // Clearing every entry before marking the tapped one leaves a single
                        // checked entry, which is what applyAppIcon later receives.
                        List<AppIconUtil.AppIconItem> data = getData();
                        for (AppIconUtil.AppIconItem item : data) {
                            item.checked = false;
                        }
                        // The preview's last element is the entry appended in initData for the
                        // current choice; overwriting its icon and label in place and refreshing
                        // shows the new choice next to the six fixed sample icons.
                        List<AppIconUtil.AppIconItem> mList = previewAdapter.getData();
                        mList.get(mList.size() - 1).setIconRes(item.iconRes);
                        mList.get(mList.size() - 1).setLabel(item.label);
                        previewAdapter.notifyDataChanged();
                        if (!item.checked) {
                            item.checked = true;
                            notifyDataChanged();
                        }
                        // Reads the explicit enabled state of this package's component named by
                        // componentClass; only COMPONENT_ENABLED_STATE_ENABLED disables the
                        // confirm button, so a component in its default or disabled state leaves
                        // it enabled.
                        int status = getPackageManager().getComponentEnabledSetting(
                                new ComponentName(getPackageName(), item.componentClass));
                        if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                            sureButton.setEnabled(false);
                            sureButton.setTextColor(getResources().getColor(AppResources.ColorRes.color_555555));
                        } else {
                            sureButton.setEnabled(true);
                            sureButton.setTextColor(getResources().getColor(AppResources.ColorRes.color_ffffff));
                        }
                    }
                });
            }
        };
        appIconRecycler.setAdapter(appIconAdapter);

        //预览列表
        previewAdapter = new BaseRecyclerAdapter<AppIconUtil.AppIconItem>(
                context,
                AppResources.LayoutRes.item_app_icon_on_desktop,
                previewList) {
            @Override
            public void convert(RecyclerViewHolder holder, AppIconUtil.AppIconItem item) {
                // Preview cells bind just a label and an icon; they carry no check mark or click
                // handling.
                TextView name = (TextView) holder.getView(AppResources.IdRes.preview_app_name);
                ImageView iconImg = (ImageView) holder.getView(AppResources.IdRes.preview_icon_img);
                name.setText(item.label);
                iconImg.setBackgroundResource(item.iconRes);
            }
        };
        previewRecycler.setAdapter(previewAdapter);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The confirm button opens a cancelable single-button dialog, and the back view simply
        // finishes the activity.
        if (id == AppResources.IdRes.sure_commit) {
            Dialog dialog = new DialogUtil.DialogBuilder()
                    .setSingleButton(true)
                    .setTitle(getString(AppResources.StringRes.app_icon_has_changed))
                    .setContent(getString(AppResources.StringRes.change_app_icon_dialog))
                    .setCancelable(true)
                    .setRightButtonBackground(AppResources.DrawableRes2.user_button_bg_selector)
                    .setRightText(getString(AppResources.StringRes.sure))
                    .setClickListener(new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // applyAppIcon gets the whole list, in which the checked flag marks
                            // the choice; initData then rebuilds both lists and adapters from
                            // scratch, so the checked entry, preview and button state come again
                            // from getAppIconList.
                            AppIconUtil.applyAppIcon(context, appIconAdapter.getData());
                            initData();
                            ToastUtil.showToast(context, AppResources.StringRes.app_icon_has_changed, false);
                        }
                    })
                    .create(context);
            // The builder's result is checked for null before showing, so the dialog is only shown
            // when create returned one.
            if (dialog != null) {
                dialog.show();
            }
        } else if (id == AppResources.IdRes.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Writes false for the "guide_calculator_launcher" flag in the "user_phone_info"
        // preferences each time this screen is created.
        PrefsHelper.putBoolean(context, "user_phone_info", "guide_calculator_launcher", false);
        // The layout must be set before initViews, whose findViewById calls need it, and initViews
        // must run before initData, which sets sureButton's state.
        setContentView(AppResources.LayoutRes.activity_change_app_icon);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
