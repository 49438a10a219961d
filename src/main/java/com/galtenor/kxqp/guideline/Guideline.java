/*
 * Decides whether to show one of three per-device guide dialogs and, when it does, hands an image
 * folder and a target screen to a ShowDialogFragment. Each show method needs the notification_main
 * bitmap, an image folder named from the lowercased device model plus a suffix (in the APK assets
 * or under the game resource directory), and an AppInfo of a fixed type from the model's
 * DeviceProfile. Every path ends in the full showGuideline overload, which packs the values into a
 * Bundle and shows the fragment tagged with the model name.
 */
package com.galtenor.kxqp.guideline;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.guideline.device.AppInfo;
import com.galtenor.kxqp.guideline.device.DeviceModel;
import com.galtenor.kxqp.guideline.device.DeviceProfile;
import com.galtenor.kxqp.swipe.notch.NotchHelper;

import java.io.File;
import java.io.IOException;

/**
 * 显示各机型设置里的引导页（通知管理、关联启动、启动引导）
 */
public class Guideline {

    /**
     * The result ends with a slash, so callers append a folder name directly, e.g. base +
     * "game_res/3rd/res/" + "redmi_note_3_launch".
     */
    public static String getGameResPath(Context context) {
        return VersionManager.getInstance().getBasePath(context) + "game_res/3rd/res/";
    }

    public static String buildResName(Context context, String suffix) {
        return buildResName(context, suffix, false);
    }

    /**
     * The model is lowercased and its spaces become underscores before the suffix is appended:
     * model "Redmi Note 3" with suffix "_launch" gives "redmi_note_3_launch", or
     * "redmi_note_3_launch_engine" when isEngine is true.
     */
    public static String buildResName(Context context, String suffix, boolean isEngine) {
        String modelName = DeviceModel.getModelName(context);
        // With no model, the folder name is just the suffix, e.g. "_relevance".
        if (modelName == null) {
            modelName = "";
        }
        if (isEngine) {
            suffix = modelName.toLowerCase().replace(" ", "_").concat(suffix).concat("_engine");
        } else {
            suffix = modelName.toLowerCase().replace(" ", "_").concat(suffix);
        }
        return suffix;
    }

    /**
     * Returns true only when a dialog was shown or one is already present under the model's tag. A
     * missing bitmap, folder, profile or type-4 AppInfo, or any exception, gives false.
     */
    public static boolean showRelevanceGuideline(FragmentActivity context) {
        String model = DeviceModel.getModelName(context);

        Log.v("ShowGuideline", "showRelevanceManager model:" + model);

        // 如果没有notification_main的icon，不显示引导
        if (!hasNotificationMain(context)) {
            return false;
        }

        String girParentPath = buildResName(context, "_relevance");
        boolean is_asset = false;
        try {
            // AssetManager.list returns an empty array for a path that is not an asset folder, so
            // a non-empty listing marks the images as bundled assets. In that case girParentPath
            // stays relative.
            String[] strings = context.getAssets().list(girParentPath);
            is_asset = strings != null && strings.length != 0;
            boolean result = is_asset;
            if (!result) {
                // Otherwise the folder is checked on disk, and girParentPath becomes the absolute
                // path handed to the dialog, with is_asset still false.
                girParentPath = getGameResPath(context) + girParentPath;
                result = new File(girParentPath).exists();
            }

            if (!result) {
                Log.e("ShowGuideline", girParentPath + " is not exists");
                return false;
            }

            // A model with no DeviceProfile falls through to the final return false.
            DeviceProfile profile = DeviceProfile.forModel(model);
            if (profile != null) {
                AppInfo appInfo = profile.getAppInfo(4);
                return appInfo != null && showGuideline(model, girParentPath, appInfo.getPackageName(),
                        appInfo.getActivityName(), context, 0, is_asset, appInfo.getLocalizedHint(context));
            }
        } catch (Exception e) {
            Log.e("ShowGuideline", "e :" + e.getLocalizedMessage());
        }
        return false;
    }

    public static boolean showLaunchGuideline(FragmentActivity context, boolean isEngine) {
        return showLaunchGuidelineInternal(context, isEngine, true,null);
    }

    public static boolean showLaunchGuidelineForModel(FragmentActivity context, boolean interceptBackKey, String model) {
        return showLaunchGuidelineInternal(context, false, interceptBackKey,model);
    }

    public static boolean showLaunchGuidelineInternal(FragmentActivity context, boolean isEngine, boolean interceptBackKey,String model) {
        // A null model means the device's own model. The folder name below always comes from the
        // device's model, even when another model is passed to select the profile.
        model = model == null ? DeviceModel.getModelName(context) : model;
        String launchPath = buildResName(context, "_launch", isEngine);

        // Launch images are looked up only under the game resource directory, and the path must be
        // a directory; this is why is_asset is passed as false below.
        File file = new File(getGameResPath(context) + launchPath);
        //如果文件夹不存在，则游戏没有启动引导图片，跳过
        if (!file.exists() || !file.isDirectory()) {
            Log.e("ShowGuideline", file.getAbsolutePath() + " is not exists");
            return false;
        }

        // 如果没有notification_main的icon，不显示引导
        if(!hasNotificationMain(context)){
            return false;
        }
        DeviceProfile profile = DeviceProfile.forModel(model);
        if (profile != null) {
            AppInfo appInfo = profile.getAppInfo(2);
            final int raw = 0;

            boolean result = false;
            if (appInfo != null) {
                // No keyOfProp is passed, and interceptBackKey comes from the caller;
                // showLaunchGuideline always passes true.
                result = showGuideline(model, file.getAbsolutePath(), appInfo.getPackageName(),
                        appInfo.getActivityName(), context, raw, false, appInfo.getLocalizedHint(context)
                        ,null, interceptBackKey);
            }
            return result;
        }
        return false;
    }

    public static boolean showGuideline(
            String model, String girParentPath, String packageName, String activityName,
            FragmentActivity context, int layoutName, boolean is_asset, String button) {
        return showGuideline(model, girParentPath, packageName, activityName, context, layoutName, is_asset, button, null);
    }

    public static boolean showGuideline(
            String model, String girParentPath, String packageName, String activityName,
            FragmentActivity context, int layoutName, boolean is_asset, String button, String keyOfProp) {
        return showGuideline(model, girParentPath, packageName, activityName,
                context, layoutName, is_asset, button, keyOfProp, true);
    }

    /**
     * Packs every setting into the fragment's arguments. jumpAction is always empty, and every
     * caller in this class passes layoutName 0.
     */
    public static boolean showGuideline(
            String model, String girParentPath, String packageName, String activityName,
            FragmentActivity context, int layoutName, boolean is_asset, String button, String keyOfProp, boolean interceptBackKey) {
        ShowDialogFragment showDialogFragment = new ShowDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutName", layoutName);
        bundle.putString("packageName", packageName);
        bundle.putString("activityName", activityName);
        bundle.putString("jumpAction", "");
        bundle.putString("girParentPath", girParentPath);
        bundle.putBoolean("is_asset", is_asset);
        // Prefixes the hint text with two ideographic (full-width) spaces, U+3000 each.
        bundle.putString("tx_message", "\u3000\u3000" + button);
        bundle.putString("keyOfProp", keyOfProp);
        bundle.putBoolean("interceptBackKey", interceptBackKey);
        Log.d("ShowGuideline", "interceptBackKey = " + interceptBackKey);
        showDialogFragment.setArguments(bundle);

        try {
            FragmentManager manager = context.getSupportFragmentManager();
            // The model name is the fragment tag, so a repeat call while that guide is attached
            // shows nothing new but still returns true.
            Fragment prev = manager.findFragmentByTag(model);
            if (prev == null) {
                showDialogFragment.show(manager, model);
            }
            return true;
        } catch (Exception e) {
            // Any exception while showing, such as committing after the activity saved its state,
            // is logged and reported as false.
            e.printStackTrace();
            Log.e("ShowGuideline", "e:" + e.getLocalizedMessage());
        }
        return false;
    }

    public static boolean hasNotificationMain(Context context){
        Bitmap notification_main = NotchHelper.getBitmap(context, "notification_main");
        if(notification_main != null){
            return true;
        }else{
            Log.v("ShowGuideline", "notification_main is not exist");
            return false;
        }
    }

    public static boolean showNotificationGuideline(FragmentActivity context, boolean isEngine) {
        // On Android 8.0 (API 26) and later, this guide is never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return false;
        String model = DeviceModel.getModelName(context);
        Log.v("ShowGuideline", "showNotificationManager model:" + model);

        // 如果没有notification_main的icon，不显示引导
        if (!hasNotificationMain(context)) {
            return false;
        }

        // Unlike the relevance guide, the engine flag here selects a separate "_engine" folder.
        String girParentPath = buildResName(context, "_notification", isEngine);
        boolean is_asset = false;
        try {
            String[] strings = context.getAssets().list(girParentPath);
            is_asset = strings != null && strings.length != 0;
            boolean result = is_asset;
            if (!result) {
                girParentPath = getGameResPath(context) + girParentPath;
                result = new File(girParentPath).exists();
            }

            if (!result) {
                Log.e("ShowGuideline", girParentPath + " is not exists");
                return false;
            }

            DeviceProfile profile = DeviceProfile.forModel(model);
            boolean shown = false;
            if (profile != null) {
                AppInfo appInfo = profile.getAppInfo(1);
                if (appInfo != null) {
                    shown = showGuideline(model, girParentPath, appInfo.getPackageName(),
                            appInfo.getActivityName(), context, 0, is_asset, appInfo.getLocalizedHint(context));
                }
            }
            // Runs once a folder is found, whether or not a dialog was shown. An early return, or
            // an IOException from the asset listing, skips it.
            ResidentJudge.clearFirstStart(context, isEngine);
            return shown;
        } catch (IOException e) {
            Log.e("ShowGuideline", "e :" + e.getLocalizedMessage());
        }
        return false;
    }
}
