package com.galtenor.kxqp.points;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.kxqp.net.http.UrlBuilder;
import com.galtenor.kxqp.points.bean.SignConfig;
import com.galtenor.kxqp.res.AppResources;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the points server: balance, task claims (sign-in included), coin exchanges and the
 * rules pages, plus the dialogs the sign-in page and the coin mall show for them. Every address
 * comes from CommonData. The server answers {"code":1,...} on success; any other code reaches
 * the caller's onFailure as "<code>_<msg>" (code 2 on an exchange: too few coins).
 *
 * Nothing here changes the user's VIP state: an exchange for VIP days is granted by the server
 * alone, and the app learns of it through its usual VIP check.
 */
public class PointsApi {

    /** rid and uid of the current user, the keys the points server keeps its records under. */
    public static Map<String, String> getRequestParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("rid", ConfigManager.getInstance().getRid(context));
        params.put("uid", ConfigManager.getInstance().getUid(context));
        return params;
    }

    /** Hands the raw answer {"code":1,"data":{"coins":"..."}} to callback.onSuccess. */
    public static void getCoinsBalance(Context context, HttpUtil.StringCallback callback) {
        String url = UrlBuilder.build(CommonData.COINS_BALANCE_URL, getRequestParams(context));
        HttpUtil.getInstance().fetch(url, callback);
    }

    /**
     * Claims task id of list type (1 new-user, 2 everyday, 4 today's sign-in). onSuccess only when
     * the server answers code 1.
     */
    public static void doTask(Context context, int type, String id, HttpUtil.StringCallback callback) {
        HttpUtil.getInstance().fetch(actionUrl(context, CommonData.COINS_DO_TASK_URL, type, id),
                new CodeCallback(callback));
    }

    /**
     * Exchanges coins for offer id (type 5 VIP days, 6 coupon). onSuccess only when the server
     * answers code 1; it alone decides whether the balance covers the price.
     */
    public static void exchange(Context context, int type, String id, HttpUtil.StringCallback callback) {
        HttpUtil.getInstance().fetch(actionUrl(context, CommonData.COINS_EXCHANGE_URL, type, id),
                new CodeCallback(callback));
    }

    /** Asks the user to confirm an exchange: content and tips shown, cancel left, exchange right. */
    public static void showExchangeConfirmDialog(Context context, String content, String tips,
                                                 DialogUtil.DialogClickListener listener) {
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setTitle(context.getString(AppResources.StringRes.exchange_hint))
                .setContent(content + "\n" + tips)
                .setLeftText(context.getString(AppResources.StringRes.back_to_browse))
                .setRightText(context.getString(AppResources.StringRes.exchange_now))
                .setClickListener(listener)
                .create(context);
        dialog.show();
    }

    /** Shows the rules page of type (3: coin exchange rules) in a dialog. */
    public static Dialog showRulesDialog(Context context, int type) {
        WebView webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadRules(context, type, webView);
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setTitle(context.getString(AppResources.StringRes.coins_exchange_rules_title))
                .setContentView(webView)
                .setSingleButton(true)
                .setRightText(context.getString(AppResources.StringRes.got_it))
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create(context);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the result of today's sign-in: the coins of the day just signed (config entry
     * day - 1, the day count already raised) and the days signed in a row.
     */
    public static Dialog showSignDialog(Context context, SignConfig signConfig) {
        String coins = "";
        List<String> config = signConfig.getConfig();
        int index = signConfig.getDay() - 1;
        if (config != null && index >= 0 && index < config.size()) {
            coins = config.get(index);
        }
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setTitle(context.getString(AppResources.StringRes.sign_success_title))
                .setContent(String.format(context.getString(AppResources.StringRes.sign_success_content),
                        coins, signConfig.getDay()))
                .setSingleButton(true)
                .setRightText(context.getString(AppResources.StringRes.got_it))
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create(context);
        dialog.show();
        return dialog;
    }

    /** Loads the rules page of type (1 coins, 2 red packet, 3 coin exchange) into webView. */
    public static void loadRules(Context context, int type, WebView webView) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        webView.loadUrl(UrlBuilder.build(CommonData.COINS_RULES_URL, params));
    }

    private static String actionUrl(Context context, String url, int type, String id) {
        Map<String, String> params = getRequestParams(context);
        params.put("type", String.valueOf(type));
        params.put("id", id);
        return UrlBuilder.build(url, params);
    }

    /** Passes a code-1 answer on as success and anything else as "<code>_<msg>". */
    private static class CodeCallback implements HttpUtil.StringCallback {
        private final HttpUtil.StringCallback callback;

        CodeCallback(HttpUtil.StringCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String info) {
            int code;
            String msg;
            try {
                JSONObject json = new JSONObject(info);
                code = json.optInt("code", -1);
                msg = json.optString("msg");
            } catch (Exception e) {
                callback.onFailure("-1_" + info);
                return;
            }
            if (code == 1) {
                callback.onSuccess(info);
            } else {
                callback.onFailure(code + "_" + msg);
            }
        }

        @Override
        public void onFailure(String error) {
            callback.onFailure("-1_" + error);
        }
    }
}
