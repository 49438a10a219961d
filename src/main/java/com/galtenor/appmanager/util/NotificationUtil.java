/*
 * Builds Android notifications and optionally posts them. NotificationBuilder collects the
 * settings and passes them to createNotification, which first creates a channel through
 * createNotificationChannel2 and then uses the platform Notification.Builder with that channel
 * when both the device and the app target API 26 or higher, or NotificationCompat.Builder
 * otherwise. The finished notification gets auto-cancel, optionally no-clear, and is posted only
 * when notify is set; any exception is caught and the method returns whatever was built, possibly
 * null.
 */
package com.galtenor.appmanager.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galtenor.kxqp.res.AppResources;

public class NotificationUtil {

    public static class NotificationBuilder {
        private String iconName;
        private String title;
        private String text;
        private PendingIntent intent;
        /**
         * -1 means "not set"; createNotificationChannel2 turns it into IMPORTANCE_LOW.
         */
        private int importance = -1;
        private boolean noClear;
        private boolean notify;
        private int notificationId;
        /**
         * Large icon is on by default; the other flags default to false and the id to 0.
         */
        private boolean showLargeIcon = true;

        /**
         * Does not post anything unless setNotify(true) was called; otherwise the caller gets the
         * notification to post or use itself.
         */
        public Notification build(Context context) {
            return createNotification(context, iconName, title, text, intent, importance, notificationId, noClear, notify, showLargeIcon);
        }

        public NotificationBuilder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public NotificationBuilder setIntent(PendingIntent intent) {
            this.intent = intent;
            return this;
        }

        public NotificationBuilder setIconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public NotificationBuilder setNotify(boolean notify) {
            this.notify = notify;
            return this;
        }

        public NotificationBuilder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotificationBuilder setNoClear(boolean noClear) {
            this.noClear = noClear;
            return this;
        }

        public NotificationBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public NotificationBuilder setShowLargeIcon(boolean showIcon) {
            this.showLargeIcon = showIcon;
            return this;
        }
    }

    /**
     * 创建通知
     * @param context
     * @param smallIconName 小图标
     * @param title 标题
     * @param text 内容
     * @param clickIntent 通知点击后响应的intent， 传入Null表示未定义点击响应
     * @param level
     * @param notificationId 通知的唯一ID
     * @param alwaysShow
     * @param notify
     * @param largeIcon
     * @return Notification ，如遇异常返回null
     */
    public static Notification createNotification(Context context, String smallIconName, String title, String text,
                                                  PendingIntent clickIntent, int level, int notificationId,
                                                  boolean alwaysShow, boolean notify, boolean largeIcon) {
        // Stays null when an exception is thrown before a builder finishes.
        Notification notification = null;
        try {
            // Null id and name make every notification from this method share one channel named
            // after the package.
            NotificationChannel notificationChannel = createNotificationChannel2(context, null, null, level);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d("NotificationUtil", "createNotification: title = " + title + ", " + text);
            // The channel is non-null exactly when the same API and target-SDK condition holds, so
            // this branch is taken only when a channel was created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && notificationChannel != null) {
                Notification.Builder builder = new Notification.Builder(context, notificationChannel.getId())
                        //设置通知标题
                        .setContentTitle(title)
                        //设置通知内容
                        .setContentText(text)
                        //设置小图标
                        .setSmallIcon(ResourceUtil.getDrawableId(context, smallIconName));
                // Ticker, timestamp and tap action are set only when a click intent is given.
                if (clickIntent != null) {
                    builder.setTicker(ResourceUtil.getString(context, "app_name"))
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(clickIntent);
                }

                // Large icon comes from the drawable named "icon" through ResourceUtil here, but
                // from AppResources.DrawableRes2.icon on the compat path.
                if(largeIcon){
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "icon"));
                    builder.setLargeIcon(bitmap);
                }

                notification = builder.build();

            } else {
                //创建构造器Builder
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                //设置通知标题
                builder.setContentTitle(title)
                        //设置通知内容
                        .setContentText(text)
                        //设置小图标
                        .setSmallIcon(ResourceUtil.getDrawableId(context, smallIconName));
                if (clickIntent != null) {
                    //使用PendingIntent
                    builder.setTicker(context.getString(AppResources.StringRes.app_name))
                            //设置显示时间
                            .setWhen(System.currentTimeMillis())
                            //设置点击回调
                            .setContentIntent(clickIntent)
                            //设置默认提醒（震动，声音等）
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                            //设置优先级
                            .setPriority(Notification.PRIORITY_DEFAULT);
                }

                if(largeIcon){
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.DrawableRes2.icon);
                    builder.setLargeIcon(bitmap);
                }

                notification = builder.build();
            }

            if (notification != null) {
                // Plain assignment replaces the flags the builder set with FLAG_AUTO_CANCEL, so
                // tapping removes the notification; alwaysShow adds NO_CLEAR so "clear all" leaves
                // it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                if (alwaysShow) {
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                }

                // Posting uses notificationId, so a second post with the same id replaces the
                // earlier notification instead of adding one.
                if (notify) {
                    notificationManager.notify(notificationId, notification);
                    Log.d("NotificationUtil", "notify");
                }
            }
            Log.d("NotificationUtil", "createNotification: " + notification.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * 创建渠道
     * @param context
     * @param id
     * @param name
     * @param level
     */
    public static NotificationChannel createNotificationChannel2(Context context, String id, String name, int level) {
        // On devices below API 26, or when the app targets a lower SDK, no channel is made and
        // null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            String packageName = context.getPackageName();
            // The dot is escaped because split takes a regex; for package "a.b.c" the last segment
            // "c" becomes the channel id and name.
            String[] splitPackage = packageName.split("\\.");
            Log.d("NotificationUtil", "createNotificationChannel: " + packageName + ", " + splitPackage.length);
            // 未指定 id 或名称时使用包名的最后一段
            String cId = TextUtils.isEmpty(id) ? splitPackage[splitPackage.length - 1] : id;
            String cName = TextUtils.isEmpty(name) ? splitPackage[splitPackage.length - 1] : name;
            int importance;
            // Any value other than -1 is passed straight to NotificationChannel, so callers must
            // give a valid NotificationManager importance constant.
            if (level == -1) {
                importance = NotificationManager.IMPORTANCE_LOW;
            } else {
                importance = level;
            }

            NotificationChannel notificationChannel = new NotificationChannel(cId, cName, importance);
            // Green lights, a launcher badge and full content on the lock screen.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Called on every createNotification call; registering an existing id reuses that
            // channel rather than adding a duplicate.
            notifyManager.createNotificationChannel(notificationChannel);

            return notificationChannel;
        }
        return null;
    }
}
