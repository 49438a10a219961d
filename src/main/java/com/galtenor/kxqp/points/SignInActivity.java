/*
 * Drives the daily sign-in and coin-task screen: on resume it shows the user's login state, then
 * fetches the sign-in calendar, the task lists and the coin balance over HTTP and binds them to
 * seven date cells, two task lists and a balance label. Fetching the sign-in config also signs the
 * user in automatically when the server reports today is not signed yet, then redraws the calendar
 * and opens a dialog. Each row in TaskAdapter either claims coins through PointsApi.doTask, sends
 * the user to login or profile editing, or plays a reward ad, and a successful claim reloads the
 * task list and the balance. A two-slot timestamp array shared by the page buttons and the task
 * buttons drops clicks within one second of the previous one. The currentRid and needRefresh
 * fields decide in onResume whether the page reloads.
 */
package com.galtenor.kxqp.points;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.galtenor.kxqp.avds.AvdRewardCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.net.http.UrlBuilder;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.kxqp.points.bean.SignConfig;
import com.galtenor.kxqp.points.bean.SignTask;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.UserInfoEditActivity;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.widget.CustomListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 签到页界面
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set to the activity itself in onCreate; every request, toast, dialog and intent on this page
     * uses it.
     */
    private Context context;
    /**
     * Bound to the main looper, so the posted page refresh and the automatic sign-in request start
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The "USERINFO" preferences opened in onCreate; the name fallback in refreshPage and the
     * adapter's phone and profile checks read from it.
     */
    private SharedPreferences userPrefs;
    private TextView userNameView;
    private ImageView userAvatarView;
    private TextView signDateView;
    /**
     * Filled by initViews with date_1 to date_7 in that order, so index i is sign-in day i + 1 in
     * showSignConfig.
     */
    List<TextView> dateViews = new ArrayList<>();
    private CustomListView newUserTaskList;
    private CustomListView everydayTaskList;
    /**
     * Last sign-in config received from the server; replaced on each successful fetch, and its day
     * counter is raised locally after an automatic sign-in.
     */
    private SignConfig signConfig;
    private TaskAdapter newUserAdapter;
    private TaskAdapter everydayAdapter;
    private TextView coinsCountView;
    /**
     * Result dialog returned by PointsApi.showSignDialog after an automatic sign-in; dismissed in
     * onDestroy.
     */
    private Dialog dialog;
    /**
     * Account id recorded at the last onPause; onResume reloads the page when the current id
     * differs. It starts as "0".
     */
    private String currentRid = "0";
    /**
     * When true, the next onResume reloads. It starts true so the first resume always loads; task
     * clicks that open profile editing set it again, and closing a reward ad clears it.
     */
    private boolean needRefresh = true;
    /**
     * Rolling pair of click times: slot 0 holds the previous click, slot 1 the latest. Both
     * onClick methods shift and compare them, so a click less than 1000 ms after any earlier click
     * on the page or on a task row is ignored; a rejected click still records its own time.
     */
    private long[] clickTimes = new long[2];

    /**
     * Fetches the coin balance and writes it into the balance label followed by " >"; for example
     * a coins value of "120" shows "120 >".
     */
    private void loadCoinsBalance() {
        PointsApi.getCoinsBalance(context, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String info) {
                Log.d("SignInActivity", "getCoinsBalance: response=" + info);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Without a data object the label keeps its old text; a missing coins field
                    // gives optString's empty string, so the label becomes just " >".
                    if (data != null) {
                        String coins = data.optString("coins");
                        if (coinsCountView != null) {
                            coinsCountView.setText(coins.concat(" >"));
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the label is left as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed request is only logged.
                Log.d("SignInActivity", "onFailed: info=" + message);
            }
        });
    }

    /**
     * Paints the seven date cells: cells before the signed day count get the signed icon and no
     * text, later cells get the normal background and "+reward" from the config list at the same
     * index. For example day 3 with seven rewards marks cells 1 to 3 and labels cells 4 to 7. A
     * null list leaves the cells untouched, but the signed-days label below is still set.
     */
    private void showSignConfig(SignConfig signConfig) {
        if (signConfig != null) {
            Log.d("SignInActivity", "onSuccess: config=" + signConfig.toString());
            List<String> config = signConfig.getConfig();
            if (config != null) {
                for (int i = 0; i < dateViews.size(); i++) {
                    TextView dateView = dateViews.get(i);
                    String text;
                    if (i < signConfig.getDay()) {
                        //到第几天，即签到的天数
                        dateView.setBackgroundResource(AppResources.DrawableRes2.icon_signed);
                        text = null;
                    } else {
                        dateView.setBackgroundResource(AppResources.DrawableRes2.bg_sign_in_coins_date);
                        // A cell beyond the end of the reward list still gets the normal
                        // background but skips setText, so it keeps whatever text it had.
                        if (i >= config.size()) {
                            continue;
                        }
                        text = "+" + config.get(i);
                        Log.d("SignInActivity", "onSuccess: text=" + text);
                    }
                    dateView.setText(text);
                }
            }
            if (signDateView != null) {
                // has_signed_date is a format string filled with the signed day count.
                signDateView.setText(String.format(getString(AppResources.StringRes.has_signed_date), signConfig.getDay()));
            }
        }
    }

    /**
     * Requests the task lists with the common PointsApi parameters and hands the new-user and
     * everyday lists to their adapters.
     */
    private void loadTaskConfig() {
        Map<String, String> map = PointsApi.getRequestParams(context);
        String requestUrl = UrlBuilder.build(CommonData.COINS_TASK_CONFIG_URL, map);
        Log.d("SignInActivity", "getTaskConfig: requestUrl=" + requestUrl);
        HttpUtil.getInstance().fetch(requestUrl, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String info) {
                Log.d("SignInActivity", "onSuccess: taskConfig response=" + info);
                try {
                    Gson gson = new Gson();
                    Type beanType = new TypeToken<ResponseData<SignTask>>() {
                    }.getType();
                    ResponseData<SignTask> response = gson.fromJson(info, beanType);
                    Log.d("SignInActivity", "onSuccess: signTask=" + response);
                    // Only a code of 1 updates the lists; another code leaves the adapters as they
                    // were, and a null response or data throws here and is swallowed by the catch
                    // below.
                    if (response.code == 1) {
                        SignTask signTask = response.data;
                        List<SignTask.TaskBean> newUser = signTask.getNewUser();
                        List<SignTask.TaskBean> day = signTask.getDay();
                        // A null list or a missing adapter skips that list only; the other one is
                        // still updated.
                        if (newUserAdapter != null && newUser != null) {
                            newUserAdapter.setTasks(newUser);
                        }
                        if (everydayAdapter != null && day != null) {
                            everydayAdapter.setTasks(day);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed request is only logged and the lists stay unchanged.
                Log.d("SignInActivity", "onFailed: info=" + message);
            }
        });
    }

    /**
     * Fetches the sign-in config, stores and shows it, and when the server reports today as not
     * signed, posts the sign-in task and then redraws, reloads the balance and opens the result
     * dialog.
     */
    private void loadSignConfig() {
        Map<String, String> map = PointsApi.getRequestParams(context);
        String requestUrl = UrlBuilder.build(CommonData.COINS_SIGN_CONFIG_URL, map);
        Log.d("SignInActivity", "onCreate: requestUrl=" + requestUrl);

        HttpUtil.StringCallback stringCallback = new HttpUtil.StringCallback() {

            @Override
            public void onSuccess(String result) {
                Log.d("SignInActivity", "getSignConfig: response=" + result);
                try {
                    Gson gson = new Gson();
                    Type beanType = new TypeToken<ResponseData<SignConfig>>() {
                    }.getType();
                    // This local ResponseData exists only inside the try; after the block the name
                    // signConfig refers to the activity field again.
                    ResponseData<SignConfig> signConfig = gson.fromJson(result, beanType);
                    if (signConfig != null) {
                        // A response with null data replaces the field with null; showSignConfig
                        // then does nothing.
                        SignInActivity.this.signConfig = signConfig.data;
                        showSignConfig(SignInActivity.this.signConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reads the field, so a failed parse keeps the previous config and can still
                // trigger sign-in from it; on the very first load a failure leaves it null and
                // nothing happens. getToday() of 0 means today is not signed yet.
                if (signConfig != null && signConfig.getToday() == 0) {
                    //今天尚未签到
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 4 is passed as the task type for sign-in, the same argument the
                            // adapters fill with 1 or 2. The runnable reads the field again when
                            // it runs.
                            PointsApi.doTask(context, 4, signConfig.getId(), new HttpUtil.StringCallback() {
                                @Override
                                public void onSuccess(String info) {
                                    Log.d("SignInActivity", "onSuccess: doTask SIGN_IN_TASK" + String.valueOf(signConfig));
                                    // The day count is raised locally instead of refetching, so
                                    // the calendar shows the new signed cell at once; for example
                                    // day 2 becomes 3 and cell 3 turns to the signed icon.
                                    signConfig.setDay(signConfig.getDay() + 1);
                                    showSignConfig(signConfig);
                                    loadCoinsBalance();
                                    // Kept in the field so onDestroy can dismiss it.
                                    dialog = PointsApi.showSignDialog(context, signConfig);
                                }

                                @Override
                                public void onFailure(String message) {
                                    Log.d("SignInActivity", "onFailed: SIGN_IN_TASK info=" + message);
                                }
                            });
                        }
                    });

                }
            }

            @Override
            public void onFailure(String message) {
                // A failed request is only logged; the calendar keeps its previous state.
                Log.d("SignInActivity", "getSignConfig: info=" + message);
            }
        };
        HttpUtil.getInstance().fetch(requestUrl, stringCallback);

    }

    /**
     * Binds views and click listeners once from onCreate; refreshPage and showSignConfig rely on
     * these fields being set before they run.
     */
    private void initViews() {
        findViewById(AppResources.IdRes.back).setOnClickListener(this);
        findViewById(AppResources.IdRes.rules).setOnClickListener(this);
        userAvatarView = findViewById(AppResources.IdRes.user_avatar_icon);
        userNameView = findViewById(AppResources.IdRes.user_name);
        userAvatarView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        signDateView = findViewById(AppResources.IdRes.text_sign_date);
        TextView date1 = findViewById(AppResources.IdRes.date_1);
        TextView date2 = findViewById(AppResources.IdRes.date_2);
        TextView date3 = findViewById(AppResources.IdRes.date_3);
        TextView date4 = findViewById(AppResources.IdRes.date_4);
        TextView date5 = findViewById(AppResources.IdRes.date_5);
        TextView date6 = findViewById(AppResources.IdRes.date_6);
        TextView date7 = findViewById(AppResources.IdRes.date_7);
        // The order of these adds fixes the day index used by showSignConfig.
        dateViews.add(date1);
        dateViews.add(date2);
        dateViews.add(date3);
        dateViews.add(date4);
        dateViews.add(date5);
        dateViews.add(date6);
        dateViews.add(date7);
        newUserTaskList = findViewById(AppResources.IdRes.new_user_task_list);
        everydayTaskList = findViewById(AppResources.IdRes.everyday_task_list);
        LinearLayout layout = findViewById(AppResources.IdRes.coin_mall_layout);
        // Reports one display event for the coin mall entry each time the views are built.
        EventTracker.getInstance().builder().setDescription("金币商城入口的展示").setPriKey(119000).setSecKey(14).build().report(context);
        layout.setOnClickListener(this);
        coinsCountView = findViewById(AppResources.IdRes.coins_count);
        coinsCountView.setOnClickListener(this);
        //是否展示每日任务下的激励视频入口
        RelativeLayout everydayTaskLayout = findViewById(AppResources.IdRes.everyday_task_layout);
        // The everyday task section is shown only when InitFactory returns an ad factory for type
        // 31; with none it is hidden.
        AvdsFactory adsBean = InitFactory.getFactoryByType(context, 31);
        Log.d("SignInActivity", "getRewardAd: adsFactory = " + adsBean);
        everydayTaskLayout.setVisibility(adsBean == null ? View.GONE : View.VISIBLE);
        ((RequestBuilder) Glide.with(context).asDrawable().load("https://static.example/app_img/55/1601373696473539.png").placeholder(AppResources.DrawableRes2.default_icon)).into((ImageView)findViewById(AppResources.IdRes.gold_mall_icon));
    }

    /**
     * Redraws the user header, creates each task adapter on the first call, and when the network
     * is up starts three independent loads whose order does not matter. It runs from onResume
     * through the handler.
     */
    private void refreshPage() {
        if (!ConfigManager.getInstance().isLoggedIn(context)) {
            userNameView.setText(context.getString(AppResources.StringRes.no_login));
        } else {
            //已登录
            Bitmap bm = BitmapUtil.decodeBitmap(BitmapUtil.getImageDir(context) + "usericon" + ConfigManager.getInstance().getRid(context), 400, 400);
            // The avatar file is named after the account id; when it is missing or cannot be
            // decoded, the login icon is shown instead.
            if (bm != null) {
                //本地有头像
                userAvatarView.setImageBitmap(BitmapUtil.cropBitmap(bm, 400, 400, 0, 0));
            } else {
                userAvatarView.setImageResource(AppResources.DrawableRes2.icon_login);
            }
            String nickName = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_NICKNAME);
            // Name fallback order: nickname, then the masked phone number, then the generic
            // has_login text.
            if (TextUtils.isEmpty(nickName)) {
                //没填昵称，取手机号
                String phoneNumber = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(phoneNumber)) {
                    userNameView.setText(AppResources.StringRes.has_login);
                } else {
                    // Masks characters 4 to 7 of the phone number, so an 11-digit value such as
                    // 12345678901 becomes 123****8901; the substring calls expect at least seven
                    // characters.
                    nickName = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                    userNameView.setText(nickName);
                }
            } else {
                userNameView.setText(nickName);
            }
        }
        // Each adapter is created only once and reused; later loads only swap its list. Type 1 is
        // the new-user list, type 2 the everyday list.
        if (newUserTaskList != null && newUserAdapter == null) {
            newUserAdapter = new TaskAdapter(1);
            newUserTaskList.setAdapter(newUserAdapter);
        }
        if (everydayTaskList != null && everydayAdapter == null) {
            everydayAdapter = new TaskAdapter(2);
            everydayTaskList.setAdapter(everydayAdapter);
        }
        // When offline, a toast is shown and all three loads are skipped; the header above has
        // already been updated.
        if (!PhoneInfoUser.isNetworkConnected(this)) {
            ToastUtil.showToast(context, context.getString(AppResources.StringRes.umcsdk_network_error), false);
            return;
        }
        loadSignConfig();
        loadTaskConfig();
        loadCoinsBalance();
    }

    /**
     * Handles the page buttons after the shared fast-click check; the avatar and name open coin
     * details when logged in and otherwise open login with a slide animation.
     */
    @Override
    public void onClick(View v) {
        // The previous time moves into slot 0 before now is stored; for example clicks at 5000 ms
        // and 5600 ms differ by 600 ms, so the second one is dropped.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 1000L) {
            LogUtil.log("SignInActivity", "onClick: fast click in 1000ms");
            return;
        }
        int viewId = v.getId();
        // Login state is read again on every click rather than cached.
        boolean isLogin = ConfigManager.getInstance().isLoggedIn(context);
        if (viewId == AppResources.IdRes.back) {
            finish();
        } else if (viewId == AppResources.IdRes.rules) {
            startActivity(new Intent(context, SignInRulesActivity.class));
        } else if (viewId == AppResources.IdRes.coin_mall_layout) {
            EventTracker.getInstance().builder().setDescription("金币商城入口的点击").setPriKey(119000).setSecKey(15).build().report(context);
            //金币商城
            startActivity(new Intent(context, CoinsMallActivity.class));
        } else if (viewId == AppResources.IdRes.user_avatar_icon || viewId == AppResources.IdRes.user_name) {
            if (isLogin) {
                startActivity(new Intent(context, CoinsDetailActivity.class));
            } else {
                startActivity(new Intent(context, LoginActivity.class));
                overridePendingTransition(AppResources.AnimRes.slide_left_in, AppResources.AnimRes.slide_left_out);
            }
        } else if (viewId == AppResources.IdRes.coins_count) {
            startActivity(new Intent(context, CoinsDetailActivity.class));
        }
    }

    /**
     * Sets up the layout, the preferences and the views; data loading waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitleBarEnabled(false);
        setStatusBarTintEnabled(false);
        setContentView(AppResources.LayoutRes.activity_sign_in);
        // Must be opened before the refresh that onResume posts, which reads the nickname and
        // phone from it.
        userPrefs = getSharedPreferences("USERINFO", Activity.MODE_PRIVATE);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog opened after an automatic sign-in, if one was shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The account id is recorded on leaving, so a login or logout done on another screen is
        // noticed on return.
        currentRid = ConfigManager.getInstance().getRid(context);
    }

    /**
     * Reloads only when the account id changed since onPause or needRefresh is set; the refresh is
     * posted to the handler instead of running inline.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarDrawable(context, getResources().getDrawable(AppResources.DrawableRes2.bg_sign_in_status_bar));
        //账号变化或需要刷新时，刷新页面
        String rid = ConfigManager.getInstance().getRid(context);
        LogUtil.log("SignInActivity", "onResume: rid=" + rid + ", currentRid=" + currentRid + ", " + needRefresh);
        if (!TextUtils.equals(rid, currentRid) || needRefresh) {
            // Cleared before posting, so later resumes reload only when the id changes or
            // something sets the flag again.
            needRefresh = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshPage();
                }
            });
        }
    }

    /**
     * Binds one task list. Type 1 rows show only the reward, type 2 rows also show used and
     * allowed times, and the type is sent to PointsApi.doTask when a task is claimed.
     */
    class TaskAdapter extends BaseAdapter {
        /**
         * Starts empty so getCount returns 0 until setTasks replaces it with the server list.
         */
        List<SignTask.TaskBean> tasks = new ArrayList<>();
        public int type;

        /**
         * Cached row views, stored as the row's tag so recycled rows skip the lookups.
         */
        class TaskViewHolder {
            ImageView icon;
            TextView name;
            TextView reward;
            TextView action;
        }

        public TaskAdapter(int type) {
            this.type = type;
        }

        /**
         * The phone counts as bound when a non-empty phone number is stored.
         */
        private boolean isPhoneBound() {
            String phoneNumber = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            return !TextUtils.isEmpty(phoneNumber);
        }

        /**
         * The profile counts as complete only when birthday, province, city and job are non-empty
         * and sex is 1 or 2; for example sex 0 with everything else filled is incomplete.
         */
        private boolean isProfileComplete() {
            String birthday = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_BIRTHDAY);
            int sex = ConfigManager.getInstance().getInt(userPrefs, CommonData.USER_SEX);
            String province = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_PROVINCE);
            String city = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_CITY);
            String job = ConfigManager.getInstance().getString(userPrefs, CommonData.USER_JOB);
            return !(TextUtils.isEmpty(birthday) || (sex != 1 && sex != 2)
                    || TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(job));
        }

        /**
         * Zeroing slot 1 of clickTimes makes the first click after a reload look far older than
         * 1000 ms, so a claim right after the list refreshes is not dropped.
         */
        public void setTasks(List<SignTask.TaskBean> tasks) {
            this.tasks = tasks;
            clickTimes[1] = 0;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int i) {
            return tasks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the tagged holder when present, fills name and reward, picks the icon and button
         * label by task id, and installs a fresh click listener for this row's task.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            SignTask.TaskBean taskBean;
            TaskViewHolder holder;
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof TaskViewHolder) {
                holder = (TaskViewHolder) convertView.getTag();
            } else {
                holder = new TaskViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.item_sign_task_layout, null);
                holder.icon = convertView.findViewById(AppResources.IdRes.task_icon);
                holder.name = convertView.findViewById(AppResources.IdRes.task_name);
                holder.reward = convertView.findViewById(AppResources.IdRes.task_reward);
                holder.action = convertView.findViewById(AppResources.IdRes.get_task);
                convertView.setTag(holder);
            }
            taskBean = tasks.get(i);
            Log.d("SignInActivity", "getView: taskBean=" + taskBean);
            holder.name.setText(taskBean.getName());
            // Everyday rows use a second format that adds used and allowed times, e.g. coins, 1
            // and 3 for a task done once out of three.
            String reward = String.format(getString(AppResources.StringRes.new_user_task_reward), taskBean.getCoins());
            if (type == 2) {
                //每日任务：金币数及完成次数
                reward = String.format(getString(AppResources.StringRes.everyday_task_reward), taskBean.getCoins(), taskBean.getUse_times(), taskBean.getTimes());
            }
            holder.reward.setText(reward);
            // A task is done once used times reach allowed times, e.g. 3 of 3; a done row's button
            // is selected and its clicks return at once.
            boolean isOver = taskBean.getUse_times() >= taskBean.getTimes();
            String url = null;
            // Ids "1" to "4" choose icon and label; "2" and "3" show go_to_complete until the
            // phone is bound or the profile is complete, and "4" starts as go_to_complete until an
            // ad closes. Other ids leave url null and do not set the button label.
            switch (taskBean.getId()) {
                case "1":
                    url = "https://static.example/app_img/54/1601373684956775.png";
                    holder.action.setText(isOver ? AppResources.StringRes.has_got_it : AppResources.StringRes.get_it_now);
                    break;
                case "2":
                    url = "https://static.example/app_img/56/1601373706365649.png";
                    boolean isBound = isPhoneBound();
                    if (isOver) {
                        holder.action.setText(AppResources.StringRes.has_got_it);
                    } else {
                        holder.action.setText(isBound ? AppResources.StringRes.get_it_now : AppResources.StringRes.go_to_complete);
                    }
                    break;
                case "3":
                    url = "https://static.example/app_img/53/1601373673166506.png";
                    boolean isComplete = isProfileComplete();
                    if (isOver) {
                        holder.action.setText(AppResources.StringRes.has_got_it);
                    } else {
                        holder.action.setText(isComplete ? AppResources.StringRes.get_it_now : AppResources.StringRes.go_to_complete);
                    }
                    break;
                case "4":
                    url = "https://static.example/app_img/58/1601373731464576.png";
                    holder.action.setText(isOver ? AppResources.StringRes.has_got_it : AppResources.StringRes.go_to_complete);
                    break;
            }

            ((RequestBuilder) Glide.with(context).asDrawable().load(url).placeholder(AppResources.DrawableRes2.default_icon)).into(holder.icon);
            holder.action.setSelected(isOver);
            // Final copies let the listener read this row's holder and done state.
            final TaskViewHolder boundHolder = holder;
            final boolean isOverF = isOver;
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("SignInActivity", "onClick: taskComplete=" + isOverF + ", " + taskBean.getId());
                    if (isOverF) {
                        return;
                    }
                    // The same shared throttle as the page onClick, applied only to rows not yet
                    // done.
                    clickTimes[0] = clickTimes[1];
                    clickTimes[1] = System.currentTimeMillis();
                    if (clickTimes[1] - clickTimes[0] < 1000L) {
                        LogUtil.log("SignInActivity", "onClick: fast click in 1000ms");
                        return;
                    }
                    boolean isLogin = ConfigManager.getInstance().isLoggedIn(context);
                    switch (taskBean.getId()) {
                        // The welcome task is claimed directly; success reloads tasks and balance,
                        // toasts "+coins" and reports the amount, which Integer.parseInt needs to
                        // be a plain integer.
                        case "1":
                            EventTracker.getInstance().builder().setDescription("见面礼'领取'按钮点击数").setPriKey(119000).setSecKey(5).build().report(context);
                            PointsApi.doTask(context, type, taskBean.getId(), new HttpUtil.StringCallback() {
                                @Override
                                public void onSuccess(String info) {
                                    Log.d("SignInActivity", "onSuccess: doTask 1 =" + info);
                                    loadTaskConfig();
                                    ToastUtil.showToast(context, "+" + taskBean.getCoins(), false);
                                    loadCoinsBalance();
                                    EventTracker.getInstance().builder().setDescription("见面礼金币领取成功").setPriKey(119000).setSecKey(6).setIntValue(Integer.parseInt(taskBean.getCoins())).build().report(context);
                                }

                                @Override
                                public void onFailure(String message) {
                                }
                            });
                            break;
                        case "2":
                            // The click event is reported only while the user still has a step to
                            // do; then not logged in opens login, no bound phone opens profile
                            // editing and marks the page for reload, and otherwise the task is
                            // claimed.
                            if (!isLogin || !isPhoneBound()) {
                                EventTracker.getInstance().builder().setDescription("注册绑定'去完成'按钮点击数").setPriKey(119000).setSecKey(7).build().report(context);
                            }
                            if (!isLogin) {
                                startActivity(new Intent(context, LoginActivity.class));
                                return;
                            } else if (!isPhoneBound()) {
                                startActivity(new Intent(context, UserInfoEditActivity.class));
                                // Returning from profile editing then reloads the list, so the
                                // label can switch to get_it_now.
                                needRefresh = true;
                                return;
                            }
                            PointsApi.doTask(context, type, taskBean.getId(), new HttpUtil.StringCallback() {
                                @Override
                                public void onSuccess(String info) {
                                    Log.d("SignInActivity", "onSuccess: doTask 1 =" + info);
                                    loadTaskConfig();
                                    ToastUtil.showToast(context, "+" + taskBean.getCoins(), false);
                                    loadCoinsBalance();
                                    EventTracker.getInstance().builder().setDescription("注册绑定金币领取成功").setPriKey(119000).setSecKey(8).setIntValue(Integer.parseInt(taskBean.getCoins())).build().report(context);
                                }

                                @Override
                                public void onFailure(String message) {
                                }
                            });
                            break;
                        case "3":
                            // Same flow as the phone task, gated on isProfileComplete instead.
                            if (!isLogin || !isProfileComplete()) {
                                EventTracker.getInstance().builder().setDescription("完善资料'去完成'按钮点击数").setPriKey(119000).setSecKey(9).build().report(context);
                            }
                            if (!isLogin) {
                                startActivity(new Intent(context, LoginActivity.class));
                                return;
                            } else if (!isProfileComplete()) {
                                startActivity(new Intent(context, UserInfoEditActivity.class));
                                needRefresh = true;
                                return;
                            }
                            PointsApi.doTask(context, type, taskBean.getId(), new HttpUtil.StringCallback() {
                                @Override
                                public void onSuccess(String info) {
                                    Log.d("SignInActivity", "onSuccess: doTask 1 =" + info);
                                    ToastUtil.showToast(context, "+" + taskBean.getCoins(), false);
                                    loadCoinsBalance();
                                    loadTaskConfig();
                                    EventTracker.getInstance().builder().setDescription("完善资料金币领取成功").setPriKey(119000).setSecKey(10).setIntValue(Integer.parseInt(taskBean.getCoins())).build().report(context);
                                }

                                @Override
                                public void onFailure(String message) {
                                    Log.d("SignInActivity", "onFailed: 4 info=" + message);
                                }
                            });
                            break;
                        case "4":
                            // The button label is the state: get_it_now, set by onAdClose, means
                            // the ad was watched and the coins can be claimed, while any other
                            // label starts the ad. A list reload rebinds the label to
                            // go_to_complete unless the task is done.
                            if (TextUtils.equals(boundHolder.action.getText(), context.getString(AppResources.StringRes.get_it_now))) {
                                PointsApi.doTask(context, type, taskBean.getId(), new HttpUtil.StringCallback() {
                                    @Override
                                    public void onSuccess(String info) {
                                        Log.d("SignInActivity", "onSuccess: doTask 1 =" + info);
                                        ToastUtil.showToast(context, "+" + taskBean.getCoins(), false);
                                        loadCoinsBalance();
                                        loadTaskConfig();
                                        EventTracker.getInstance().builder().setDescription("激励视频金币领取成功数").setPriKey(119000).setSecKey(13).setIntValue(Integer.parseInt(taskBean.getCoins())).build().report(context);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        Log.d("SignInActivity", "onFailed: info=" + message);
                                    }
                                });
                                break;
                            } else {
                                EventTracker.getInstance().builder().setDescription("激励视频'去完成'按钮的点击数").setPriKey(119000).setSecKey(11).build().report(context);
                                //去观看激励视频
                                RewardAdUtil.getInstance(context).checkToReward((Activity) context, 8, new AvdRewardCallBack() {
                                    @Override
                                    public void onAdLoaded(ViewGroup adContainer, Avds_TongjiData tongjiData) {
                                        Log.d("SignInActivity", "onAdLoaded: ");
                                    }
                                    @Override
                                    public void onAdShow() {
                                        Log.d("SignInActivity", "onAdShow: ");
                                    }
                                    @Override
                                    public void onAdclick(Avds_TongjiData tongjiData) {
                                    }
                                    @Override
                                    public void onError(String msg, int rewardStage) {
                                    }
                                    @Override
                                    public void onAdClose() {
                                        Log.d("SignInActivity", "onAdClose: " + taskBean.getId());
                                        // Clearing needRefresh stops onResume from reloading
                                        // unless the account changed; a reload would rebind this
                                        // row and replace the get_it_now label set next.
                                        needRefresh = false;
                                        boundHolder.action.setText(AppResources.StringRes.get_it_now);
                                        //记录观看激励视频的次数
                                        EventTracker.getInstance().builder().setDescription("激励视频成功观看视频次数").setPriKey(119000).setSecKey(12).build().report(context);
                                    }
                                    @Override
                                    public void onComplete() {
                                        Log.d("SignInActivity", "onComplete: ");
                                    }
                                });
                            }
                            break;
                    }
                }
            });
            // The same row view is returned whether it was recycled or newly inflated.
            return convertView;
        }

    }

}
