/*
 * Routes push-related intents to a PushService and to a chain of deferred handlers. init must run
 * first, because it stores the context and creates the PushService. The context is used to build
 * the expected action names and to read preferences, and the service is used by stop,
 * dispatchIntent and the pull helpers. setHandlerChain keeps the head of the chain for deferred
 * work and indexes each handler by name. handleAction matches the action against three
 * package-prefixed alarm actions and throttles server pulls. It returns true when it consumed the
 * action, so a subclass can skip its own handling.
 */
package com.android.spush.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.chain.handler.PushHandler;
import com.android.spush.chain.HandlerChain;
import com.android.spush.PushEnvironment;
import com.android.spush.PushTracker;
import com.android.spush.PushService;

import java.util.HashMap;

public class PushControl {
    /**
     * Set by init and read by every action match and every preference lookup below.
     */
    protected Context context;
    protected HandlerChain handlerChain;
    /**
     * Handlers keyed by their getName value; a later handler with the same name replaces the
     * earlier one.
     */
    protected final HashMap<String, PushHandler> handlers;
/**
 * Null until init and again after stop, which is why the pull and reset paths check it before use.
 */
protected PushService pushService;

    /**
     * Wall-clock millis of the last pull made by the hourly alarm; it starts at 0, so the first
     * such alarm after construction always pulls.
     */
    protected long lastPullTime;

    public PushControl() {
        handlers = new HashMap<>();
    }

    /**
     * Runs the handler chain on a new background thread, but only when auto start is on and the
     * first start has already been recorded; otherwise, or with no chain set, nothing runs.
     */
    private void startDeferredWork(){
        if (PushService.autoStart) {
            // MODE_MULTI_PROCESS from Honeycomb on makes the file be reread when another process
            // has written it; a missing key defaults to true and counts as a first start.
            boolean firstStart = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getBoolean("gameCenterFirstStart", true);
            Log.d("PushControl", "gameCenterFirstStart = " + firstStart);
            if(!firstStart){
            /*
            某些需要延时检查的动作在此处执行
             */
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (handlerChain != null) {
                            handlerChain.execute(context);
                        }
                    }
                }).start();
            }
        }
    }

    private void pullPushInfoFromServer(){
        Log.d("PushControl", "pushInfoFromServer");
        if (pushService != null) {
            pushService.fetchPushDetail();
        }
    }

    /**
     * 停止服务
     */
    public void stop() {
        // Clearing the field after destroying the service makes a second stop do nothing.
        if (pushService != null) {
            pushService.onDestroyPush();
            pushService = null;
        }
    }

    /**
     * 初始化服务
     */
    public void init(Context context, PushEnvironment pushEnvironment) {
        this.context = context;
        pushService = new PushService(context, pushEnvironment);
    }

    /**
     * 处理intent
     */
    public void dispatchIntent(Intent intent, int startId) {
        pushService.handleStart(intent, startId);
    }

    public void setHandlerChain(HandlerChain handlerChain) {
        this.handlerChain = handlerChain;
        // Walks the linked chain through next until it reaches null, registering each non-null
        // handler.
        for (HandlerChain c = handlerChain; c != null; c = c.next()) {
            PushHandler h = c.getHandler();
            if (h != null) {
                handlers.put(h.getName(), h);
            }
        }

        Log.d("PushControl", "setHandle: end");
    }

    /**
     * 处理不同事件
     * @return 返回true，代表有进一步的处理，外部不能进行处理，反之返回false
     */
    public boolean handleAction(Intent intent, String action) {
        // A null or empty action argument falls back to the intent's own action; this reassignment
        // is local only.
        if (TextUtils.isEmpty(action)) {
            action = intent.getAction();
        }

        if (action == null) {
            Log.d("PushControl", "handle: ");
            return false;
        } else if (action.equals(context.getPackageName() + ".action.PULL_INFO_ALARM")) {
            Log.d("PushControl", "pull info");
            if (PushService.autoStart) {
                // Math.abs also lets a clock set back by more than an hour trigger a pull; e.g. a
                // diff of 3,700,000 ms exceeds the 3,600,000 ms limit and pulls, while 1,800,000
                // ms does nothing.
                long diffTime = System.currentTimeMillis() - lastPullTime;
                Log.d("PushControl", "diffTime = " + diffTime);
                if (Math.abs(diffTime) > 3600000/*1hour*/) {
                    pullPushInfoFromServer();
                    // The time is stamped only when a pull was actually requested.
                    lastPullTime = System.currentTimeMillis();
                }
            }

        } else if (action != null && action.equals(context.getPackageName() + ".action.RESET_TIME_ALARM")) {
            /*
            重新设置闹钟
             */

            if (PushService.autoStart) {
                Log.d("PushControl", "reset alarm");
                if (pushService != null) {
                    pushService.resetPushAlarm();
                }
            }

           startDeferredWork();

            if (PushService.autoStart) {
                long lastResetTime = PushTracker.getLastResetTime(context);
                // Converts milliseconds to hours as a float; e.g. 9,000,000 ms gives 2.5 hours and
                // pulls, while 5,400,000 ms gives 1.5 and skips; this path does not update
                // lastPullTime.
                float hourDiff = (float) (((System.currentTimeMillis() - lastResetTime) * 1.0 / 1000/*second*/ / 60/*minute*/ / 60/*hour*/));
                Log.d("PushControl", "hourDiff = " + hourDiff);
                if (Math.abs(hourDiff) >= 2) {
                    pullPushInfoFromServer();
                }
            }
        } else if (action != null && action.equals(context.getPackageName() + ".action.SAVE_DB_OVER_ALARM")) {
            //数据库写入完成后执行延时任务
            Log.d("PushControl", "db write over");
            startDeferredWork();
        } else {
           // Unmatched actions return false so a subclass can handle them; each of the three
           // matched branches falls through to true.
           return false;
        }

        return true;
    }
}
