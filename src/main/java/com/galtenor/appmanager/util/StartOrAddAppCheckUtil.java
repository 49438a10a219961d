/*
 * Decides whether a configured tip dialog should appear before an app starts, and builds that
 * dialog. getActiveTip looks up the package's entry through findDataBeanByPkg and checks it
 * against the list of tips already shown, which GlobalConfigStore persists. buildTipDialog then
 * wires the dialog so that a "never remind" check adds a record to that same list, and the right
 * button runs the tip's action. buildTipDialogSimple is the same builder without an extra callback
 * or custom button text.
 */
package com.galtenor.appmanager.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.MarketUtil;
import com.galtenor.kxqp.ui.AliWebViewActivity;

import java.util.List;

public class StartOrAddAppCheckUtil {

    /**
     * 根据包名从 StartAppConfig 配置文件中过滤出符合条件的配置项数据
     */
    public static StartAppConfigBean.DataBean findDataBeanByPkg(Context context, String appPackageName) {
        // Returns the first entry whose package equals appPackageName, or null when the config,
        // its data list or a match is missing.
        StartAppConfigBean startAppConfigBean = GlobalConfigStore.getStartAppConfig(context);
        if (null != startAppConfigBean) {
            List<StartAppConfigBean.DataBean> dataList = startAppConfigBean.getData();
            if (null != dataList) {
                for (StartAppConfigBean.DataBean dataBean : dataList) {
                    if (TextUtils.equals(dataBean.getPkg(), appPackageName)) {
                        Log.d("StartOrAddAppCheckUtil", "dataBean.getPkg() = " + dataBean.getPkg()
                                + "  appPackageName = " + appPackageName);
                        return dataBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the given URL in AliWebViewActivity through the "click_url" extra, then closes the
     * dialog.
     */
    private static void openWebTip(Dialog dialog, Context context, String data) {
        Intent intent = new Intent(context, AliWebViewActivity.class);
        intent.putExtra("click_url", data);
        context.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * 根据提示弹窗的配置信息构造相应的弹窗
     *
     * @param tipBean        提示弹窗配置信息
     * @param appPackageName 应用包名
     * @return 返回弹窗构造器
     */
    public static DialogUtil.DialogBuilder buildTipDialog(final StartAppConfigBean.DataBean.TipBean tipBean, final Context context,
                                                          final ClickListener confirmCb, final ActionCallback clickToDo,
                                                          String btnRight, final String appPackageName) {

        /*
         * 特殊应用弹框展示埋点上报
         * */
        EventTracker.getInstance().newEventBuilder().setDescription("特殊应用弹窗")
                .setEventId(101000)
                .setFirstValue(tipBean.getTip_action()).setSecondValue(tipBean.getTip_id()).build().report(context);

        // A one-element array so the check listener can change a value the click listener reads
        // later, as locals captured by anonymous classes must stay final.
        final boolean[] neverRemind = {false};
        // Reports the "special app dialog" event 101000 with the tip action and id each time a
        // builder is made, before the dialog is shown. tip_type 1 gives a single-button dialog.
        return new DialogUtil.DialogBuilder()
                .setCancelable(true)
                .setTitle((CharSequence) tipBean.getTip_title())
                .setMessage((CharSequence) tipBean.getTip_content())
                .setSingleButton(tipBean.getTip_type() == 1)
                .setCheckText(context.getResources().getString(R.string.remind_never))
                .setCheckListener(new DialogUtil.DialogCheckListener() {
                    @Override
                    public void onCheckChanged(boolean checked) {
                        neverRemind[0] = checked;
                    }
                })
                .setCallback(new DialogUtil.SimpleCallback() {
                    @Override
                    public void onCallback() {
                        // The extra action runs only when the builder's SimpleCallback fires and a
                        // clickToDo was supplied; buildTipDialogSimple passes none.
                        if (clickToDo != null) {
                            clickToDo.onAction();
                        }
                    }
                })
                .setLeftText(TextUtils.isEmpty(btnRight) ? context.getResources().getString(R.string.still_open) : btnRight)
                .setRightText(context.getResources().getString(R.string.sure))
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // With "never remind" checked, a (package, tip id, 0) record is added to
                        // the used list so getActiveTip returns null for this tip from then on.
                        if (neverRemind[0]) {
                            UsedStartAppConfigBean bean = GlobalConfigStore.getUsedStartAppConfig(context);
                            bean.getData().add(new UsedStartAppConfigBean.UsedDataBean(appPackageName, tipBean.getTip_id(), 0));
                            GlobalConfigStore.setUsedStartAppConfig(context, bean);
                        }
                        // confirmCb is called without a null check, so callers must always supply
                        // one.
                        confirmCb.onClick();
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // tip_action 1 confirms, 2 opens the tip_h5 page, 3 opens tip_url, and 4
                        // opens the target package in the market given by getMarket.
                        switch (tipBean.getTip_action()) {
                            case 1:
                                confirmCb.onClick();
                                break;
                            case 2:
                                openWebTip(dialog, context, tipBean.getTip_h5());
                                break;
                            case 3:
                                openWebTip(dialog, context, tipBean.getTip_url());
                                break;
                            case 4:
                                // 跳转到市场中的目标应用
                                MarketUtil.openMarket(context, tipBean.getTarget_pkg(), tipBean.getMarket());
                                break;
                            default:
                                // An unknown action returns early and leaves the dialog open.
                                return;
                        }
                        // For actions 2 and 3 openWebTip has already dismissed the dialog, so it
                        // is dismissed a second time here.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Builds the same dialog with no extra callback and the default left button text.
     */
    public static DialogUtil.DialogBuilder buildTipDialogSimple(StartAppConfigBean.DataBean.TipBean tipBean, Context context, ClickListener click, String appPackageName) {
        return buildTipDialog(tipBean, context, click, null, null, appPackageName);
    }

    /**
     * Returns the tip to show for appPackageName, or null when there is no entry, no tip, a tip id
     * of 0, a tip already recorded as shown, or a market tip that needs Google Play on a device
     * without it.
     */
    public static StartAppConfigBean.DataBean.TipBean getActiveTip(Context context, String appPackageName) {
        StartAppConfigBean.DataBean dataBean = StartOrAddAppCheckUtil.findDataBeanByPkg(context, appPackageName);
        if (null == dataBean) {
            return null;
        }
        StartAppConfigBean.DataBean.TipBean tipBean = dataBean.getTip();
        if (tipBean == null) {
            return null;
        }
        if (tipBean.getTip_id() == 0) {
            return null;
        }
        UsedStartAppConfigBean usedBean = GlobalConfigStore.getUsedStartAppConfig(context);
        boolean result = false;
        List<UsedStartAppConfigBean.UsedDataBean> usedStartAppConfigBeans = usedBean.getData();
        UsedStartAppConfigBean.UsedDataBean thatBean = null;
        // Only the first record for the package is looked at.
        for (UsedStartAppConfigBean.UsedDataBean bean : usedStartAppConfigBeans) {
            if (TextUtils.equals(bean.getPkg(), appPackageName)) {
                result = true;
                // The same tip id was already recorded, so the tip is suppressed.
                if (bean.getTip_id() == tipBean.getTip_id()) {
                    return null;
                }
                // For tip_type 0 the record's id is moved to the new tip, so each new id shows
                // once. Example: a record with id 3 and a tip with id 5 changes to 5, returns the
                // tip, and the next call returns null.
                if (tipBean.getTip_type() == 0) {
                    bean.setTip_id(tipBean.getTip_id());
                    //顺手更新
                } else {
                    // For other tip types the old record is dropped, so the tip keeps showing
                    // until "never remind" adds a record for it.
                    thatBean = bean;
                }
                break;
            }
        }
        if (thatBean != null) {
            usedBean.getData().remove(thatBean);
        }
        //覆盖 变为最新的
        if (!result && tipBean.getTip_type() == 0) {
            // A tip_type 0 tip with no record yet gets one, so it shows only this once.
            usedBean.getData().add(new UsedStartAppConfigBean.UsedDataBean(appPackageName, tipBean.getTip_id(), 0));
        }
        // The used list is saved before the Google Play check, so a tip suppressed for that reason
        // is still recorded.
        GlobalConfigStore.setUsedStartAppConfig(context, usedBean);

        // 目标为市场且本机没有安装 Google Play 时不展示
        if (tipBean.getTip_action() == 4 && tipBean.getMarket() == 1
                && !AppHelper.isInstalled(context, "com.android.vending")) {
            return null;
        }
        return tipBean;
    }

    /**
     * Extra action that buildTipDialog runs from the dialog's SimpleCallback.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Confirm callback, called from the left button and from the right button when tip_action is
     * 1.
     */
    public interface ClickListener {
        void onClick();
    }

}
