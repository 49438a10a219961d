package com.galtenor.kxqp.pay.ali;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.RequestParamsBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠券相关：随机折扣券的领取与配置、登录用户 uid 的补取、会员时间格式化、券列表转 JSON、规则弹窗。
 *
 * 随机券走 VersionManager.request（/pay/request）：type 1 领取随机券，type 4 随机券配置
 * （type 2 是支付说明，type 3 是作废随机券，见 PayUtil.scrapRandomCoupon）。
 * 回答是明文 JSON：{"code":1,"data":{...}}，code 为 1 时把 data 存进 "random_coupon" 配置。
 */
public class TicketUtil {
    private static final String TAG = "TicketUtil";
    private static final String COUPON_FILE = "random_coupon";
    private static final int TYPE_RANDOM_COUPON = 1;
    private static final int TYPE_RANDOM_COUPON_CONFIG = 4;

    /**
     * 请求结束（成功或失败）后的回调，在请求线程上调用
     */
    public interface DateFormatUtil {
        void onHandle();
    }

    /**
     * 领取一张随机折扣券：data 为 {"coupon_id":int,"coupon_discount":float,"coupon_end_time":long(秒)}
     */
    public static void queryRandomCoupon(final Context context, final DateFormatUtil handler) {
        VersionManager.getInstance().request(context, TYPE_RANDOM_COUPON, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject data = parseData(response);
                if (data != null) {
                    PrefsHelper.putInt(context, COUPON_FILE, "coupon_id", data.optInt("coupon_id"));
                    PrefsHelper.putFloat(context, COUPON_FILE, "coupon_discount",
                            (float) data.optDouble("coupon_discount", 0));
                    PrefsHelper.putLong(context, COUPON_FILE, "coupon_end_time", data.optLong("coupon_end_time"));
                }
                handler.onHandle();
            }

            @Override
            public void onFailure(String error) {
                LogUtil.debug(TAG, "queryRandomCoupon onFailure: " + error);
                handler.onHandle();
            }
        });
    }

    /**
     * 随机券配置：data 为 {"random_coupon_switch":int,"random_coupon_float_words":String,
     * "random_coupon_rule_title":String,"random_coupon_rule":String(行之间用 # 分隔)}
     */
    public static void queryConfig(final Context context, final DateFormatUtil handler) {
        VersionManager.getInstance().request(context, TYPE_RANDOM_COUPON_CONFIG, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject data = parseData(response);
                if (data != null) {
                    PrefsHelper.putInt(context, COUPON_FILE, "random_coupon_switch",
                            data.optInt("random_coupon_switch"));
                    PrefsHelper.putString(context, COUPON_FILE, "random_coupon_float_words",
                            data.optString("random_coupon_float_words"));
                    PrefsHelper.putString(context, COUPON_FILE, "random_coupon_rule_title",
                            data.optString("random_coupon_rule_title"));
                    PrefsHelper.putString(context, COUPON_FILE, "random_coupon_rule",
                            data.optString("random_coupon_rule"));
                }
                handler.onHandle();
            }

            @Override
            public void onFailure(String error) {
                LogUtil.debug(TAG, "queryConfig onFailure: " + error);
                handler.onHandle();
            }
        });
    }

    /**
     * @return code 为 1 时的 data，否则 null
     */
    private static JSONObject parseData(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.optInt("code") != 1) {
                return null;
            }
            return object.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 已登录但本地没有 uid（rid）时向服务器补取；回答用 AESKey 加密，由调用方解密后交给 {@link #saveUserInfo}
     */
    public static void requestUid(Context context, SharedPreferences userPrefs, HttpUtil.StringCallback callback) {
        String params = RequestParamsBuilder.getInstance().buildUserParams(userPrefs, context);
        HttpUtil.getInstance().post(CommonData.USER_UID_URL, EncryptUtil.encrypt(params), callback);
    }

    /**
     * 保存服务器返回的用户 id（"rid"）
     *
     * @return 拿到有效 rid 并已保存时为 true
     */
    public static boolean saveUserInfo(JSONObject object, SharedPreferences userPrefs) {
        int rid = object.optInt("rid");
        if (rid <= 0) {
            return false;
        }
        ConfigManager.getInstance().set(userPrefs, "USER_ID", rid);
        return true;
    }

    /**
     * @param current 服务器时间（秒）
     * @return 该时间所在月份的天数（包月顺延用）
     */
    public static int getDays(String current) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(current) * 1000L);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * @param seconds 时间戳（秒）
     * @return yyyy-MM-dd
     */
    public static String formatTime(String seconds) {
        long time;
        try {
            time = Long.parseLong(seconds);
        } catch (NumberFormatException e) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(new Date(time * 1000L));
    }

    /**
     * 券列表转成服务器票据格式的 JSON，供 MyTicketActivity.setTicketJson 使用
     */
    public static JSONArray toJsonArray(List<ActivityTicketBean> tickets) {
        JSONArray array = new JSONArray();
        for (ActivityTicketBean ticket : tickets) {
            try {
                JSONObject object = new JSONObject();
                object.put("id", ticket.getId());
                object.put("type", ticket.getType());
                object.put("activityId", ticket.getActivityId());
                object.put("discount", ticket.getDiscount());
                object.put("fixedPrice", ticket.getFixedPrice());
                object.put("fullPrice", ticket.getFullPrice());
                object.put("reducePrice", ticket.getReducePrice());
                object.put("orderIds", new JSONArray(ticket.getOrderIds()));
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 随机折扣券规则弹窗
     */
    public static void showRuleDialog(Context context, String title, String msg) {
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setTitle((CharSequence) title)
                .setTitleVisible(!TextUtils.isEmpty(title))
                .setContent((CharSequence) msg)
                .setSingleButton(true)
                .setRightText(context.getString(AppResources.StringRes.i_got_it))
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
                }).build(context);
        dialog.show();
    }
}
