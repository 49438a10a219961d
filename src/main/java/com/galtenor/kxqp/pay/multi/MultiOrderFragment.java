/*
 * Shows a single-choice list of purchase options parsed from the "price_json" argument, an end
 * date and download or update hint driven by the optional "engine_json" argument, and a
 * pay-or-renew button that hands the chosen option to the hosting PayMultiAppsActivity. Arguments
 * are read in onAttach and the context is taken in onCreate. onCreateView then runs initViews
 * before initData, so the views exist before data is bound and the context is set before any
 * string lookup. The list rows and the pay button share multiOrderBeans and its selected flags,
 * and onClick dispatches on the Integer tag each clickable view carries.
 */
package com.galtenor.kxqp.pay.multi;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;
import com.galtenor.appmanager.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 二级支付界面fragment
 */

public class MultiOrderFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "MultiOrderFragment";
    private View rootView;
    private Context context;
    private ListView orderListView;
    /**
     * Replaced by the list parsed in initData; becomes null when the price argument is absent,
     * empty or not a JSON array, and initData then sets no adapter.
     */
    private ArrayList<PayOption> multiOrderBeans = new ArrayList<>();
    private RelativeLayout endDateLayout;
    private TextView endDateText;
    private TextView payOrRenewText;
    // 下载的提示
    private RelativeLayout downloadHintLayout;
    private TextView downloadTipsText;
    private Button downloadButton;
    private TextView noticeText;

    /**
     * Tab number from the arguments, -1 when the key is absent, but it keeps the int default 0 if
     * the fragment has no arguments at all; used in the notice text and, without engine info, in
     * the pay flag.
     */
    private int tab;

    // 传过来的订单信息
    private String orderJson;
    private String engineJson;
    /**
     * Parsed from engineJson; null when there is none, which switches the screen between a first
     * purchase and a renewal.
     */
    private EngineInfo multiInfo;
    private OrderAdapter orderAdapter;

    /**
     * Chooses the hint from the engine package at index posId of AppHelper.getMultiPkgs. If it is
     * not installed, a download prompt is tagged 0. If it is installed with a version code below
     * the stored multi_engine_new_vc, an update prompt is tagged 1. Otherwise the hint is hidden.
     * onClick switches on that tag, and the slot shown to the user is posId + 1, so posId 0
     * appears as 1.
     */
    private void updateDownloadHint() {
        if (null != multiInfo) {
            String download = AppHelper.getMultiPkgs(context, false).get(multiInfo.getPosId());
            int localVc = AppHelper.getVersionCode(context, download);
            // A missing stored value reads as 0.
            int newVc = PrefsHelper.getInt(context, "ext_pay_app_info",
                    "multi_engine_new_vc", 0);
            if (!AppHelper.isInstalled(context, download)) {
                downloadHintLayout.setVisibility(View.VISIBLE);
                downloadButton.setTag(0);
                downloadTipsText.setText(String.format(context.getString(AppResources.StringRes.download_multi_hint), multiInfo.getPosId() + 1));
                downloadButton.setText(ResourceUtil.getStringByName(context, "download_now"));
            } else if (localVc < newVc) {
                downloadHintLayout.setVisibility(View.VISIBLE);
                downloadButton.setTag(1);
                downloadTipsText.setText(String.format(context.getString(AppResources.StringRes.update_multi_engine_hint), multiInfo.getPosId() + 1));
                downloadButton.setText(ResourceUtil.getStringByName(context, "update_now"));
            } else {
                downloadHintLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds each PayOption to a row and keeps a single option selected: a row click clears every
     * selected flag, sets the clicked one and redraws the list.
     */
    class OrderAdapter extends BaseAdapter {

        public PayOption getOrderBean(int position) {
            return multiOrderBeans.get(position);
        }

        @Override
        public int getCount() {
            return multiOrderBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return getOrderBean(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            final ViewHolder holder;
            PayOption orderBean = multiOrderBeans.get(position);
            Log.d("MultiOrderFragment", "position = " + position + ", " + orderBean);
            // Rows are inflated once and recycled through the ViewHolder kept in the view's tag;
            // every field below is rebound on each call because a recycled view still shows its
            // previous row.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_multi_order_layout, null);
                holder.labelText = (TextView) view.findViewById(AppResources.IdRes.order_label_text);
                holder.priceText = (TextView) view.findViewById(AppResources.IdRes.order_price_text);
                holder.redTick = (ImageView) view.findViewById(AppResources.IdRes.red_tick);
                holder.payActionLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.pay_action_item);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.labelText.setText(orderBean.getLabel());
            holder.priceText.setText(orderBean.getPrice());
            holder.redTick.setVisibility(orderBean.isSelected() ? View.VISIBLE : View.GONE);
            if (orderBean.isSelected()) {
                holder.payActionLayout.setBackgroundResource(AppResources.DrawableRes.red_outline);
            } else {
                // Unselected rows drop a red outline left over from a recycled selected row;
                // setBackground exists only from API 16, so older devices keep whatever background
                // the row already had.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.payActionLayout.setBackground(null);
                }
            }
            // The listener is replaced on every binding, so the captured position is the row the
            // view currently shows.
            holder.payActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<PayOption> multiOrderBeans = MultiOrderFragment.this.multiOrderBeans;
                    for (int i = 0; i < multiOrderBeans.size(); i++) {
                        PayOption orderBean = multiOrderBeans.get(i);
                        orderBean.setSelected(false);
                    }
                    // Clearing first and then setting one flag keeps the single selection that the
                    // pay branch of onClick reads.
                    PayOption orderBean = multiOrderBeans.get(position);
                    orderBean.setSelected(true);
                    OrderAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    class ViewHolder {
        TextView labelText;
        TextView priceText;
        ImageView redTick;
        RelativeLayout payActionLayout;
    }

    /**
     * Must run after rootView is inflated. The pay text gets tag 2 here, while the download
     * button's tag is set later by updateDownloadHint, so onClick can tell the two apart.
     */
    private void initViews() {
        orderListView = rootView.findViewById(AppResources.IdRes.multi_order_layout);
        endDateLayout = rootView.findViewById(AppResources.IdRes.end_date_layout);
        endDateText = rootView.findViewById(AppResources.IdRes.end_date_text);
        payOrRenewText = rootView.findViewById(AppResources.IdRes.pay_or_renew);

        downloadHintLayout = rootView.findViewById(AppResources.IdRes.download_multi_hint);
        downloadTipsText = rootView.findViewById(AppResources.IdRes.download_multi_tips);
        downloadButton = rootView.findViewById(AppResources.IdRes.download_multi_btn);
        noticeText = rootView.findViewById(AppResources.IdRes.notice_tips);

        endDateLayout.setVisibility(View.GONE);
        downloadButton.setOnClickListener(this);
        payOrRenewText.setOnClickListener(this);
        payOrRenewText.setTag(2);
    }


    private void initData() {
        Log.d(TAG, "initData: mOrderInfo=" + orderJson);
        // Both parsers return null for missing or malformed JSON.
        multiOrderBeans = MultiPayUtil.parseOrderList(orderJson);
        multiInfo = MultiPayUtil.parseMultiInfo(engineJson);
        // With engine info the screen becomes a renewal: the end date is shown, the button reads
        // pay-again and the download hint is evaluated. Without it, the date and hint are hidden
        // and the button reads pay-now. Exceptions here are only printed, which leaves the views
        // as they were.
        try {
            if (null != multiInfo) {
                endDateLayout.setVisibility(View.VISIBLE);
                payOrRenewText.setText(context.getString(AppResources.StringRes.pay_again));
                endDateText.setText(multiInfo.getEndDate());
                updateDownloadHint();
            } else {
                endDateLayout.setVisibility(View.GONE);
                payOrRenewText.setText(context.getString(AppResources.StringRes.pay_now));
                downloadHintLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The notice takes the tab number in three places, or a literal x when tab is -1; with tab
        // 2 each placeholder receives "2".
        String tabString = "x";
        if (tab != -1) {
            tabString = String.valueOf(tab);
        }
        String format = String.format(context.getString(AppResources.StringRes.note_for_pay_multi), tabString, tabString, tabString);
        noticeText.setText(format);
        if (multiOrderBeans != null) {
            Log.d(TAG, "initData: multiOrderBeans=" + multiOrderBeans);
            // The first option is preselected so the pay button has a choice before any row is
            // clicked; an empty list still gets an adapter but no selection.
            if (!multiOrderBeans.isEmpty()) {
                multiOrderBeans.get(0).setSelected(true);
            }
            orderAdapter = new OrderAdapter();
            orderListView.setAdapter(orderAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on each resume so the hint reflects an engine installed or updated while
        // the user was away.
        updateDownloadHint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        rootView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.ly_multi_fragment, null);
        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading arguments here sets orderJson, engineJson and tab before onCreateView parses
        // them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            orderJson = arguments.getString("price_json");
            engineJson = arguments.getString("engine_json");
            tab = arguments.getInt("tab", -1);
        }
        Log.d(TAG, "onAttach: tab=" + tab + ", orderInfo = " + orderJson + "\n, mEngineInfo=" + engineJson);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The hosting activity serves as the context for resource lookups and for the cast in the
        // pay branch of onClick.
        context = getActivity();
    }

    @Override
    public void setArguments(Bundle args) {
        Log.d(TAG, "setArguments: ");
        super.setArguments(args);
        Log.d(TAG, "setArguments: " + args.getString("price_json") + "\n, mEngineInfo=" + args.getString("engine_json"));
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener carries an Integer tag: 0 for download and 1
        // for update (both from updateDownloadHint), and 2 for pay (from initViews).
        int buttonType = (int) v.getTag();
        boolean needShowMultiEngine = true;
        switch (buttonType) {
            case 0://下载
                if (null != multiInfo) {
                    ((PayMultiAppsActivity) getActivity()).downloadMultiApk(multiInfo.getUrl(), multiInfo.getMultiPkg(), multiInfo.getFileSize());
                }
                break;
            case 1:
                if (null != multiInfo) {
                    // An update downloads the engine info's url for the package resolved from
                    // posId; a fresh download uses the engine info's url and mpkg.
                    DownProgressDialogUtil.downloadStarted = true;
                    String download = AppHelper.getMultiPkgs(context, false).get(multiInfo.getPosId());
                    ((PayMultiAppsActivity) getActivity()).downloadMultiApk(multiInfo.getUrl(), download, multiInfo.getFileSize());
                }
                break;
            case 2:
                PayOption orderBean = null;
                // The loop does not stop at the first match, so the last flagged option wins; the
                // adapter keeps only one flagged.
                for (int i = 0; multiOrderBeans != null && i < multiOrderBeans.size(); i++) {
                    if (multiOrderBeans.get(i).isSelected()) {
                        orderBean = multiOrderBeans.get(i);
                    }
                }
                if (orderBean != null) {
                    Map<String, String> param = new HashMap<>();
                    // The selected price fills both the amount due and the original amount.
                    param.put("needPayMoney", orderBean.getPrice());
                    param.put("originMoney", orderBean.getPrice());
                    // 点击统计
                    EventTracker.getInstance().newEvent()
                            .setDescription("FFH引擎购买页面,立即购买或续费按钮的点击数")
                            .setPriKey(54000)
                            .setSecKey(8)
                            .build()
                            .send(context);
                    String addPkg = orderBean.getOrderId();
                    String flag;
                    // The flag is the order id followed by "2" and posId padded to three digits
                    // for a renewal, or by "1" and tab - 1 for a first purchase. For example,
                    // order id v12 with posId 3 gives v122003, and with no engine info and tab 2
                    // it gives v121001. Without engine info and with tab -1 the click is dropped,
                    // and needShowMultiEngine turns false only on the renewal path.
                    if (null != multiInfo) {
                        flag = addPkg + "2" + String.format(Locale.US,"%03d", multiInfo.getPosId());
                        needShowMultiEngine = false;
                    } else {
                        if (tab == -1) {
                            return;
                        }
                        flag = addPkg + "1" + String.format(Locale.US,"%03d", tab - 1);
                    }
                    Log.d(TAG, "onClick: flag=" + flag);
                    ((PayMultiAppsActivity) context).showPay(param, orderBean, flag,
                            needShowMultiEngine);
                }
                break;
        }


    }
}
