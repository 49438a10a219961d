/*
 * Runs the coins mall screen. On creation it reports a view event, binds the views, then starts
 * two independent requests. One fills the coin balance; the other parses the exchange
 * configuration into a single VIP offer and a grid of coupon offers. The VIP button and each
 * coupon row follow the same flow: report the click, let showExchangeDialog block the exchange
 * with a login or low-balance prompt, otherwise open a confirm dialog whose right button calls
 * PointsApi.exchange. A success reloads the balance, and a failure with code "2" opens the task
 * dialog; the three dialog fields exist so onDestroy can dismiss them.
 */
package com.galtenor.kxqp.points;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.net.http.UrlBuilder;
import com.galtenor.kxqp.points.bean.CoinsMallBean;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.CustomGridViewExt;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * description: 金币商城
 */
public class CoinsMallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before any view or request code runs; the nested callbacks
     * and the adapter all read it instead of an outer-class reference.
     */
    private Context context;
    private TextView exchangeVipButton;
    private TextView vipNameView;
    private TextView vipPriceView;
    private CustomGridViewExt ticketGrid;
    private TextView pointsAmountView;
    /**
     * Raw balance string from the last balance response, which showExchangeDialog parses as an
     * int; it is only assigned in that response's success callback.
     */
    private String coinsBalance;
    /**
     * The three dialog fields hold the most recently created dialog of each kind, and each new one
     * replaces the old reference, so onDestroy can dismiss the latest.
     */
    private Dialog rulesDialog;
    private Dialog exchangeDialog;
    /**
     * First entry of the VIP list from the config response; it stays null until that response
     * succeeds with a non-empty list, and while null the VIP button click does nothing.
     */
    private CoinsMallBean.ExchangeBean selectedVip;
    private Dialog taskDialog;

    /**
     * Requests the balance and copies data.coins into coinsBalance and the points view. A response
     * without a data object leaves both unchanged, and parse errors are only printed. It runs at
     * start-up and again after each successful exchange, so the shown total follows what was
     * spent.
     */
    private void loadCoinsBalance() {
        PointsApi.getCoinsBalance(context, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("CoinsMallActivity", "getCoinsBalance: response=" + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject dataJson = jsonResponse.optJSONObject("data");
                    if (dataJson != null) {
                        coinsBalance = dataJson.optString("coins");
                        if (pointsAmountView != null) {
                            pointsAmountView.setText(coinsBalance);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String info) {
                Log.d("CoinsMallActivity", "onFailed: info=" + info);
            }
        });
    }

    /**
     * Returns true when it has shown a dialog that stops the exchange, and false when the caller
     * should go on to the confirm dialog. Logged-out users get a login prompt. Logged-in users
     * whose balance is below the item's cost get a prompt leading to SignInActivity. Both values
     * are compared as parsed integers: a balance of "120" against a cost of "200" shows the
     * low-coins dialog and returns true, while "300" against "200" creates no dialog and returns
     * false. Any exception is printed and also yields false.
     */
    private boolean showExchangeDialog(CoinsMallBean.ExchangeBean exchangeBean) {
        try {
            boolean loginSuccess = ConfigManager.getInstance().isLoggedIn(context);
            // Cleared first so that a dialog from an earlier call is never shown again when this
            // call creates none.
            exchangeDialog = null;
            if (!loginSuccess) {
                exchangeDialog = new DialogUtil.DialogBuilder()
                        .setTitle((CharSequence) getString(AppResources.StringRes.exchange_hint))
                        .setContent((CharSequence) getString(AppResources.StringRes.exchange_not_login_tip))
                        .setLeftText(getString(AppResources.StringRes.back_to_browse))
                        .setRightText(getString(AppResources.StringRes.login_now))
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
                                startActivity(new Intent(context, LoginActivity.class));
                            }
                        })
                        .create(context);
            } else {
                // The test is strictly less-than, so a balance exactly equal to the cost goes on
                // to confirmation.
                if (Integer.parseInt(coinsBalance) < Integer.parseInt(exchangeBean.getCoins())) {
                    exchangeDialog = new DialogUtil.DialogBuilder()
                            .setTitle((CharSequence) getString(AppResources.StringRes.exchange_hint))
                            .setContent((CharSequence) getString(AppResources.StringRes.exchange_failed_tip))
                            .setLeftText(getString(AppResources.StringRes.back_to_browse))
                            .setRightText(getString(AppResources.StringRes.go_to_do_task))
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
                                    startActivity(new Intent(context, SignInActivity.class));
                                }
                            })
                            .create(context);
                }
            }

            // A true result is what tells the caller to stop; when no dialog was built, control
            // falls through to return false.
            if (exchangeDialog != null && !exchangeDialog.isShowing()) {
                exchangeDialog.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the config URL from PointsApi's common parameters and fetches it. The body is parsed
     * with Gson into ResponseData<CoinsMallBean>, and only code 1 updates the screen. Any other
     * code, or a parse error, leaves the VIP section and grid as the layout shows them.
     */
    private void loadExchangeConfig() {
        Map<String, String> params = PointsApi.getRequestParams(context);
        String tempUrl = UrlBuilder.build(CommonData.COINS_EXCHANGE_CONFIG_URL, params);
        Log.d("CoinsMallActivity", "onCreate: requestUrl=" + tempUrl);
        HttpUtil.getInstance().fetch(tempUrl, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("CoinsMallActivity", "onSuccess: response=" + response);
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson fills
                    // data as a CoinsMallBean rather than a generic map.
                    Type type = new TypeToken<ResponseData<CoinsMallBean>>() {
                    }.getType();
                    ResponseData<CoinsMallBean> responseData = gson.fromJson(response, type);
                    if (responseData.code == 1) {
                        CoinsMallBean coinsMallBean = responseData.data;
                        List<CoinsMallBean.ExchangeBean> vips = coinsMallBean.getVip();
                        if (!vips.isEmpty()) {
                            // Only the first VIP entry is shown and offered; any later entries are
                            // ignored.
                            selectedVip = vips.get(0);
                            String vipName = selectedVip.getName();
                            SpannableString vipSpan = new SpannableString(vipName);
                            // Enlarges the first three characters of the name to 18 dp; the true
                            // flag makes the size density-independent.
                            vipSpan.setSpan(new AbsoluteSizeSpan(18, true), 0, 3,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (vipNameView != null) {
                                vipNameView.setText(vipSpan);
                            }
                            if (vipPriceView != null) {
                                vipPriceView.setText(String.format(getString(AppResources.StringRes.exchange_vip_count), selectedVip.getCoins()));
                            }
                            // The button is shown only when there is a VIP offer for it to act on.
                            // initViews assigns exchangeVipButton in onCreate before this request
                            // starts.
                            exchangeVipButton.setVisibility(View.VISIBLE);
                        } else {
                            exchangeVipButton.setVisibility(View.GONE);
                        }
                        List<CoinsMallBean.ExchangeBean> tickets = coinsMallBean.getTicket();
                        if (ticketGrid != null) {
                            // Every successful config load installs a new adapter over the ticket
                            // list, replacing any earlier one.
                            ticketGrid.setAdapter(new ExchangeAdapter(tickets));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String info) {
                Log.d("CoinsMallActivity", "onFailed: info=" + info);
            }
        });
    }

    /**
     * Looks up the views that later code writes to and routes the back, details, VIP exchange and
     * rules clicks to onClick. The VIP icon loads through Glide, with a placeholder shown until
     * the image arrives. It uses context, so it must run after onCreate assigns it.
     */
    private void initViews() {
        findViewById(AppResources.IdRes.back).setOnClickListener(this);
        findViewById(AppResources.IdRes.text_coins_detail).setOnClickListener(this);
        exchangeVipButton = findViewById(AppResources.IdRes.exchange_vip_btn);
        exchangeVipButton.setOnClickListener(this);
        findViewById(AppResources.IdRes.coins_exchange_rules).setOnClickListener(this);
        vipNameView = findViewById(AppResources.IdRes.exchange_vip_name);
        vipPriceView = findViewById(AppResources.IdRes.exchange_vip_price);
        ticketGrid = findViewById(AppResources.IdRes.exchange_discount_grid);
        pointsAmountView = findViewById(AppResources.IdRes.points_amount);
        Glide.with(context)
                .asDrawable().load("https://images.example/app_img/51/1601373651578650.png")
                .placeholder(AppResources.DrawableRes2.default_icon)
                .into((ImageView) findViewById(AppResources.IdRes.icon_exchange_vip));
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; the VIP branch is inert until selectedVip is set.
        int id = view.getId();
        if (id == AppResources.IdRes.back) {
            finish();
        } else if (id == AppResources.IdRes.text_coins_detail) {
            startActivity(new Intent(context, CoinsDetailActivity.class));
        } else if (id == AppResources.IdRes.exchange_vip_btn) {
            if (selectedVip != null) {
                // The click is reported before the login and balance checks, so attempts those
                // checks block are counted too.
                EventTracker.getInstance().builder()
                        .setDescription("会员'立即兑换'点击数")
                        .setPrimaryKey(119000)
                        .setSecondaryKey(17)
                        .build()
                        .report(context);
                // A true result means a login or low-balance dialog is already up, so the confirm
                // dialog must not open.
                if (showExchangeDialog(selectedVip)) {
                    return;
                }
                String vipContent = String.format(getString(AppResources.StringRes.exchange_content_hint),
                        selectedVip.getCoins(), selectedVip.getName());
                String vipTips = getString(AppResources.StringRes.exchange_vip_tip);
                PointsApi.showExchangeConfirmDialog(context, vipContent, vipTips, new DialogUtil.DialogClickListener() {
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
                        // The VIP item is exchanged with type 5; the coupon path in the adapter
                        // sends 6.
                        PointsApi.exchange(context, 5, selectedVip.getId(), new HttpUtil.StringCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.d("CoinsMallActivity", "onSuccess: ");
                                // Reloads the balance so the header reflects the coins just spent.
                                loadCoinsBalance();
                                EventTracker.getInstance().builder()
                                        .setDescription("会员成功兑换量")
                                        .setPrimaryKey(119000)
                                        .setSecondaryKey(18)
                                        .build()
                                        .report(context);
                                ToastUtil.showToast(context, context.getString(AppResources.StringRes.exchange_success), false);
                            }

                            @Override
                            public void onFailure(String info) {
                                Log.d("CoinsMallActivity", "onFailed: info=" + info);
                                // failure code "2" offers the "go to do tasks" dialog
                                String code = info.split("_")[0];
                                // The code is the text before the first underscore, so info
                                // "2_abc" gives "2"; any other code is only logged.
                                if (TextUtils.equals(code, "2")) {
                                    showTaskDialog();
                                }
                            }
                        });
                    }
                });
            }
        } else if (id == AppResources.IdRes.coins_exchange_rules) {
            // Without a connection a toast is shown and no rules dialog opens.
            boolean hasNetWork = PhoneInfoUser.isNetworkConnected(this);
            if(!hasNetWork) {
                ToastUtil.showToast(context, context.getString(AppResources.StringRes.umcsdk_network_error), false);
                return;
            }
            // Passes type 3 for this screen's rules and keeps the returned dialog so onDestroy can
            // dismiss it.
            rulesDialog = PointsApi.showRulesDialog(context, 3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initViews and the requests, which hand it to Glide, the dialog builders
        // and the HTTP helpers.
        context = this;
        setTitleBarEnabled(false);
        setStatusBarTintEnabled(false);
        setContentView(AppResources.LayoutRes.activity_gold_mall);
        EventTracker.getInstance().builder()
                .setDescription("金币商城界面的展示")
                .setPrimaryKey(119000)
                .setSecondaryKey(16)
                .build()
                .report(context);
        initViews();
        // Both requests start here without waiting on each other, and their callbacks fill the
        // views in whatever order the responses arrive.
        loadCoinsBalance();
        loadExchangeConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses each dialog this activity still holds, so none stays attached to the window
        // being destroyed.
        if(rulesDialog != null) {
            rulesDialog.dismiss();
        }
        if(exchangeDialog != null) {
            exchangeDialog.dismiss();
        }
        if(taskDialog != null) {
            taskDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar background on every resume. When offline it warns with a toast
        // but blocks nothing on screen.
        Drawable statusDrawable = getResources().getDrawable(AppResources.DrawableRes2.bg_sign_in_status_bar);
        setStatusBarDrawable(context, statusDrawable);
        boolean hasNetWork = PhoneInfoUser.isNetworkConnected(this);
        if(!hasNetWork) {
            ToastUtil.showToast(context, context.getString(AppResources.StringRes.umcsdk_network_error), false);
        }
    }

    /**
     * Shown when an exchange fails with code "2". Unlike the low-balance branch of
     * showExchangeDialog, it uses exchange_failed_tip2 as its text, while its right button
     * likewise leads to SignInActivity. The new dialog replaces the taskDialog reference, so
     * onDestroy dismisses the latest one.
     */
    private void showTaskDialog() {
        taskDialog = new DialogUtil.DialogBuilder()
                .setTitle((CharSequence) getString(AppResources.StringRes.exchange_hint))
                .setContent((CharSequence) getString(AppResources.StringRes.exchange_failed_tip2))
                .setLeftText(getString(AppResources.StringRes.back_to_browse))
                .setRightText(getString(AppResources.StringRes.go_to_do_task))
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
                        startActivity(new Intent(context, SignInActivity.class));
                    }
                })
                .create(context);
        if(taskDialog != null && !taskDialog.isShowing()) {
            taskDialog.show();
        }
    }

    /**
     * Binds each coupon offer to a grid cell holding a name, a price and an exchange button. The
     * list passed to the constructor is used as given, so its size is the cell count.
     */
    class ExchangeAdapter extends BaseAdapter {

        List<CoinsMallBean.ExchangeBean> exchangeBeans = new ArrayList<>();

        public ExchangeAdapter(List<CoinsMallBean.ExchangeBean> exchangeBeans) {
            this.exchangeBeans = exchangeBeans;
        }

        @Override
        public int getCount() {
            return exchangeBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return exchangeBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, because the offers carry no id the adapter uses
            // here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ExchangeViewHolder holder = null;
            // A new cell is inflated when there is no view to reuse, or when its tag is not an
            // ExchangeViewHolder. Otherwise the holder from the tag saves the findViewById
            // lookups.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof ExchangeViewHolder)) {
                holder = new ExchangeViewHolder();
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(AppResources.LayoutRes.item_exchange_discount_ticket, null);
                holder.nameText = view.findViewById(AppResources.IdRes.exchange_discount_name);
                holder.exchangeButton = view.findViewById(AppResources.IdRes.exchange_discount_btn);
                holder.priceText = view.findViewById(AppResources.IdRes.exchange_discount_price);
                view.setTag(holder);
            } else {
                holder = (ExchangeViewHolder) view.getTag();
            }
            CoinsMallBean.ExchangeBean exchangeBean = exchangeBeans.get(i);
            ExchangeViewHolder finalHolder = holder;
            String discountName = exchangeBean.getName();
            SpannableString discountSpan = new SpannableString(discountName);
            // Enlarges the first two characters of the coupon name to 18 dp, one character fewer
            // than the VIP name.
            discountSpan.setSpan(new AbsoluteSizeSpan(18, true), 0, 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalHolder.nameText.setText(discountSpan);
            finalHolder.priceText.setText(String.format(getString(AppResources.StringRes.exchange_vip_count),
                    exchangeBean.getCoins()));
            // The listener is set on every bind, so a recycled cell always acts on the offer at
            // its current position.
            finalHolder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is counted before the login and balance checks, as with the VIP
                    // button.
                    EventTracker.getInstance().builder()
                            .setDescription("优惠券兑换点击数")
                            .setPrimaryKey(119000)
                            .setSecondaryKey(19)
                            .build()
                            .report(context);
                    if (showExchangeDialog(exchangeBean)) {
                        return;
                    }
                    Log.d("CoinsMallActivity", "onClick: exchangeBean=" + exchangeBean);
                    String content = String.format(getString(AppResources.StringRes.exchange_content_hint),
                            exchangeBean.getCoins(), exchangeBean.getName());
                    // The coupon note is filled from the offer's times, name and eday values, in
                    // that order.
                    String tickets = String.format(getString(AppResources.StringRes.exchange_coupon_tip),
                            exchangeBean.getTimes(), exchangeBean.getName(), exchangeBean.getEday());
                    PointsApi.showExchangeConfirmDialog(context, content, tickets, new DialogUtil.DialogClickListener() {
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
                            // Coupons are exchanged with type 6, where the VIP item uses 5.
                            PointsApi.exchange(context, 6, exchangeBean.getId(), new HttpUtil.StringCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    Log.d("CoinsMallActivity", "onSuccess: response=" + response);
                                    ToastUtil.showToast(context, context.getString(AppResources.StringRes.exchange_success), false);
                                    // Refreshes the header total after the coins are spent.
                                    loadCoinsBalance();
                                    EventTracker.getInstance().builder()
                                            .setDescription("优惠券兑换成功数")
                                            .setPrimaryKey(119000)
                                            .setSecondaryKey(20)
                                            .build()
                                            .report(context);
                                }

                                @Override
                                public void onFailure(String info) {
                                    Log.d("CoinsMallActivity", "onFailed: EXCHANGE_COUPON_TASK=" + info);
                                    // Uses the same rule as the VIP path: the text before the
                                    // first underscore, with "2" opening the task dialog.
                                    String code = info.split("_")[0];
                                    if (TextUtils.equals(code, "2")) {
                                        showTaskDialog();
                                    }
                                }
                            });
                        }
                    });
                }
            });
            return view;
        }
    }

    /**
     * Caches a cell's three views in the cell's tag, so rebinding skips the lookups.
     */
    class ExchangeViewHolder {
        TextView nameText;
        TextView exchangeButton;
        TextView priceText;
    }
}
