package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.adapter.ActivityTicketAdapter;
import com.galtenor.kxqp.bean.ActivityTicketBean;
import com.galtenor.kxqp.bean.TicketListBean;
import com.galtenor.kxqp.pay.ali.PayUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券. Lists the user's coupons. A pay page may hand over its own list through
 * setTicketJson and start this screen for a result: a tapped coupon is then returned as the
 * "ticketBean" extra. Otherwise the list is asked from the ticket server.
 */
public class MyTicketActivity extends Activity {
    private static final String TAG = "MyTicketActivity";
    private static String ticketJson;

    private ActivityTicketAdapter adapter;
    private List<ActivityTicketBean> tickets = new ArrayList<>();
    private TextView emptyText;

    public static void setTicketJson(String json) {
        ticketJson = json;
    }

    /**
     * Parses the ticket server's reply:
     * {"url":..., "currentTime":..., "endTime":..., "tickets":[{...}, ...]}. Null when unreadable.
     */
    public static TicketListBean parseTicketList(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            long currentTime = obj.optLong("currentTime");
            return new TicketListBean(obj.optString("url"), currentTime, obj.optLong("endTime"),
                    parseTickets(obj.optJSONArray("tickets"), currentTime));
        } catch (Exception e) {
            Log.e(TAG, "parseTicketList: " + e);
            return null;
        }
    }

    public static TicketListBean parseResponse(String json) {
        return parseTicketList(json);
    }

    private static List<ActivityTicketBean> parseTickets(JSONArray array, long currentTime) {
        List<ActivityTicketBean> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(ActivityTicketBean.fromJson(item, currentTime));
                }
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_ticket_list);
        findViewById(R.id.center_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.center_title)).setText(R.string.center_my_ticket);
        emptyText = findViewById(R.id.center_empty);
        ListView listView = findViewById(R.id.center_list);
        adapter = new ActivityTicketAdapter(this, tickets);
        listView.setAdapter(adapter);
        adapter.setOnTicketClickListener(new ActivityTicketAdapter.OnTicketClickListener() {
            @Override
            public void onTicketClick(int position) {
                if (getCallingActivity() != null) {
                    Intent data = new Intent();
                    data.putExtra("ticketBean", tickets.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        String handed = ticketJson;
        ticketJson = null;
        if (!TextUtils.isEmpty(handed)) {
            try {
                showTickets(parseTickets(new JSONArray(handed), System.currentTimeMillis() / 1000));
            } catch (Exception e) {
                Log.e(TAG, "ticket json: " + e);
                showTickets(new ArrayList<ActivityTicketBean>());
            }
        } else {
            requestTickets();
        }
    }

    private void requestTickets() {
        SharedPreferences sp = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        String content = RequestParamsBuilder.getInstance().buildParams(sp, this);
        if (TextUtils.isEmpty(content)) {
            showTickets(new ArrayList<ActivityTicketBean>());
            return;
        }
        HttpUtil.getInstance().post(CommonData.MY_TICKET_URL, EncryptUtil.encrypt(content), new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String response) {
                TicketListBean bean = null;
                if (!TextUtils.isEmpty(response)) {
                    bean = parseTicketList(PayUtil.xorDecodeBase64(response, CommonData.AESKey, "utf-8"));
                }
                final List<ActivityTicketBean> list = bean != null && bean.getTickets() != null
                        ? bean.getTickets() : new ArrayList<ActivityTicketBean>();
                final long currentTime = bean != null ? bean.getCurrentTime() : 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setCurrentTime(currentTime);
                        showTickets(list);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTickets(new ArrayList<ActivityTicketBean>());
                    }
                });
            }
        });
    }

    private void showTickets(List<ActivityTicketBean> list) {
        tickets.clear();
        tickets.addAll(list);
        adapter.setTickets(tickets);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
