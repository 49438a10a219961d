package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.model.BackupAppConfigBean;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.LogUtil;
import com.google.gson.Gson;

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
    /**
     * Extends GlobalConfig for its style helpers. Server config beans are cached in static fields
     * and persisted as Gson JSON in the "global_config_from_server" preferences.
     */
    private static final String TAG = "GlobalConfig";
    private static final String GLOBAL_CONFIG_FROM_SERVER = "global_config_from_server";
    private static final String CONFIG_FROM_SERVER_ALL_KEY = "config_value_all";
    private static final String CONFIG_FROM_SERVER_START_APP_CONFIG_KEY = "start_app_config_value";
    private static final String CONFIG_FROM_SERVER_USED_START_APP_CONFIG_KEY = "used_start_app_config_value";
    private static final String CONFIG_FROM_SERVER_BACKUP_APP_CONFIG_KEY = "backup_app_config_value";

    public static void setBackupAppConfig(Context mContext, BackupAppConfigBean backupAppConfigBean) {
        // Updates the memory cache first, then persists through the application context.
        backupAppConfig = backupAppConfigBean;
        String beanString = new Gson().toJson(backupAppConfigBean);
        LogUtil.debug(TAG, "setBackupAppConfigBean: String  " + beanString);
        PrefsHelper.putString(mContext.getApplicationContext(), GLOBAL_CONFIG_FROM_SERVER,
                CONFIG_FROM_SERVER_BACKUP_APP_CONFIG_KEY, beanString);

    }

    public static void setUsedStartAppConfig(Context mContext, UsedStartAppConfigBean usedStartAppConfigBean) {
        usedStartAppConfig = usedStartAppConfigBean;
        String beanString = new Gson().toJson(usedStartAppConfigBean);
        LogUtil.debug(TAG, "setUsedStartAppConfigBean: String  " + beanString);
        PrefsHelper.putString(mContext.getApplicationContext(), GLOBAL_CONFIG_FROM_SERVER,
                CONFIG_FROM_SERVER_USED_START_APP_CONFIG_KEY, beanString);

    }

    private static GlobalConfigBean globalConfig;

    /**
     * Memory only, not persisted. A null argument throws in the log call.
     */
    public static void setGlobalConfig(GlobalConfigBean globalConfigBean) {
        globalConfig = globalConfigBean;
        LogUtil.debug(TAG, "setsGlobalConfigBean: " + globalConfig.toString());
    }

    private static StartAppConfigBean startAppConfig;

    /**
     * Memory only, not persisted. A null argument throws in the log call.
     */
    public static void setStartAppConfig(StartAppConfigBean startappConfigBean) {
        startAppConfig = startappConfigBean;
        LogUtil.debug(TAG, "setStartAPPConfigBean: " + startAppConfig.toString());
    }

    public static boolean isNotVipStyle(Context appContext) {
        int currentStyle = getDisplayStyle(appContext);
        return !isVipStyle(currentStyle);
    }

    public static boolean isVipEligible(Context appContext) {
        int currentStyle = getDisplayStyle(appContext);
        boolean alwaysEnabled = isAlwaysEnabled();
        // isAlwaysEnabled always returns true, so this method always returns true. The 152/155
        // check is not reached.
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
        boolean isShow = false;
        GlobalConfigBean globalConfigBean = GlobalConfigStore.getGlobalConfig(mContext);
        if (globalConfigBean != null) {
            GlobalConfigBean.DataBean dataBean = globalConfigBean.getData();
            if (dataBean != null) {
                int bz1show = dataBean.getBz1show();
                LogUtil.debug(TAG, "checkIsShowVipRightsInAdd: bz1show = " + bz1show);
                // Only exactly 1 shows the rights. A missing config or data object gives false.
                isShow = bz1show == 1;
            }
        }
        return isShow;
    }

    /**
     * Loads lazily from preferences. On empty or unparsable JSON the cache stays null, the next
     * call tries again, and callers may receive null.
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
     * Never returns null. A default bean is cached when nothing is stored, so a later stored value
     * is only seen through setUsedStartAppConfig.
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
     * Never returns null. A default bean is cached when nothing is stored, so a later stored value
     * is only seen through setBackupAppConfig.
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
    private static int abTestValue = -1;
    /**
     * Default 7, matching the fallback in getDisplayStyle2.
     */
    private static int defDisplayStyle2Value = 7;

    /**
     * Draws an A/B style once per install and persists it. While "defDisplayStyle" is stored, no
     * draw happens.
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
                // nextInt(n * 1000) / 1000 gives a uniform index 0..n-1. With 4 entries, 2537 /
                // 1000 = 2, giving "185".
                int position = new Random().nextInt(abTestTable.length * 1000) / 1000;
                abTestValue = Integer.parseInt(abTestTable[position][0]);

                LogUtil.debug(TAG, "setABTest: defDisplayStyle = " + abTestValue + ", position = " + position);
            } else {
                // 5 is used only when the pool is empty.
                abTestValue = 5;
            }
            // Runs after the random draw, so a matching file entry overrides it.
            loadAbTestFromFile(appContext);


            LogUtil.debug(TAG, "setABTest defDisplayStyle:" + abTestValue);
            // commit() blocks so the choice is on disk before other code reads it. "abTestType"
            // stores the group name of the chosen style.
            sp.edit().putInt("defDisplayStyle", abTestValue)
                    .putInt("defDisplayStyle2", defDisplayStyle2Value)
                    .putInt("defSwitchDisplayState", 1)
                    .putString("abTestType", getGroup(abTestValue))
                    .commit();
        }
        // Runs on every call, whether or not a new style was drawn.
        ActivityConfigurator.applyDisplayStyle2(defDisplayStyle2Value);
    }

    /**
     * 从文件加载ab测试字符串
     */
    public static void loadAbTestFromFile(Context context) {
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
     * isAlwaysEnabled always returns true, so this always returns false.
     */
    public static boolean isAbTestDisabled(Context context) {
        boolean disabled = isAlwaysEnabled();
        if (disabled) {
            return false;
        }
        return GlobalConfig.isOptionY(context);
    }

    /**
     * Case-insensitive match against group names in abTestTable. For example, "cx1" gives 185. 0
     * means no match, and callers accept only values above 0.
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

    public static boolean isAlwaysEnabled() {
        return true;
    }
}
