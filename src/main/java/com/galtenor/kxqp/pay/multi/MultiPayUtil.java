/*
 * Static helpers for the multi-engine purchase flow. They parse the engine info and price list
 * JSON used by MultiOrderFragment, decide whether an engine is overdue and whether the purchase
 * entry may be offered for an app, launch PayMultiAppsActivity, and show the update and overdue
 * dialogs. State comes from preferences read through PrefsHelper under ext_app_info and
 * ext_pay_app_info, with one "<package>_multi_json" entry per engine that parseMultiInfo decodes.
 * findDownloadMultiInfo and isMultiOverdue both read that entry, and canShowMultiPay builds on
 * isMultiOverdue.
 */
package com.galtenor.kxqp.pay.multi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPayUtil {

    /**
     * 寻找可以下载的多的Map信息
     */
    public static EngineInfo findDownloadMultiInfo(Context context) {
        // Takes the first engine package in list order that is neither installed nor overdue, then
        // decodes the JSON stored for it; the result is null when that entry is empty or
        // unparseable.
        ArrayList<String> pkgs = AppHelper.getEnginePkgList(context, false);
        String download = "";
        for (String s : pkgs) {
            if (!AppHelper.isInstalled(context, s)
                    && !isMultiOverdue(context, s)) {
                download = s;
                break;
            }
        }
        LogUtil.debug("MultiPayUtil", "onClickRight: download=" + download);
        String jsonArray = PrefsHelper.getString(context,
                "ext_pay_app_info", download + "_multi_json", "");
        return parseMultiInfo(jsonArray);
    }

    /**
     * 解析多步骤的Map
     */
    public static EngineInfo parseMultiInfo(String jsonData) {
        // Missing or empty input and JSON that is not an object both yield null. A missing key
        // falls back to the opt defaults, so {"pos_id":2,"overdue":true} gives posId 2, overdue
        // true and an empty string in every other field.
        if (jsonData == null || TextUtils.isEmpty(jsonData)) {
            return null;
        }
        JSONObject jsonArray = null;
        try {
            jsonArray = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray == null) {
            return null;
        }
        LogUtil.debug("MultiPayUtil", "jsonArray =" + jsonArray.toString());
        EngineInfo multiInfoBean = new EngineInfo();
        multiInfoBean.setPosId(jsonArray.optInt("pos_id"));
        multiInfoBean.setTips(jsonArray.optString("tips"));
        multiInfoBean.setEndDate(jsonArray.optString("end_date"));
        multiInfoBean.setEndTime(jsonArray.optString("end_time"));
        multiInfoBean.setOverdue(jsonArray.optBoolean("overdue"));
        multiInfoBean.setApkMd5(jsonArray.optString("amd5"));
        multiInfoBean.setFileSize(jsonArray.optString("fsize"));
        multiInfoBean.setUrl(jsonArray.optString("url"));
        multiInfoBean.setMultiPkg(jsonArray.optString("mpkg"));
        LogUtil.debug("MultiPayUtil", "multiInfoBean =" + multiInfoBean.toString());
        return multiInfoBean;
    }

    /**
     * 开启多支付界面
     */
    public static void startMultiPayActivity(Context context, String addMultiPkg, String multiPkg, int tab) {
        // 多引擎
        Intent intent = new Intent(context, PayMultiAppsActivity.class);
        // The tab travels under the key type beside both package names; setPackage limits
        // resolution to this app's own package.
        intent.putExtra("multi_pkg", multiPkg);
        intent.putExtra("type", tab);
        intent.putExtra("add_pkg", addMultiPkg);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * 判断多引擎是否显示
     */
    public static boolean canShowMultiPay(Context context, int uid, String pkg) {
        // extPkg is the main engine package, enabled == 1 is the global switch, and
        // multi_user_<uid> counts the user's slots, defaulting to 0.
        String extPkg = PrefsHelper.getString(context,
                "ext_app_info", "pkg", "");
        //是否开启（多用户主附）
        boolean enable = PrefsHelper.getInt(context,
                "ext_app_info", "enabled", -1) == 1;
        int mcount = PrefsHelper.getInt(context,
                "ext_app_info", "multi_user_" + uid, 0);
        LogUtil.debug("MultiPayUtil", "run: extPkg = " + extPkg + ", enabled = "
                + enable + ", mcount = " + mcount + ", uid = " + uid);

        boolean isWeChat = TextUtils.equals("com.tencent.mm", pkg);
        boolean isIdentifyEnabled = VersionManager.getInstance().isIdentifyEnabled();
        boolean isIdentifyPkg = VersionManager.getInstance().isIdentifyPkg(context, pkg);
        boolean isFlagPkg = VersionManager.getInstance().isFlagPkg(context, pkg);
        // When the global switch is on and the package is an identify package but identification
        // is off, the per-package enabled flag is written and isIdentifyEnabled is re-queried, so
        // the gate below sees the new state.
        if (enable && isIdentifyPkg
                && !isIdentifyEnabled) {
            PrefsHelper.putInt(context,
                    "ext_app_info", pkg + "_enabled", 1);
            isIdentifyEnabled = VersionManager.getInstance().isIdentifyEnabled();
        }

        LogUtil.debug("MultiPayUtil", "run: enable = "
                + enable + ", uid = " + uid + ", isIdentifyEnabled = "
                + isIdentifyEnabled + "，isIdentifyPkg = " + isIdentifyPkg);
        //当前用户总共支持安装的app最大数
        int maxCount = AppHelper.getMaxCount(context);
        //当前用户已安装的app数
        int currentCount = AppHelper.getCurrentCount(context);
        //主引擎已安装的app数
        int extSpaceCount = AppHelper.getExtSpaceCount(context, pkg, extPkg);
        //云控主引擎最大可用的空间app数
        int extCnt = PrefsHelper.getInt(context,
                "ext_app_info", "cnt", 10);
        //超限支付的提示是否已经显示过
        boolean eChecked = PrefsHelper.getBoolean(context,
                "ext_app_info", "exceed_checked", false);
        //应用应用到的ffh引擎
        String ffhPkg = AppHelper.getExtPkg(context, pkg, uid);
        LogUtil.debug("MultiPayUtil", "run: ffhPkg=" + ffhPkg + ", " + currentCount);
        // The gate before any counting needs a positive uid and a main engine package. It also
        // needs one of these: the hard-coded package with the switch on, an identify package with
        // identification on, any other package with slots, or a flag package with the switch on.
        boolean preUsability = uid > 0 && !TextUtils.isEmpty(extPkg)
                && ((isWeChat && enable)
                || (isIdentifyPkg && isIdentifyEnabled)
                || (!isWeChat && !isIdentifyPkg && mcount > 0)
                || (enable && isFlagPkg));
        if (!preUsability) {
            return false;
        }
        //判断是否主引擎下存在可用应用；
        boolean existMachineExclusiveApp = false;
        // Only the hard-coded and identify packages with no user slots scan the app list, and any
        // entry with download status 1 makes the method return false.
        if ((isWeChat || isIdentifyPkg) && mcount == 0) {//手机专用的应用单独计算空间
            ArrayList<GaltenorAppInfo> list = InitialData.getInstance(context).getAppList(-1, uid);
            if (list != null && list.size() > 0) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    GaltenorAppInfo appInfo = list.get(i);
                    if (appInfo != null && appInfo.getDownloadStatus() == 1) {
                        existMachineExclusiveApp = true;
                    }
                }
            }
        }
        LogUtil.debug("MultiPayUtil",
                "run: maxCount = " + maxCount
                        + ", currentCount = " + currentCount
                        + ", extSpaceCount=" + extSpaceCount
                        + ", eChecked = " + eChecked
                        + ", mcount = " + mcount
                        + "，spaceHasMasterApp = " + existMachineExclusiveApp);

        if (!existMachineExclusiveApp) {
            //判断主引擎空间是否足够
            if (((isWeChat || isIdentifyPkg)
                    && (currentCount >= maxCount)
                    && (extSpaceCount >= extCnt)
                    && mcount == 0)) {//手机专用的应用
                return false;
            }
            // Example with maxCount 5, currentCount 5, extSpaceCount 3 and extCnt 10: with mcount
            // 0 every clause is false, so there is not enough room; with mcount 2 the second
            // clause holds.
            boolean enough = (currentCount < maxCount)
                    || (currentCount == maxCount && mcount > 0)
                    || (extSpaceCount < extCnt && mcount > 0);
            //判断是否有可用的ffh可用；
            boolean usableFFH = !TextUtils.isEmpty(ffhPkg) && !isMultiOverdue(context, ffhPkg);
            // Other packages need only room, while the hard-coded and identify packages also need
            // an engine package from AppHelper.getExtPkg that is not overdue.
            if ((!isWeChat && !isIdentifyPkg && enough) || ((isWeChat || isIdentifyPkg) && enough && usableFFH)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 是否过期
     * true: 过期 不可用
     * false: 未过期
     */
    public static boolean isMultiOverdue(Context context, String pkg) {
        LogUtil.debug("MultiPayUtil", "isMultiOverdue: ffhPkg=" + pkg);
        String extPkg = PrefsHelper.getString(context,
                "ext_app_info", "pkg", "");
        // An empty name and the main engine are never overdue, and a package outside the engine
        // list always is.
        if (TextUtils.isEmpty(pkg) || TextUtils.equals(pkg, extPkg)) {
            return false;
        }
        // Starts as overdue, so a missing or unparseable stored entry counts as overdue.
        boolean overdue = true;
        if (!AppHelper.getEnginePkgList(context, false).contains(pkg)) {
            return true;
        }
        String multi_json = PrefsHelper.getString(context,
                "ext_pay_app_info", pkg + "_multi_json", "");
        EngineInfo multiInfo;
        if (!TextUtils.isEmpty(multi_json) && ((multiInfo = MultiPayUtil.parseMultiInfo(multi_json)) != null)) {
            overdue = multiInfo.isOverdue();
        }
        // The stored flag alone is not enough: the result is false only when the entry says not
        // overdue and VipManager.checkVipNoLocal also returns true.
        if (!overdue && VipManager.checkVipNoLocal(context, false)) {
            overdue = false;
        } else {
            overdue = true;
        }
        return overdue;
    }

    /**
     * 显示ffh引擎版本更新,显示则返回true
     */
    public static boolean showUpdateDialog(final Context context, final String pkg, DialogUtil.DialogClickListener listener) {
        String extPkg = PrefsHelper.getString(context,
                "ext_app_info", "pkg", "");
        // Returns false for an empty package or the main engine. It also returns false when the
        // installed version already reaches multi_engine_new_vc or the user opted out for that
        // version. For example, local 3, new 5 and checked 5 returns false, while checked 4 shows
        // the dialog.
        if (TextUtils.isEmpty(pkg) || TextUtils.equals(pkg, extPkg)) {
            return false;
        }
        int localVc = AppHelper.getVersionCode(context, pkg);
        final int newVc = PrefsHelper.getInt(context, "ext_pay_app_info",
                "multi_engine_new_vc", 0);
        int checkedVc = PrefsHelper.getInt(context, "ext_pay_app_info",
                "checked_vc_multi_pay_" + pkg, 0);
        if (localVc >= newVc || checkedVc >= newVc) {
            return false;
        }

        String content = context.getString(AppResources.StringRes.multi_version_update_messgae);
        Dialog dialog = new DialogUtil.DialogBuilder().setTitle((CharSequence) context.getString(AppResources.StringRes.majia_check_update))
                .setMessage((CharSequence) content)
                .setSingleButton(false)
                .setLeftText(context.getString(AppResources.StringRes.wont)).setRightText(context.getString(AppResources.StringRes.yes_check)).setShowCheckBox(true).setClickListener(listener)
                .setCheckBoxChecked(true).setCheckListener(new DialogUtil.DialogCheckListener() {
                    @Override
                    public void onCheckChanged(boolean selected) {
                        if (selected) {
                            LogUtil.debug("MultiPayUtil", "verCode = " + newVc);
                            PrefsHelper.putInt(context,
                                    "ext_pay_app_info", "checked_vc_multi_pay_" + pkg, newVc);
                        } else {
                            PrefsHelper.remove(context,
                                    "ext_pay_app_info", "checked_vc_multi_pay_" + pkg);
                        }
                    }
                })
                .create(context);
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog appears only on an Activity that is not finishing, yet the method returns
        // true whenever the version checks passed.
        if (null != dialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return true;
    }

    /**
     * 解析订单列表
     */
    public static ArrayList<PayOption> parseOrderList(String jsonData) {
        // Returns null for missing, empty or non-array input, and "[]" yields an empty list. Each
        // element maps vid to the order id, plus price, title, types and label, with empty strings
        // where absent, and the array order is kept.
        if (jsonData == null || TextUtils.isEmpty(jsonData)) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<PayOption> productionListItemBeans = new ArrayList<>();
        if (jsonArray == null) {
            return null;
        }
        LogUtil.debug("MultiPayUtil", "jsonArray =" + jsonArray.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            PayOption order2LevelItemBean = new PayOption();
            String orderId2 = jsonObject.optString("vid");
            LogUtil.debug("MultiPayUtil", "orderId = " + orderId2);
            order2LevelItemBean.setOrderId(orderId2);
            order2LevelItemBean.setPrice(jsonObject.optString("price"));
            order2LevelItemBean.setTitle(jsonObject.optString("title"));
            order2LevelItemBean.setTypes(jsonObject.optString("types"));
            order2LevelItemBean.setLabel(jsonObject.optString("label"));
            LogUtil.debug("MultiPayUtil", "orderPreventItemBean2 =" + order2LevelItemBean.toString());
            productionListItemBeans.add(order2LevelItemBean);
        }
        for (int i = 0; i < productionListItemBeans.size(); i++) {
            LogUtil.debug("MultiPayUtil", "orderListi:" + productionListItemBeans.get(i).toString());
        }
        LogUtil.debug("MultiPayUtil", "orderList:" + productionListItemBeans.size());
        return productionListItemBeans;
    }


    /**
     * 显示过期提醒框
     */
    public static void showOverdueDialog(Context context) {
        String content = context.getString(AppResources.StringRes.multi_pay_vip_overdue);
        // The message switches to the no-ad VIP text when VipManager.isType5Any is true; both
        // buttons only dismiss the dialog.
        if (VipManager.isType5Any(context)) {
            content = context.getString(AppResources.StringRes.multi_pay_no_ad_vip);
        }
        Dialog dialog = new DialogUtil.DialogBuilder().setTitle((CharSequence) context.getString(AppResources.StringRes.hint))
                .setMessage((CharSequence) content)
                .setSingleButton(true)
                .setRightText(context.getString(AppResources.StringRes.i_got_it))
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
                        }
                    }
                })
                .create(context);
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Showing is limited to an Activity that is not finishing, and any exception from showing
        // is logged rather than thrown.
        try {
            if (null != dialog && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("MultiPayUtil", "showDialogMultiPayCondition", e);
        }
    }

    public static boolean isMultiEngineShow(Context context) {
        // Shown only when switch_pay is 1 and either total_cnt exceeds cnt (both default to 10),
        // or show_pay_multi is set and the current app count has reached cnt. For example, total
        // 12, cnt 10 and switch 1 gives true whatever the count.
        boolean isConditionBuy = PrefsHelper.getBoolean(context, "ext_pay_app_info", "show_pay_multi", false);
        int totalCnt = PrefsHelper.getInt(context,
                "ext_app_info", "total_cnt", 10);
        int extCnt = PrefsHelper.getInt(context, "ext_app_info", "cnt", 10);
        boolean moreMulti = totalCnt > extCnt;
        boolean multiPayOpen = PrefsHelper.getInt(context, "ext_app_info", "switch_pay", 0) == 1;
        int currentCount = AppHelper.getCurrentCount(context);
        boolean showPayMulti = isConditionBuy && currentCount >= extCnt;
        Log.d("MultiPayUtil", "checkMultiEngineShow: hasMoreMulti=" + moreMulti + ", showPayMulti=" + showPayMulti + ",multiPaySwitch=" + multiPayOpen + ",currentCount=" + currentCount);
        return (moreMulti || showPayMulti) && multiPayOpen;
    }

}
