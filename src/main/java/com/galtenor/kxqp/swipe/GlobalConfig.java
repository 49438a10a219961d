/*
 * Static configuration shared by the app's processes: feature options that return fixed values,
 * tables that map numeric display styles to group names, and accessors over the "global_config"
 * preferences, opened in multi-process mode from API 11. The numeric A/B style (defDisplayStyle)
 * is read once into a static cache by getDisplayStyle and turned into a group name by getGroup.
 * The UI style (defDisplayStyle2) is read afresh on each getDisplayStyle2 call and written by
 * saveDisplayStyle. setApplication and setContext supply the fallback contexts that getGroup and
 * isExternalStorageMounted use when no context is passed in.
 */
package com.galtenor.kxqp.swipe;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import com.galtenor.kxqp.AppEnv;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.LogUtil;

public class GlobalConfig {

    /**
     * 手机存储是否可用
     */
    public static boolean isStorageReady(Context context) {
        // Gives the same answer as isExternalStorageMounted, so on API 23 and up it is true only
        // with the write permission, and on API 29 and up also with media-location access.
        return isExternalStorageMounted(context);
    }

    /**
     * 是否有获取电话状态的权限
     */
    public static boolean hasPhoneStatePermission(Context context) {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < 23) return true;
        int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The isOption methods in this class ignore their context and return a literal, except
     * isOptionJ, which follows isOptionK. Changing one of these results means changing code, not a
     * setting.
     */
    public static boolean isOptionC(Context appContext) {
        return false;
    }

    public static boolean isOptionD(Context appContext) {
        return true;
    }

    public static boolean isOptionE(Context appContext) {
        return false;
    }

    public static boolean isOptionF(Context appContext) {
        return true;
    }

    public static boolean isOptionG(Context appContext) {
        return true;
    }

    public static boolean isOptionH(Context appContext) {
        return false;
    }

    public static boolean isOptionI(Context appContext) {
        return true;
    }

    public static boolean isOptionJ(Context appContext) {
        return isOptionK(appContext);
    }

    public static boolean isOptionK(Context appContext) {
        return true;
    }

    public static boolean isOptionL(Context context){
        return true;
    }

    public static boolean isOptionM (Context context){
        return false;
    }

    public static boolean isOptionN (Context context){
        return false;
    }

    public static boolean isOptionO(Context context){
        return false;
    }

    public static boolean isOptionP(Context context){
        return false;
    }

    public static boolean isOptionQ(Context context){
        return true;
    }

    public static boolean isOptionR(Context context){
        return true;
    }

    public static boolean isOptionS(Context context){
        return false;
    }

    public static boolean isOptionT(Context context){
        return false;
    }


    public static boolean isOptionU(Context context) {
        return false;
    }

    public static boolean isOptionV(Context context){
        return false;
    }

    public static boolean isOptionW(Context context){
        return false;
    }

    /**
     * The isStyleNNN checks compare the cached numeric style from getDisplayStyle, reached through
     * the subclass that inherits it, with one value. They are false while no style is stored (-1).
     */
    public static boolean isStyle173(Context context){
        return GlobalConfigStore.getDisplayStyle(context) == 173;
    }

    public static boolean isOptionY(Context context){
        return false;
    }

    public static boolean isOptionZ(Context context){
        return true;
    }

    public static boolean isOptionAa(Context context){
        return true;
    }

    public static boolean isOptionAb(Context context){
        return false;
    }

    public static boolean isOptionAc(Context context){
        return false;
    }

    public static boolean isOptionAd(Context context){
        return true;
    }

    public static boolean isStyle174(Context context){
        return GlobalConfigStore.getDisplayStyle(context) == 174;
    }

    public static boolean isOptionAf(Context context){
        return false;
    }

    public static boolean isOptionAg(Context context){
        return false;
    }

    public static boolean isOptionAh(Context context){
        return true;
    }

    public static boolean isOptionAi(Context context){
        return true;
    }

    public static boolean isOptionAj(Context context) {
        return false;
    }

    public static boolean isOptionAk(Context context) {
        return true;
    }

    public static boolean isStyle185(Context context) {
        return GlobalConfigStore.getDisplayStyle(context) == 185;
    }

    public static boolean isOptionAm(Context context){
        return false;
    }

    public static boolean isStyle187(Context context){
        return GlobalConfigStore.getDisplayStyle(context) == 187;
    }

    /**
     * Fallback contexts for code that is given none. getGroup prefers context over application;
     * isExternalStorageMounted falls back only to application.
     */
    protected static Application application;
    protected static Context context;
    /**
     * defStyle and defBannerStyle start at 0 and 1, so loadDefStyle, initStyle and initBannerStyle
     * read preferences only after something sets the matching field to -1.
     */
    public static int defStyle = 0;
    public static int defBannerStyle = 1;
    /**
     * Process-wide cache of the stored "defDisplayStyle". -1 means not yet read or not stored, and
     * getDisplayStyle keeps re-reading preferences until the cache holds another value.
     */
    public static int defDisplayStyle = -1;
    /**
     * Time of the last shouldRefreshTime call that returned true. It starts at 0, so the first
     * call returns true.
     */
    public static long lastCheckTime;
    /**
     * Maps a numeric style, written as a decimal string, to a group name. getGroup scans the rows
     * from the top and parses each key, so every key must be an integer string and the first
     * matching row wins.
     */
    public final static String[][] styleTable = {{"57", "B1"},
        {"58", "C1"},
        {"59", "D1"},
        {"77", "B2"},
        {"78", "C2"},
        {"79", "D2"},
        {"60", "E1"},
        {"61", "F1"},
        {"86", "V1"},
        {"87", "W1"},
        {"103", "DEF_I3"},
        {"49", "T"}, {"55", "Z"}, {"56", "A1"},
        {"33", "D"}, {"36", "G"}, {"68", "M1"},
        {"73", "I2"},
        {"75","Z2"}, {"76","A2"},
        {"80","P1"}, {"81","Q1"}, {"82","R1"}, {"83","S1"}, {"84", "T1"},
        {"90", "AA"}, {"91", "AB"}, {"92", "AC"}, {"93","AD"}, {"94","AE"},
        {"100", "I3"}, {"97","AH"}, {"98", "AI"}, {"99","AJ"},{"101","AK"},{"102","AL"},{"104","AM"},{"105","AN"},{"106","AO"},{"107","AP"},
        {"108","AK1"},{"109","AE1"},{"110","AH1"},{"111","AI1"},
        {"112","AQ"},{"113","AR"},{"114","AS"},{"115","AT1"},{"116","AU1"},{"117","AV1"},{"118","AW1"},{"119","AX1"},{"120","AY1"},{"121","AZ1"},{"122","BA1"},{"123","AZ2"},
        {"124","BB1"},{"125","BC1"},{"126","BD1"},{"127","BE1"},
        {"128","AM1"},
        {"129","BF1"},{"130","BG1"},{"131","BH1"},{"132","BI1"},{"133","BJ1"},{"134","BK1"},{"135","BL1"},
        {"136","BM1"},{"137","BN1"},{"138","BO1"},{"139","AQ1"},{"140","BH2"},{"141","BO2"},
        {"142","BP1"},{"143","BB2"},{"144","BC2"},{"145","BQ1"},{"148","BS1"},{"146","AV2"},{"147","BR1"},{"149","BM2"},{"151", "BM3"},
        {"150", "BT"},{"152", "BU1"},{"153", "BW1"},{"154", "BV1"},{"155", "BX1"},{"156", "BY1"},{"157", "BZ1"},
        {"158", "CA1"},{"159", "CB1"},{"160", "CC1"},{"161", "CD1"},{"162", "CE1"},{"163", "CF1"},{"164", "CG1"},{"165", "CH1"},
        {"166", "CI1"},{"167", "CJ1"},{"168", "CK1"},{"169", "CL1"},{"170", "CM1"},{"171", "CN1"},{"172", "CO1"},{"173", "CJ2"},
        {"174", "CP1"},{"175", "CQ1"},{"176", "CR1"},{"177", "CO2"},{"178", "CS1"},{"179", "CM2"},{"180", "CT1"},{"181", "CU1"},{"182", "CV1"},
        {"183","CQ2"},{"184","CW1"},
        {"185","CX1"},
        {"186", "CY1"},
        {"187","CZ1"}
    };
    protected static int cutOffStyle = -1;
    public static boolean cutOffBool = false;

    public static String[][] styleTableC = {
            {"181","CU1"},{"182","CV1"}
    };

    public final static String[][] tableF = {
        {"165", "CH1"},
        {"180", "CT1"}
    };
    public final static String[][] tableG = {
        {"165", "CH1"},
        {"180", "CT1"}
    };
    public final static String[][] tableH = {
        {"165", "CH1"}
    };
    public final static String[][] tableI = {
        {"165", "CH1"}
    };

    public final static String[][] tableJ = {};
    public final static String[][] tableK = {};
    public final static String[][] tableL = {};
    /**
     * Holds tableF through tableL in that order; the last three are empty.
     */
    public final static String[][][] tables = {
            tableF,tableG,tableH,tableI,tableJ,tableK,tableL
    };
    /**
     * Most of these styles are absent from styleTable, so getGroup maps them to DEF_I3. The
     * exceptions are 106 and 108 to 111, which appear in both tables.
     */
    protected static String[][] legacyStyleTable = {{"30", "C"},
        {"34", "E"},
        {"35", "F"},
        {"37", "H"},
        {"38", "I"},
        {"39", "J"},
        {"40", "K"},
        {"41", "L"},
        {"42", "M"},
        {"43", "N"},
        {"44", "O"},
        {"46", "Q"},
        {"47", "R"},
        {"48", "S"},
        {"50", "U"},
        {"51", "V"},
        {"52", "W"},
        {"53", "X"},
        {"54", "Y"},
        {"62", "G1"},
        {"63", "H1"},
        {"64", "I1"},
        {"65", "J1"},
        {"66", "K1"},
        {"67", "L1"},
        {"69", "N1"},
        {"70", "O1"},
        {"71", "G2"},
        {"72", "H2"},
        {"74", "J2"},
        {"85", "U1"},
        {"88", "X1"},
        {"89", "Y1"},
        {"95", "AF"},
        {"96", "AG"},
        {"106","AO"},
        {"108","AK1"},{"109","AE1"},{"110","AH1"},{"111","AI1"}
    };

    /**
     * The styles isVipStyle treats as VIP; each of the seven also appears in styleTable.
     */
    public static String[][] vipStyleTable = {{"75","Z2"}, {"76","A2"},
        {"68","M1"},
        {"80", "P1"}, {"81", "Q1"}, {"82", "R1"}, {"83", "S1"}};
    /**
     * The candidates from which GlobalConfigStore.initAbTest draws a first-run style, and against
     * which it matches .test.cfg letters. Every row is also in styleTable, so getGroup has a name
     * for any drawn style.
     */
    public static String[][] styleTableB = {
            {"100", "I3"}, {"173", "CJ2"},{"185","CX1"},{"187","CZ1"}
    };

    /**
     * A linear lookup in styleTable: 185 returns "CX1", while any style that is not listed, -1 and
     * 5 included, falls through to "DEF_I3". In a process whose name ends with ":olle" the
     * fallback also stores 103 with apply(), which writes to disk asynchronously, and leaves the
     * static defDisplayStyle cache untouched.
     */
    public static String getGroup(int style) {
        LogUtil.debug("GlobalConfig", "getGroup: style = " + style);
        for (int i = 0; i < styleTable.length; i++) {
            if (style == Integer.parseInt(styleTable[i][0])) {
                return styleTable[i][1];
            }
        }
        // 未匹配到样式时，在 :olle 进程中把默认样式记为103
        if(style == 103 || AppEnv.getProcessName() == null){
            return "DEF_I3";
        } else if (AppEnv.getProcessName().endsWith(":olle")) {
            // Prefers the context from setContext, then the Application. With neither set, nothing
            // is stored but DEF_I3 is still returned.
            Context context = null;
            if (GlobalConfig.context != null) {
                context = GlobalConfig.context;
            }
            if (context == null && application != null) {
                context = application;
            }
            if (context != null) {
                SharedPreferences sp = context.getSharedPreferences("global_config",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                sp.edit().putInt("defDisplayStyle", 103).apply();
            }
            return "DEF_I3";
        }
        return "DEF_I3";
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        GlobalConfig.application = application;
    }

    public static void setContext(Context context) {
        GlobalConfig.context = context;
    }

    /**
     * commit() writes synchronously before ActivityConfigurator is told. This sets the UI style
     * key defDisplayStyle2, not the numeric A/B style, and getDisplayStyle2 in this process sees
     * it on its next call.
     */
    public static void saveDisplayStyle(Context appContext, int style) {
        SharedPreferences sp = appContext.getSharedPreferences("global_config",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        sp.edit().putInt("defDisplayStyle2", style).commit();
        ActivityConfigurator.setDisplayStyle(style);
    }

    /**
     * setDataDirectorySuffix exists only from API 28, so earlier versions skip it. The platform
     * requires the call before the first WebView of the process is created.
     */
    public static void setWebViewDataSuffix(String preValue) {
        if (Build.VERSION.SDK_INT >= 28) {
            WebView.setDataDirectorySuffix(preValue);
        }
    }

    /**
     * Written by setOverride and read by isOverride; no other code in this class reads it.
     */
    protected static boolean override = false;

    public static void setOverride(boolean override) {
        GlobalConfig.override = override;
    }

    public static void loadDefStyle(Context context) {
        if (context != null && GlobalConfig.defStyle == -1) {
            SharedPreferences sp = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            GlobalConfig.defStyle = sp.getInt("defStyle", -1);
        }
    }

    public static boolean isOverride() {
        return override;
    }

    /**
     * A linear check against vipStyleTable: 68 gives true, 69 gives false.
     */
    public static boolean isVipStyle(int judged) {
        for (int i = 0; i < vipStyleTable.length; i++) {
            if (judged == Integer.parseInt(vipStyleTable[i][0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads "defDisplayStyle" only while the cache holds -1. Once a value is found, later writes
     * to that key by any process are not seen here. With a null context and an empty cache it
     * returns -1.
     */
    public static int getDisplayStyle(Context appContext){
        if(GlobalConfig.defDisplayStyle == -1 && appContext != null){
            SharedPreferences sp = appContext.getSharedPreferences("global_config",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            int defDisplayStyle = sp.getInt("defDisplayStyle", -1);
            GlobalConfig.defDisplayStyle = defDisplayStyle;
        }
        return GlobalConfig.defDisplayStyle;
    }

    /**
     * True when more than 300 000 ms (5 minutes) have passed since the last true result. The gap
     * is taken as an absolute value, so a clock set back also counts. For example, with the last
     * true result at 1 000 000, now = 1 200 000 gives false and leaves lastCheckTime alone, while
     * now = 1 400 001 gives true and stores it.
     */
    public static boolean shouldRefreshTime(){
        boolean refresh = false;
        long now = System.currentTimeMillis();
        long gap = now - lastCheckTime;
        if(Math.abs(gap) > (300 * 1000)){
            refresh = true;
            lastCheckTime = now;
        }
        return refresh;
    }

    /**
     * Adds 1 for UI style 7, then 2 because isOptionG2 returns true, then 1 more. The sum is 4
     * with style 7 (the default) and 3 otherwise, so bit 0 is set only when the style is not 7.
     */
    public static int computeFlags(Context context){
        int flag = 0;
        flag += (isStyle7(context)?1:0);
        flag += (isOptionG2(context) ? 0x1 << 1 : 0);
        flag += 1;
        return flag;
    }

    public static boolean isStyle7(Context context) {
        boolean style7 = GlobalConfigStore.getDisplayStyle2(context) == 7;
        return style7;
    }

    public static int getDisplayStyle2(Context appContext) {
        SharedPreferences sp = appContext.getSharedPreferences("global_config",
            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        //默认style2为7
        int defValue = sp.getInt("defDisplayStyle2", -1);
        // A stored -1 is treated like a missing key. Nothing is cached here, so every call reads
        // preferences.
        return defValue == -1 ? 7 : defValue;
    }

    public static boolean isOptionG2(Context context){
        return true;
    }

    /**
     * 不是样式9
     */
    public static boolean isNotStyle9(Context appContext){
        // Also true while no style is stored, since -1 is not 9.
        return getDisplayStyle(appContext) != 9;
    }

    /**
     * Returns 0 whatever it loads; the loaded value is kept only in defStyle.
     */
    public static int initStyle(Context context) {
        if (GlobalConfig.defStyle == -1 && context != null) {
            SharedPreferences sp = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            GlobalConfig.defStyle = sp.getInt("defStyle", -1);

        }
        return 0;
    }

    /**
     * Returns 1 regardless of what defBannerStyle ends up holding.
     */
    public static int initBannerStyle(Context context) {
        if (GlobalConfig.defBannerStyle == -1 && context != null) {
            SharedPreferences sp = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            GlobalConfig.defBannerStyle = sp.getInt("defBannerStyle", -1);

        }
        return 1;
    }

    /**
     * With a null context and nothing cached, getGroup(-1) returns DEF_I3 and, in a ":olle"
     * process, also records 103.
     */
    public static String getCurrentGroup(Context context){
        if(GlobalConfig.defDisplayStyle == -1){
            GlobalConfig.defDisplayStyle =  getDisplayStyle(context);
        }
        return getGroup(defDisplayStyle);
    }

    /**
     * 取两处记录的新用户时间中较大的一个
     */
    public static long getNewUserTime(Context context) {
        SharedPreferences helloSp = context.getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        SharedPreferences mainProcessSp = context.getSharedPreferences("main_process", Context.MODE_PRIVATE);
        long helloTime = helloSp.getLong("new_usr_time", 0L);
        long mainProcessTime = mainProcessSp.getLong("new_usr_time", 0L);
        LogUtil.debug("GlobalConfig", "getNewUserTime: new_usr_time = " + helloTime + " , " + mainProcessTime);
        // A missing time reads as 0, so when only one preference file has a time that one wins.
        // With neither, the result is 0.
        return mainProcessTime > helloTime ? mainProcessTime : helloTime;
    }

    /**
     * 是否是style80
     */
    public static boolean isStyle80(Context context) {
        return GlobalConfigStore.getDisplayStyle(context) == 80;
    }

    /**
     * 当前是否是90的样式
     */
    public static boolean isStyle90(Context context) {
        boolean style90 = GlobalConfigStore.getDisplayStyle(context) == 90;
        return style90;
    }

    public static boolean isOptionO2(Context context) {
        return true;
    }

    public static boolean isOptionP2(Context context) {
        return true;
    }

    public static boolean isOptionQ2(Context context) {
        return true;
    }

    public static boolean isOptionR2(Context context) {
        return true;
    }

    public static boolean isOptionS2(Context context) {
        return false;
    }

    public static boolean isOptionT2(Context context) {
        return true;
    }

    public static boolean isOptionU2(Context context) {
        return true;
    }

    public static boolean isOptionV2(Context context) {
        return false;
    }

    public static boolean isOptionW2(Context context) {
        return true;
    }

    public static boolean isOptionX2(Context context) {
        return false;
    }

    public static boolean isOptionY2(Context context) {
        return false;
    }

    /**
     * 外置储存是否可访问
     */
    public static boolean isExternalStorageMounted(Context context) {
        // Falls back to the Application from setApplication when context is null. With neither,
        // the else branch below runs and only the mount state is checked.
        Context applicationContext;
        if (context != null) {
            applicationContext = context;
        } else {
            applicationContext = getApplication();
        }
        if (applicationContext != null && Build.VERSION.SDK_INT >= 23
                && applicationContext.getApplicationInfo().targetSdkVersion >= 23) {
            int permissionCheckWrite = applicationContext
                    .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // fine is true when write access is missing, in which case the method returns false.
            // With the permission granted, storage must be mounted and, from API 29,
            // ACCESS_MEDIA_LOCATION must also be granted.
            boolean fine = permissionCheckWrite != PackageManager.PERMISSION_GRANTED;
            if (!fine) {
                boolean finePartition = true;
                if (Build.VERSION.SDK_INT >= 29) {
                    int finePartitionPermission = applicationContext
                            .checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION);
                    if (finePartitionPermission != PackageManager.PERMISSION_GRANTED) {
                        finePartition = false;
                    }
                }
                boolean success = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED) && finePartition;
                return success;
            }
            return false;
        } else {
            // Reached below API 23, for apps targeting below 23, or with no context at all; only
            // the mount state decides.
            String storageState = Environment.getExternalStorageState();
            return storageState != null && storageState.equals(Environment.MEDIA_MOUNTED);
        }
    }


}
