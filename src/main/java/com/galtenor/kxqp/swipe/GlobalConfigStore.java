/*
 * Extends GlobalConfig with server-driven state and the setup of the A/B style. Four server beans
 * (global, start-app, used start-app and backup config) are cached in static fields and loaded
 * lazily from Gson JSON in the "global_config_from_server" store through PrefsHelper. The used and
 * backup setters also persist their bean, while the other two setters only replace the copy in
 * memory. Feature switches instead read the raw "config_value_all" text through getConfigData,
 * which parses again only when that text changes. initAbTest, reached through initActivity, picks
 * and stores the numeric A/B style on first run, and a letter in an external .test.cfg file can
 * override the pick.
 */
package com.galtenor.kxqp.swipe;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.model.BackupAppConfigBean;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.LogUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * 配置数据存放在这里
 */
public class GlobalConfigStore extends GlobalConfig {
    private static final String TAG = "GlobalConfig";
    private static final String GLOBAL_CONFIG_FROM_SERVER = "global_config_from_server";
    private static final String CONFIG_FROM_SERVER_ALL_KEY = "config_value_all";
    private static final String CONFIG_FROM_SERVER_START_APP_CONFIG_KEY = "start_app_config_value";
    private static final String CONFIG_FROM_SERVER_USED_START_APP_CONFIG_KEY = "used_start_app_config_value";
    private static final String CONFIG_FROM_SERVER_BACKUP_APP_CONFIG_KEY = "backup_app_config_value";

    /**
     * The in-memory copy is replaced before the write, so getBackupAppConfig returns this bean
     * without reading preferences. A null bean is stored as Gson's JSON text for null.
     */
    public static void setBackupAppConfig(Context mContext, BackupAppConfigBean backupAppConfigBean) {
        backupAppConfig = backupAppConfigBean;
        String beanString = new Gson().toJson(backupAppConfigBean);
        LogUtil.debug(TAG, "setBackupAppConfigBean: String  " + beanString);
        PrefsHelper.putString(mContext.getApplicationContext(), GLOBAL_CONFIG_FROM_SERVER,
                CONFIG_FROM_SERVER_BACKUP_APP_CONFIG_KEY, beanString);

    }

    /**
     * Follows the same pattern as setBackupAppConfig, for the used start-app bean.
     */
    public static void setUsedStartAppConfig(Context mContext, UsedStartAppConfigBean usedStartAppConfigBean) {
        usedStartAppConfig = usedStartAppConfigBean;
        String beanString = new Gson().toJson(usedStartAppConfigBean);
        LogUtil.debug(TAG, "setUsedStartAppConfigBean: String  " + beanString);
        PrefsHelper.putString(mContext.getApplicationContext(), GLOBAL_CONFIG_FROM_SERVER,
                CONFIG_FROM_SERVER_USED_START_APP_CONFIG_KEY, beanString);

    }

    private static GlobalConfigBean globalConfig;

    /**
     * Only the in-memory bean changes and nothing is written to "config_value_all". So
     * getConfigSwitch and getConfigInt, which read that stored text, do not see this bean, and it
     * lasts only until the process ends.
     */
    public static void setGlobalConfig(GlobalConfigBean globalConfigBean) {
        globalConfig = globalConfigBean;
        LogUtil.debug(TAG, "setsGlobalConfigBean: " + globalConfig.toString());
    }

    private static StartAppConfigBean startAppConfig;

    /**
     * Kept in memory only, like setGlobalConfig; getStartAppConfig returns this bean from then on.
     */
    public static void setStartAppConfig(StartAppConfigBean startappConfigBean) {
        startAppConfig = startappConfigBean;
        LogUtil.debug(TAG, "setStartAPPConfigBean: " + startAppConfig.toString());
    }

    /**
     * True when the cached numeric style is not in vipStyleTable, including -1 while no style is
     * stored.
     */
    public static boolean isNotVipStyle(Context appContext) {
        int currentStyle = getDisplayStyle(appContext);
        return !isVipStyle(currentStyle);
    }

    /**
     * isAlwaysEnabled returns true, so this returns true for every style. The test for styles 152
     * and 155 is reached only when isAlwaysEnabled returns false.
     */
    public static boolean isVipEligible(Context appContext) {
        int currentStyle = getDisplayStyle(appContext);
        boolean alwaysEnabled = isAlwaysEnabled();
        if (alwaysEnabled) {
            return true;
        }
        boolean vip = currentStyle == 152 || currentStyle == 155;
        return vip;
    }

    /**
     * 是否展示购买权益，配置中bz1show为1时展示
     */
    public static boolean isShowVipRights(Context mContext) {
        // Stays false when no config bean is stored or the bean has no data.
        boolean isShow = false;
        GlobalConfigBean globalConfigBean = GlobalConfigStore.getGlobalConfig(mContext);
        if (globalConfigBean != null) {
            GlobalConfigBean.DataBean dataBean = globalConfigBean.getData();
            if (dataBean != null) {
                int bz1show = dataBean.getBz1show();
                LogUtil.debug(TAG, "checkIsShowVipRightsInAdd: bz1show = " + bz1show);
                isShow = bz1show == 1;
            }
        }
        return isShow;
    }

    /**
     * Loads from preferences only while the cache is null. With nothing stored, or with JSON that
     * Gson rejects, it returns null and tries again on the next call.
     */
    public static GlobalConfigBean getGlobalConfig(Context context) {
        String configbeanString = "";
        if (globalConfig == null) {
            configbeanString = PrefsHelper.getString(context, GLOBAL_CONFIG_FROM_SERVER, CONFIG_FROM_SERVER_ALL_KEY, "");
            if (!TextUtils.isEmpty(configbeanString)) {
                try {
                    globalConfig = new Gson().fromJson(configbeanString, GlobalConfigBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return globalConfig;
    }

    /**
     * Uses the same lazy load as getGlobalConfig, and likewise may return null.
     */
    public static StartAppConfigBean getStartAppConfig(Context context) {
        String configbeanString = "";
        if (startAppConfig == null) {
            configbeanString = PrefsHelper.getString(context, GLOBAL_CONFIG_FROM_SERVER, CONFIG_FROM_SERVER_START_APP_CONFIG_KEY, "");
            if (!TextUtils.isEmpty(configbeanString)) {
                try {
                    startAppConfig = new Gson().fromJson(configbeanString, StartAppConfigBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return startAppConfig;
    }

    private static UsedStartAppConfigBean usedStartAppConfig;

    /**
     * Unlike getGlobalConfig, this never returns null. With nothing stored or unreadable JSON, an
     * empty bean is created and cached, so later calls stop reading preferences until
     * setUsedStartAppConfig replaces the bean.
     */
    public static UsedStartAppConfigBean getUsedStartAppConfig(Context context) {
        String configbeanString = "";
        if (usedStartAppConfig == null) {
            configbeanString = PrefsHelper.getString(context.getApplicationContext(), GLOBAL_CONFIG_FROM_SERVER,
                    CONFIG_FROM_SERVER_USED_START_APP_CONFIG_KEY, "");
            LogUtil.debug(TAG, "getUsedStartAppConfigBean String = " + configbeanString);
            if (!TextUtils.isEmpty(configbeanString)) {
                try {
                    usedStartAppConfig = new Gson().fromJson(configbeanString,
                            UsedStartAppConfigBean.class);
                    LogUtil.debug(TAG, "getUsedStartAppConfigBean object= " + usedStartAppConfig.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (usedStartAppConfig == null) {
            usedStartAppConfig = new UsedStartAppConfigBean();
        }
        return usedStartAppConfig;
    }

    private static BackupAppConfigBean backupAppConfig;

    /**
     * Works like getUsedStartAppConfig for the backup bean, including the fallback to an empty
     * bean.
     */
    public static BackupAppConfigBean getBackupAppConfig(Context context) {
        String configbeanString = "";
        if (backupAppConfig == null) {
            configbeanString = PrefsHelper.getString(context.getApplicationContext(), GLOBAL_CONFIG_FROM_SERVER,
                    CONFIG_FROM_SERVER_BACKUP_APP_CONFIG_KEY, "");
            LogUtil.debug(TAG, "getBackupConfigBean String = " + configbeanString);
            if (!TextUtils.isEmpty(configbeanString)) {
                try {
                    backupAppConfig = new Gson().fromJson(configbeanString,
                            BackupAppConfigBean.class);
                    LogUtil.debug(TAG, "getBackupConfigBean object= " + backupAppConfig.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (backupAppConfig == null) {
            backupAppConfig = new BackupAppConfigBean();
        }
        return backupAppConfig;
    }


    //AB测试表
    private static String[][] abTestTable = styleTableB;
    /**
     * abTestTable is the same array as styleTableB when the class is initialised. abTestValue is
     * the numeric A/B style being chosen; defDisplayStyle2Value is the UI style, 7 unless
     * preferences hold another.
     */
    private static int abTestValue = -1;
    private static int defDisplayStyle2Value = 7;

    /**
     * Only a missing "defDisplayStyle" (-1) triggers a new choice, so a style that is already
     * stored is kept. In every case the stored or default UI style is handed to
     * ActivityConfigurator.
     */
    public static void initAbTest(Context appContext) {
        SharedPreferences sp = appContext.getSharedPreferences("global_config",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        abTestValue = sp.getInt("defDisplayStyle", -1);
        defDisplayStyle2Value = sp.getInt("defDisplayStyle2", defDisplayStyle2Value);

        LogUtil.debug(TAG, "setABTest: " + abTestValue);
        boolean needReset = abTestValue == -1;

        LogUtil.debug(TAG, "checkSent setABTest: reset:" + needReset + ", length = " + abTestTable.length);
        if (needReset) {
            if (abTestTable.length != 0) {
                // nextInt(length * 1000) / 1000 picks each index equally often. With the four rows
                // of styleTableB, a draw of 2731 gives 2731 / 1000 = 2, which selects "185".
                int position = new Random().nextInt(abTestTable.length * 1000) / 1000;
                abTestValue = Integer.parseInt(abTestTable[position][0]);

                LogUtil.debug(TAG, "setABTest: defDisplayStyle = " + abTestValue + ", position = " + position);
            } else {
                // An empty table falls back to style 5, which getGroup names DEF_I3.
                abTestValue = 5;
            }
            // Runs before anything is stored, so a matching letter in the file is what gets
            // written below instead of the random pick.
            loadAbTestFromFile(appContext);


            LogUtil.debug(TAG, "setABTest defDisplayStyle:" + abTestValue);
            // commit() makes the write synchronous. abTestType holds the group name, for example
            // "CX1" for 185. GlobalConfig.defDisplayStyle is not updated here, but while it holds
            // -1 getDisplayStyle re-reads preferences and finds the new value.
            sp.edit().putInt("defDisplayStyle", abTestValue)
                    .putInt("defDisplayStyle2", defDisplayStyle2Value)
                    .putInt("defSwitchDisplayState", 1)
                    .putString("abTestType", getGroup(abTestValue))
                    .commit();
        }
        ActivityConfigurator.setDisplayStyle(defDisplayStyle2Value);
    }

    /**
     * 从文件加载ab测试字符串
     */
    public static void loadAbTestFromFile(Context context) {
        // Reads <external storage>/.<package>/.test.cfg only when isExternalStorageMounted allows
        // it. Lines are joined without separators and the result is trimmed, so "cx1\n" becomes
        // "cx1". Only abTestValue changes, and only initAbTest writes that value out.
        String pkg = context.getPackageName();
        boolean mounted = isExternalStorageMounted(context);
        if (mounted) {
            String AB_TEST = ".test.cfg";
            String path = Environment.getExternalStorageDirectory().toString()
                    + "/." + pkg + "/";

            boolean abTestExists = new File(path + AB_TEST).exists();
            if (abTestExists) {
                File abTestFile = new File(path + AB_TEST);
                String result = "";
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(abTestFile)));
                    String line;
                    while ((line = br.readLine()) != null) {
                        result = result + line;
                    }
                    br.close();
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    // A letter that is not in abTestTable gives 0 and leaves the earlier value in
                    // place.
                    int abTestFromFile = getAbTestValueFromLetter(result.trim());
                    LogUtil.debug(TAG, "getAbTestValueFromFile: abTestFromFile = " + abTestFromFile + ", result = " + result);
                    if (abTestFromFile > 0) {
                        LogUtil.debug(TAG, "getAbTestValueFromFile: before = " + abTestValue);
                        abTestValue = abTestFromFile;
                        LogUtil.debug(TAG, "getAbTestValueFromFile: after = " + abTestValue);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "setABTest: e1 = " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "setABTest: e2 = " + e.getMessage());
                }

            }
        }
    }

    /**
     * isAlwaysEnabled returns true, so this returns false. isOptionY, which is also false, is
     * reached only when that changes.
     */
    public static boolean isAbTestDisabled(Context context) {
        boolean disabled = isAlwaysEnabled();
        if (disabled) {
            return false;
        }
        return GlobalConfig.isOptionY(context);
    }

    /**
     * Compares case-insensitively against the group names in abTestTable: "cx1" upper-cases to
     * "CX1" and returns 185. Empty text or no match returns 0.
     */
    private static int getAbTestValueFromLetter(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return 0;
        }
        for (int i = 0; i < abTestTable.length; i++) {
            LogUtil.debug(TAG, "getABTestValueFromLetter-----" + abTestTable[i][1]);
            if (letter.toUpperCase().equals(abTestTable[i][1])) {
                LogUtil.debug(TAG, "getABTestValueFromLetter: " + abTestTable[i][0]);
                return Integer.parseInt(abTestTable[i][0]);
            }
        }
        return 0;
    }

    /**
     * The context given to setContext.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * A constant; isVipEligible and isAbTestDisabled both return early on it.
     */
    public static boolean isAlwaysEnabled() {
        return true;
    }

    // ------------------------------------------------------------------ server config switches

    private static String configDataSource;
    /**
     * configDataSource is the stored text that was last parsed and configData is its result, so
     * getConfigData can skip parsing while the text is unchanged. Both fields are only touched
     * under getConfigData's lock.
     */
    private static JSONObject configData;

    /**
     * The "data" object of the stored server config ("config_value_all"), or the whole object when
     * it has no "data". Parsed again only when the stored text changes; null when nothing usable
     * is stored or there is no context.
     */
    private static synchronized JSONObject getConfigData(Context context) {
        if (context == null) {
            return null;
        }
        String all = PrefsHelper.getString(context, GLOBAL_CONFIG_FROM_SERVER, CONFIG_FROM_SERVER_ALL_KEY, "");
        if (TextUtils.isEmpty(all)) {
            return null;
        }
        // configDataSource is updated before parsing, so text that fails to parse gives null and
        // is not parsed again until the stored text changes. For example, {"data":{"skipNav":1}}
        // yields the inner object and {"skipNav":1} yields the whole one.
        if (!all.equals(configDataSource)) {
            configDataSource = all;
            try {
                JSONObject object = new JSONObject(all);
                JSONObject data = object.optJSONObject("data");
                configData = data != null ? data : object;
            } catch (JSONException e) {
                configData = null;
            }
        }
        return configData;
    }

    /**
     * A switch of the server config: 1 or true is on, any other value off. An absent key gives def.
     */
    private static boolean getConfigSwitch(Context context, String key, boolean def) {
        JSONObject data = getConfigData(context);
        if (data == null || !data.has(key)) {
            return def;
        }
        // A Boolean is used as it is. Anything else goes through optInt, so 1 turns the switch on,
        // while 0 or a value optInt cannot read turns it off. An explicit JSON null also gives off
        // rather than def, because has() is true for it.
        Object value = data.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return data.optInt(key, 0) == 1;
    }

    /**
     * def is returned with no context, no stored config, a missing key, or a value optInt cannot
     * read as a number. For example, recommendMode then falls back to 1.
     */
    private static int getConfigInt(Context context, String key, int def) {
        JSONObject data = getConfigData(context);
        return data == null ? def : data.optInt(key, def);
    }

    /**
     * Opens the same "global_config" file as GlobalConfig, in multi-process mode from API 11.
     */
    private static SharedPreferences globalConfigPrefs(Context context) {
        return context.getSharedPreferences("global_config",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    // ------------------------------------------------------------------ styles, groups, versions

    /**
     * The user's UI style (defDisplayStyle2: 7 white, 8 blue/purple). Style-dependent screens read
     * it under these names, and BaseFragment refreshes when it changes.
     */
    /**
     * The first start time MainActivity records ("extractInfo"/"firstStartTime"); now while none
     * is recorded yet.
     */
    public static long getRecordedTime(Context context) {
        // Nothing is written here, so every call made before a first start time is recorded
        // returns a new current time.
        return context.getSharedPreferences("extractInfo",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getLong("firstStartTime", System.currentTimeMillis());
    }

    /**
     * This getter and the other getters below with the same body return getDisplayStyle2: the
     * stored defDisplayStyle2, or 7 when none or -1 is stored. It is read afresh on each call, so
     * a saveDisplayStyle is seen at once.
     */
    public static int getStyleId(Context context) {
        return getDisplayStyle2(context);
    }

    public static int getState(Context context) {
        return getDisplayStyle2(context);
    }

    public static int getStatus(Context context) {
        return getDisplayStyle2(context);
    }

    public static int getThemeId(Context context) {
        return getDisplayStyle2(context);
    }

    public static int getActivityConfig(Context context) {
        return getDisplayStyle2(context);
    }

    /**
     * 8 selects the purple colours.
     */
    public static int getTemplateStyle(Context context) {
        return getDisplayStyle2(context);
    }

    public static int getStandardPosition(Context context) {
        return getDisplayStyle2(context);
    }

    /**
     * The switch-display state stored with the A/B style ("defSwitchDisplayState", written as 1 by
     * initAbTest and HelloActivity).
     */
    public static int getSwitchValue(Context context) {
        // Returns 1 both when 1 is stored and when nothing is stored.
        return globalConfigPrefs(context).getInt("defSwitchDisplayState", 1);
    }

    /**
     * The A/B group: the numeric style (defDisplayStyle), -1 while none is stored.
     */
    public static int getGroupId(Context context) {
        return getDisplayStyle(context);
    }

    public static int getGroupCode(Context context) {
        return getDisplayStyle(context);
    }

    /**
     * The sub-group within the A/B group: the UI style (defDisplayStyle2).
     */
    public static int getSubGroupCode(Context context) {
        return getDisplayStyle2(context);
    }

    /**
     * The A/B group name sent to the server ("abTestType", e.g. "CX1"); the current group when
     * none is stored.
     */
    public static String getAbTest(Context context) {
        // An empty stored string also falls back to getCurrentGroup, which may return DEF_I3.
        String type = globalConfigPrefs(context).getString("abTestType", null);
        return TextUtils.isEmpty(type) ? getCurrentGroup(context) : type;
    }

    /**
     * The current group name for the pay pass-back parameters (may be "DEF_I3").
     */
    public static String getLaunchApp(Context context) {
        return getCurrentGroup(context);
    }

    /**
     * Main version recorded by the component (re-read on every call, so an update is seen).
     */
    public static int getMainVersion(Context context) {
        return ApkInfo.getMainVersion(context);
    }

    public static int getChannelId(Context context) {
        return ApkInfo.getMainChannel(context);
    }

    /**
     * Called when MainActivity starts: makes sure an A/B style is stored (HelloActivity normally
     * did it already) and hands the UI style to ActivityConfigurator.
     */
    public static void initActivity(Context activity) {
        // initAbTest stores nothing when a style already exists, so repeated calls only hand the
        // UI style to ActivityConfigurator again.
        initAbTest(activity.getApplicationContext());
    }

    private static boolean inForeground;

    /**
     * Set by BaseActivity: true from applyWindowSettings, false from onStop.
     */
    public static void setInForeground(boolean foreground) {
        inForeground = foreground;
    }

    // ------------------------------------------------------------------ storage and permissions

    public static boolean canReadStorage(Context context) {
        // Applies the same test as isExternalStorageMounted, including the write-permission
        // requirement on API 23 and up.
        return isExternalStorageMounted(context);
    }

    /**
     * Whether the A/B file /sdcard/.<pkg>/.test.cfg may be read; like loadAbTestFromFile above,
     * that is whenever external storage is usable.
     */
    public static boolean isTestMode(Context context) {
        return isExternalStorageMounted(context);
    }

    /**
     * Unlike isExternalStorageMounted, this checks only the write permission and not whether
     * storage is mounted; below API 23 it is always true.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean needCheckAppListPermission(Context context) {
        // On unless the server config turns it off; as with every getConfigSwitch call, a missing
        // config gives the default.
        return getConfigSwitch(context, "checkAppListPermission", true);
    }

    // ------------------------------------------------------------------ users

    /**
     * A user who has already reached the main screen ("hello" guide_viewed, set by MainActivity).
     */
    public static boolean isOldUser() {
        // Uses the context from setContext, else the Application. It is false when neither is set,
        // and also before guide_viewed has been written.
        Context ctx = context != null ? context : application;
        if (ctx == null) {
            return false;
        }
        return ctx.getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getBoolean("guide_viewed", false);
    }

    public static boolean skipNav(Context context) {
        return getConfigSwitch(context, "skipNav", false);
    }

    // ------------------------------------------------------------------ feature switches

    public static boolean backupAppConfig(Context context) {
        // A server switch, separate from the backup bean that getBackupAppConfig returns.
        return getConfigSwitch(context, "backupAppConfig", false);
    }

    public static int getRecommendMode(Context context) {
        return getConfigInt(context, "recommendMode", 1);
    }

    public static int getRecommendSource(Context context) {
        return getConfigInt(context, "recommendSource", -1);
    }

    public static int getLevel(Context context) {
        return getConfigInt(context, "level", 0);
    }

    public static int getUiType(Context context) {
        return getConfigInt(context, "uiType", 0);
    }

    public static boolean isVipRightsEnabled(Context context) {
        // Delegates to isShowVipRights, which reads bz1show from the GlobalConfigBean rather than
        // from the raw switch data. So setGlobalConfig affects this result but not the
        // getConfigSwitch results.
        return isShowVipRights(context);
    }

    public static boolean isStyleSwitchEnabled(Context context) {
        // The switches from styleSwitch through animNotify default to on, so they stay enabled
        // until the server sends 0 or false.
        return getConfigSwitch(context, "styleSwitch", true);
    }

    public static boolean isStyleSwitchOn(Context context) {
        return isStyleSwitchEnabled(context);
    }

    public static boolean isSignInEnabled(Context context) {
        return getConfigSwitch(context, "signIn", true);
    }

    public static boolean isUserGuideEnabled(Context context) {
        return getConfigSwitch(context, "userGuide", true);
    }

    public static boolean isRefreshEnabled(Context context) {
        return getConfigSwitch(context, "refresh", true);
    }

    public static boolean isAliPaySupported(Context context) {
        return getConfigSwitch(context, "aliPay", true);
    }

    public static boolean isAuthorizationEnabled(Context context) {
        return getConfigSwitch(context, "authorization", true);
    }

    public static boolean isAnimNotifyEnabled(Context context) {
        return getConfigSwitch(context, "animNotify", true);
    }

    public static boolean isIconStatEnabled() {
        // With no context passed in, this uses setContext's context or the Application. If neither
        // is set, getConfigData returns null and the default true applies.
        return getConfigSwitch(context != null ? context : application, "iconStat", true);
    }

    public static boolean isChangeIconSupported() {
        // Uses the same context fallback and default as isIconStatEnabled.
        return getConfigSwitch(context != null ? context : application, "changeIcon", true);
    }

    public static boolean isChangeIconHidden(Context context) {
        return getConfigSwitch(context, "changeIconHidden", false);
    }

    /**
     * The VIP guide of the launch window has its own server switch ("guide_vip_in_launcher"
     * data.switch), so these gates let it decide by default.
     */
    public static boolean isVipGuideEnabled(Context context) {
        return getConfigSwitch(context, "vipGuide", true);
    }

    public static boolean isVipGuideInLauncherEnabled(Context context) {
        return getConfigSwitch(context, "vipGuideInLauncher", true);
    }

    /**
     * From here to the end every switch defaults to off, and serverType to 0, so without a stored
     * config each of these features stays disabled.
     */
    public static boolean isAutoActiveEnabled(Context context) {
        return getConfigSwitch(context, "autoActive", false);
    }

    public static boolean isBatchAddEnabled(Context context) {
        return getConfigSwitch(context, "batchAdd", false);
    }

    public static boolean isEditDisabled(Context context) {
        return getConfigSwitch(context, "editDisabled", false);
    }

    public static boolean isMenuDisabled(Context context) {
        return getConfigSwitch(context, "menuDisabled", false);
    }

    public static boolean isFreeVersion(Context context) {
        return getConfigSwitch(context, "freeVersion", false);
    }

    public static boolean isMatchUse(Context context) {
        return getConfigSwitch(context, "matchUse", false);
    }

    public static boolean shouldOpenMainTab(Context context) {
        return getConfigSwitch(context, "openMainTab", false);
    }

    public static boolean isNewDialogStyle(Context context) {
        return getConfigSwitch(context, "newDialogStyle", false);
    }

    public static boolean isNewbieWebEnabled(Context context) {
        return getConfigSwitch(context, "newbieWeb", false);
    }

    public static boolean isUserGuideBannerEnabled(Context context) {
        return getConfigSwitch(context, "userGuideBanner", false);
    }

    public static boolean isUserGuideBannerAlt(Context context) {
        return getConfigSwitch(context, "userGuideBannerAlt", false);
    }

    public static boolean isPayButtonAtBottom(Context context) {
        return getConfigSwitch(context, "payButtonAtBottom", false);
    }

    public static boolean isPayButtonOptimized(Context context) {
        return getConfigSwitch(context, "payButtonOptimized", false);
    }

    public static boolean isAdTraceEnabled(Context context) {
        return getConfigSwitch(context, "adTrace", false);
    }

    public static boolean isTicketDeterrentEnabled(Context context) {
        return getConfigSwitch(context, "ticketDeterrent", false);
    }

    public static boolean isPrivateDefaultOn(Context context) {
        return getConfigSwitch(context, "privateDefaultOn", false);
    }

    public static boolean isSearchHintEnabled(Context context) {
        return getConfigSwitch(context, "searchHint", false);
    }

    public static boolean isSearchHintPopupStyle(Context context) {
        return getConfigSwitch(context, "searchHintPopup", false);
    }

    public static boolean isShareClientEnabled(Context context) {
        return getConfigSwitch(context, "shareClient", false);
    }

    public static boolean isShowAppTips(Context context) {
        return getConfigSwitch(context, "showAppTips", false);
    }

    public static boolean isSinglePreselect(Context context) {
        return getConfigSwitch(context, "singlePreselect", false);
    }

    public static boolean useShortPrivateDelay(Context context) {
        return getConfigSwitch(context, "shortPrivateDelay", false);
    }

    /*
     * Switches that open a trial, a reward, a free add or a VIP-only path: off unless the server
     * config turns them on.
     */

    public static boolean isTrialEnabled(Context context) {
        return getConfigSwitch(context, "trial", false);
    }

    public static boolean isCouponEnabled(Context context) {
        return getConfigSwitch(context, "coupon", false);
    }

    public static boolean isUnlimitedAdd(Context context) {
        return getConfigSwitch(context, "unlimitedAdd", false);
    }

    public static boolean isFolderStyleEnabled(Context context) {
        return getConfigSwitch(context, "folderStyle", false);
    }

    public static boolean isRewardAdEnabled(Context context) {
        return getConfigSwitch(context, "rewardAd", false);
    }

    public static boolean isRewardDialogEnabled(Context context) {
        return getConfigSwitch(context, "rewardDialog", false);
    }

    public static boolean isRewardVideoEnabled(Context context) {
        return getConfigSwitch(context, "rewardVideo", false);
    }

    /** The home-grid reward icon may offer a no-ad trial for a reward video. */
    public static boolean isIconNoAdRewardEnabled(Context context) {
        return getConfigSwitch(context, "iconNoAdReward", false);
    }

    /** The home-grid reward icon may offer a VIP trial for a reward video. */
    public static boolean isIconVipRewardEnabled(Context context) {
        return getConfigSwitch(context, "iconVipReward", false);
    }

    /** The server environment the config came from (21: the local app list is refreshed after a start). */
    public static int getServerType(Context context) {
        return getConfigInt(context, "serverType", 0);
    }

    /** Cloud switch: show the "one more copy" icon on apps that still have room for a copy. */
    public static boolean isOneMoreIconEnabled(Context context) {
        return getConfigSwitch(context, "oneMoreIcon", false);
    }

    /**
     * Off unless the stored config sets vipFlagged to 1 or true.
     */
    public static boolean isVipFlagged(Context context) {
        return getConfigSwitch(context, "vipFlagged", false);
    }
}
