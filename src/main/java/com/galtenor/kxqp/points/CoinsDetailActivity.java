package com.galtenor.kxqp.points;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.kxqp.net.http.UrlBuilder;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 金币明细: the user's coin balance and the records of coins earned and spent, from the points
 * server. Started with no extras from the sign-in page and the coin mall.
 */
public class CoinsDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView balanceView;
    private ListView recordList;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(AppResources.LayoutRes.activity_coins_detail);
        findViewById(AppResources.IdRes.back).setOnClickListener(this);
        balanceView = findViewById(AppResources.IdRes.coins_detail_balance);
        recordList = findViewById(AppResources.IdRes.coins_detail_list);
        emptyView = findViewById(AppResources.IdRes.coins_detail_empty);
        recordList.setEmptyView(emptyView);
        loadBalance();
        loadRecords();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.IdRes.back) {
            finish();
        }
    }

    private void loadBalance() {
        PointsApi.getCoinsBalance(context, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String info) {
                try {
                    JSONObject data = new JSONObject(info).optJSONObject("data");
                    if (data != null) {
                        balanceView.setText(data.optString("coins"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.d("CoinsDetailActivity", "getCoinsBalance: info=" + message);
            }
        });
    }

    /** Each record {"name","coins","time"} becomes a row: name, then signed coins and time. */
    private void loadRecords() {
        String url = UrlBuilder.build(CommonData.COINS_DETAIL_URL, PointsApi.getRequestParams(context));
        HttpUtil.getInstance().fetch(url, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String info) {
                try {
                    JSONObject json = new JSONObject(info);
                    if (json.optInt("code") != 1) {
                        return;
                    }
                    JSONArray data = json.optJSONArray("data");
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject record = data.getJSONObject(i);
                        Map<String, String> row = new HashMap<>();
                        row.put("name", record.optString("name"));
                        row.put("detail", record.optString("coins") + "  " + record.optString("time"));
                        rows.add(row);
                    }
                    recordList.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
                            new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.d("CoinsDetailActivity", "getCoinsDetail: info=" + message);
            }
        });
    }
}
