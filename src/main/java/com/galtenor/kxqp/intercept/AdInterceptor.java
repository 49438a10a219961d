/*
 * Decides whether an ad may be shown. Only non-VIP display styles qualify, and only while the
 * "user_status" preference (true by default) is still set. If either time check on the recorded
 * time passes, the flag is cleared for good, so every later call returns false without checking
 * the time again.
 */
package com.galtenor.kxqp.intercept;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.appmanager.util.TimeFormatUtil;

/**
 * 看广告拦截器
 */
public class AdInterceptor implements Interceptor<Boolean>{

  private Context context;

  public AdInterceptor(Context context){
    this.context = context;
  }

  @Override public Boolean intercept(Chain chain) {
    boolean showAd = false;
    Log.d("AdInterceptor", "AdInterceptor: style = " + GlobalConfigStore.getDisplayStyle(context));
    if (GlobalConfigStore.isNotVipStyle(context)) {
      boolean userStatus = PrefsHelper
          .getBoolean(context, "user_phone_info", "user_status", true);
      if (userStatus) {
        // Both checks take the same recorded time, each with its own threshold.
        boolean isNotUa = TimeFormatUtil.isExpired(GlobalConfigStore.getRecordedTime(context), 3);
        boolean isNotFB = TimeFormatUtil.isOutdated(GlobalConfigStore.getRecordedTime(context), 2);
        if (isNotUa || isNotFB) {
          // 任一条件成立时关闭用户状态，不再显示广告
          PrefsHelper.putBoolean(context, "user_phone_info",
              "user_status", false);
        } else {
          showAd = true;
        }
      }
    }
    return showAd;
  }
}
