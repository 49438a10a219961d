/*
 * Builds and posts a high-importance notification for a push message, picking the icon name and
 * the back-stack parent from the message type. The tap action takes one of two routes. It is
 * either wrapped in a broadcast to the push notification receiver, with the real intent in the
 * "realIntent" extra, or put on a task stack so that back navigation passes through the chosen
 * parent screen.
 */
package com.android.spush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.InfoDetailActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.appmanager.util.NotificationUtil;

/**
 * 根据不同的类型，显示Notification
 */
public class NotificationHelper {
    /**
     * This overload never routes the tap through the receiver.
     */
    public static void showNotification(Context context, String type, String title, String text,
                                        Intent intent, int notifyId, boolean isClosable) {
        showNotification(context, type, title, text, intent, notifyId, isClosable, false);
    }

    public static void showNotification(Context context, String type, String title, String text,
                                        Intent intent, int notifyId, boolean isClosable, boolean needReceiver) {
        Log.d("NotificationManagerUtil", "createNotification");
        // Parents added to this builder only matter when needReceiver is false, because the
        // broadcast path never uses the builder.
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        // This default applies to any type that matches no branch, including null. The
        // officialActivity and thirdApp types change only the icon and add no parent.
        String iconName = "icon";
        if (TextUtils.equals(type, PushItem.typeVip)) {
            iconName = "icon_vip_new";
            if (GlobalConfigStore.isVipEligible(context)) {
                // When eligible, the parent is named by a class-name string rather than by the
                // class literal. Both name the same activity class.
                ComponentName componentName = new ComponentName(context,
                        "com.galtenor.kxqp.pay.ali.NewPayVipActivity");
                builder.addParentStack(componentName);
            } else {
                builder.addParentStack(NewPayVipActivity.class);
            }
        } else if (TextUtils.equals(type, PushItem.typeOfficialActivity)) {
            iconName = "icon_activity";
        } else if (TextUtils.equals(type, PushItem.typeNews)) {
            iconName = "icon_info_news";
            builder.addParentStack(PayWebViewActivity.class);
        } else if (TextUtils.equals(type, PushItem.typeUpdate)) {
            iconName = "icon_update";
            builder.addParentStack(AliWebViewActivity.class);
        } else if (TextUtils.equals(type, PushItem.typeTarget) || TextUtils.equals(type, PushItem.typeBatch)) {
            iconName = "icon_message";
            builder.addParentStack(InfoDetailActivity.class);
        } else if (TextUtils.equals(type, PushItem.typeSkipTarget)) {
            iconName = "icon_message";
            // For skipTarget, the parent stack comes from the intent's own target component, so
            // the intent must carry an explicit component.
            ComponentName componentName = intent.getComponent();
            builder.addParentStack(componentName);
        } else if (TextUtils.equals(type, PushItem.typeThirdApp)) {
            iconName = "icon_message";
        }

        PendingIntent pendingIntent;
        if (needReceiver) {
            Intent intentPushNtr = new Intent(context, PushNotificationReceiver.class);
            intentPushNtr.putExtra("realIntent", intent);
            // notifyId also serves as the request code, so each notification id gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
            pendingIntent = PendingIntent.getBroadcast(context, notifyId, intentPushNtr,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            builder.addNextIntent(intent);
            // FLAG_ONE_SHOT lets this stacked PendingIntent fire only once.
            pendingIntent = builder.getPendingIntent(notifyId, PendingIntent.FLAG_ONE_SHOT);
        }

        // isClosable is passed to setNoClear unchanged.
        new NotificationUtil.NotificationBuilder()
                .setIconName(iconName)
                .setTitle(title)
                .setText(text)
                .setNotificationId(notifyId)
                .setImportance(NotificationManager.IMPORTANCE_HIGH)
                .setNoClear(isClosable)
                .setIntent(pendingIntent)
                .setNotify(true)
                .build(context);
    }
}
