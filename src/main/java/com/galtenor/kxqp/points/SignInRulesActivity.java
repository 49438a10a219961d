/*
 * Shows a rules screen whose two tabs load the coins rules or the red packet rules into one
 * WebView through PointsApi.loadRules, opening on the coins rules.
 */
package com.galtenor.kxqp.points;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.appmanager.util.ToastUtil;

public class SignInRulesActivity extends BaseActivity implements View.OnClickListener {

    private WebView rulesWebView;
    /**
     * Set in onCreate before loadRules first uses it, and read by the tab handlers.
     */
    Context context;

    private void initViews() {
        ImageView backImageView = findViewById(AppResources.IdRes.back);
        LinearLayout coinsRuleLayout = findViewById(AppResources.IdRes.coins_rule);
        LinearLayout packetRuleLayout = findViewById(AppResources.IdRes.red_packet_rule);
        backImageView.setOnClickListener(this);
        coinsRuleLayout.setOnClickListener(this);
        packetRuleLayout.setOnClickListener(this);
        // Both tabs render into this same WebView, so each tap replaces the rules on display.
        rulesWebView = findViewById(AppResources.IdRes.rules_web_view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.IdRes.back) {
            finish();
        } else if (id == AppResources.IdRes.coins_rule) {
            // rule type 1: coins rules, 2: red packet rules
            PointsApi.loadRules(context, 1, rulesWebView);
        } else if (id == AppResources.IdRes.red_packet_rule) {
            PointsApi.loadRules(context, 2, rulesWebView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(AppResources.LayoutRes.activity_sign_in_rules);
        initViews();
        // Opens on the coins rules (type 1) before any tab is tapped.
        PointsApi.loadRules(context, 1, rulesWebView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns with a toast when offline; rules already loaded stay on screen.
        boolean hasNetWork = PhoneInfoUser.isNetworkConnected(this);
        if(!hasNetWork) {
            ToastUtil.showToast(context, context.getString(AppResources.StringRes.umcsdk_network_error), false);
        }
    }
}
