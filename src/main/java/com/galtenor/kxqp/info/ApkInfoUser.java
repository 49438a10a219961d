/*
 * Tracks this app's version history, a VIP type, a multi-app list and new-user flags in a
 * shared-preferences file named "hello", and reads install facts from the package manager and
 * manifest meta-data. The static apkPrefs handle is created lazily by whichever method runs first
 * and is then reused by all the others. checkApkVersion records upgrades, and getLastApkVersion
 * calls it first so the stored history is current before it is read. initOaid loads a helper class
 * by reflection on a background thread and stores the OAID it reports, which getOaid then returns.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.baseinterface.IOAIDCallback;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.appmanager.util.ClassLoaderHolder;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.util.info.ApkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class ApkInfoUser extends ApkInfo {
  /**
   * Lazily opened handle to the "hello" preferences file, shared by every method; each method
   * opens it if it is still null.
   */
  private static SharedPreferences apkPrefs;
  /**
   * Handle to the "main_process" preferences file; only initPrefs sets it, so read it only after
   * calling initPrefs.
   */
  private static SharedPreferences mainProcessPrefs;

  /**
   * Compares the installed version with "currentApkVersion"; on an upgrade it moves the old value
   * to "lastApkVersion" and stores the new one. Example: stored 10, installed 12 gives last = 10,
   * current = 12, returns 12. First run: stored 0, so no last version is written.
   */
  public static int checkApkVersion(Context context) {
    if (apkPrefs == null) {
      // MODE_MULTI_PROCESS exists only from API 11, so older systems fall back to MODE_PRIVATE.
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }
    int version = getApkVersionCode(context);
    int oldVersion = apkPrefs.getInt("currentApkVersion", 0);
    if (oldVersion < version) {
      // A stored 0 means no earlier version was recorded, so nothing is saved as the last version.
      if (oldVersion > 0) {
        saveLastApkVersion(context, oldVersion);
      }
      saveCurrentApkVersion(context);
    } else {
      // When the installed version is not newer, the stored value wins. For example, installed 9
      // with stored 12 returns 12.
      version = oldVersion;
    }
    return version;
  }

  public static void saveLastApkVersion(Context context, int version) {
    if (apkPrefs == null) {
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }

    // commit writes before returning; its boolean result is not checked.
    Editor editor = apkPrefs.edit();
    editor.putInt("lastApkVersion", version);
    editor.commit();
  }

  public static void saveMultiAppList(Context context, String multiList) {
    if (apkPrefs == null) {
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }

    Editor editor = apkPrefs.edit();
    // The list is stored exactly as given; no format is checked here.
    editor.putString("multiAppList", multiList);
    editor.commit();
  }

  /**
   * 加载小号SDK
   *
   * @param context  context
   * @param sdkTag   储存到sdkprovider的名字
   * @param classStr 传给 initMySdk 的类名
   */
  public static void loadMySdk(Context context, final String sdkTag, String classStr) {
    Log.d("DualaidApkInfoUser", "loadMySdk start " + context.getPackageName());
    try {
      Log.d("DualaidApkInfoUser", "loadMySdk getClassLoader() " + context.getClassLoader()
          .getParent());
      // Passing false loads the class without running its static initializers until a method is
      // invoked.
      Class aClass = Class.forName("com.galtenor.kxqp.sdk.MySdk", false, context.getClassLoader());
      Method initMySdk = aClass.getDeclaredMethod("initMySdk", String.class, String.class);
      Method getInstance = aClass.getDeclaredMethod("getInstance", Context.class);
      // getInstance is static, so the receiver argument is ignored and the call yields the
      // instance on which initMySdk is run.
      Object o = getInstance.invoke(aClass, context);
      initMySdk.invoke(o, sdkTag, classStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d("DualaidApkInfoUser", "loadMySdk end");
  }

  //读取应用meta-data中的int型数据
  public static int getIntMetaData(Context context, String name) {
    Log.d("DualaidApkInfoUser", "getIntMetaData: " + context + ", " + name);
    if (context == null || TextUtils.isEmpty(name)) {
      return 0;
    }

    // getAppInfo returns null if the package lookup fails, which leads to the 0 fallback below.
    ApplicationInfo appInfo = getAppInfo(context);
    if (appInfo != null && appInfo.metaData != null) {
      // Bundle.getInt yields 0 when the key is absent or not an int, so 0 also means "not
      // configured".
      return appInfo.metaData.getInt(name);
    }
    return 0;
  }


  public static void saveCurrentApkVersion(Context context) {
    if (apkPrefs == null) {
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }
    // Reads the version again rather than taking a parameter, so it always stores the installed
    // version.
    int version = getApkVersionCode(context);
    Editor editor = apkPrefs.edit();
    editor.putInt("currentApkVersion", version);
    editor.commit();
  }

  public static void saveVipType(Context context, int type) {
    if (apkPrefs == null) {
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }
    Editor editor = apkPrefs.edit();
    editor.putInt("vipType", type);
    editor.commit();
  }

  public static int getLastApkVersion(Context context) {
    if (apkPrefs == null) {
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }
    // Runs the upgrade check first so a pending upgrade is recorded before the last version is
    // read.
    int version = checkApkVersion(context);
    // With no upgrade ever recorded, the default is the current version, so a user who never
    // upgraded gets the current version back.
    int lastVersion = apkPrefs.getInt("lastApkVersion", version);
    return lastVersion;
  }

  /**
   * 返回该用户第一次安装时的版本号。
   */
  public static int getFirstApkVersion(Context context) {
    // Both preference files are needed here, and only initPrefs opens mainProcessPrefs.
    initPrefs(context);
    int firstVer = apkPrefs.getInt("new_user_version", 0);
    int main = mainProcessPrefs.getInt("new_user_version", 0);

    LogUtil.debug("DualaidApkInfoUser",
        "getFirstApkVersion main = " + main + ", firstVer = " + firstVer);
    // Takes the smaller non-missing value. Examples: 30 and 25 give 25; 30 and 0 give 30; 0 and 25
    // give 0, because the fallback is firstVer.
    int min = Math.min(firstVer, main);
    if (min == 0) {
      min = firstVer;
    }
    LogUtil.print("getFirstApkVersion = " + min);
    return min;
  }

  /**
   * 第一次安装大号的版本号
   */
  public static int getFirstMainVersion(Context context) {
    if (apkPrefs == null) {
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }
    // 0 means the key was never written.
    return apkPrefs.getInt("firstMainVersion", 0);
  }


  /**
   * 第一次安装小号的版本号
   */
  public static int getFirstCompVersion(Context context) {
    if (apkPrefs == null) {
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }
    return apkPrefs.getInt("firstCompVersion", 0);
  }

  public static boolean isNewUser(Context context) {
    initPrefs(context);
    // The non-short-circuit | reads both files; the result is true if either file holds the flag.
    return apkPrefs.getBoolean("new_usr", false) | mainProcessPrefs.getBoolean("new_usr", false);
  }


  public static int getTargetSdkVersion(Context context) {
    if (context == null) {
      return 0;
    }
    int version = 0;
    // The null check above only covers context; targetSdkVersion is read directly from the app's
    // ApplicationInfo.
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    version = applicationInfo.targetSdkVersion;
    return version;
  }

  public static ApplicationInfo getAppInfo(Context context) {
    ApplicationInfo applicationInfo = null;
    try {
      // GET_META_DATA is required for metaData to be filled; without it getIntMetaData would
      // always see null.
      applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return applicationInfo;
  }

  public static int getSubChId(Context context) {
    int subChannelFromApk = readSubChannel(context);
    // 0 from readSubChannel is treated as "no sub-channel", so the manifest "SubChId" value is
    // used, which is itself 0 when absent.
    if (subChannelFromApk == 0) {
      int subChIdFromConfig = getIntMetaData(context, "SubChId");
      Log.d("DualaidApkInfoUser", "getSubChId: subChIdFromConfig = " + subChIdFromConfig);
      return subChIdFromConfig;
    }
    Log.d("DualaidApkInfoUser", "getSubChId: " + subChannelFromApk);
    return subChannelFromApk;
  }

  public static void initOaid(final Context context) {
    Log.d("DualaidApkInfoUser", "setOAID: context=" + context);
    // Only the first caller's class loader is kept; later calls do not replace it.
    if (ClassLoaderHolder.classLoader == null){
      ClassLoaderHolder.classLoader = context.getClassLoader();

    }
    // Class loading, SDK setup and asset reads run on a background thread, so the OAID is stored
    // later and getOaid may still return "" right after this call.
    ThreadUtil.runInBackground(new Runnable() {
      @Override
      public void run() {
        String clsName = "com.zm.oaid.OAIDHelper";
        Class aClass = ClassLoaderHolder.loadClass(clsName);
        Log.d("DualaidApkInfoUser", "setOAIDonClick: aClass=" + aClass);
        // A null class triggers one attempt to load the SDK under the "oaid" tag, followed by a
        // single retry of the class lookup.
        if (aClass == null) {
          // 类不可用时先加载 SDK 再重试
          loadMySdk(context, "oaid", clsName);
          try {
            AssetManager assets=context.getApplicationContext().getAssets();
            // Both assets are opened only to be logged and closed; if either is missing, the
            // IOException is printed and the retry still runs.
            InputStream open = assets.open("zlsioh.dat");
            try {
              InputStream open1 = assets.open("supplierconfig.json");
              Log.d("DualaidApkInfoUser", "getFactoryByType: open = " +open + "," + open1);
              open1.close();
            } finally {
              open.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }catch (Exception e){
            e.printStackTrace();
          }
          aClass = ClassLoaderHolder.loadClass(clsName);

        }

        Log.d("DualaidApkInfoUser", "setOAID: aClass=" + aClass);
        IOAIDCallback callback = new IOAIDCallback() {
          @Override
          public void onSupport(boolean isSupport, String oaid) {
            Log.d("DualaidApkInfoUser", "setOAID OnSupport: isSupport=" + isSupport + ", " + oaid);
            // The callback stores whatever OAID it receives, even when isSupport is false, in the
            // same slot that getOaid reads.
            PrefsHelper.putString(context, "user_phone_info", "phone_oaid", oaid);
          }
        };
        // Calls "callFromReflect" on the helper class with the context and the callback, whose
        // onSupport delivers the result.
        ClassLoaderHolder.invokeMethod(new Class[]{Context.class, IOAIDCallback.class},
            new Object[]{context, callback}, "callFromReflect", aClass);
      }
    });
  }

  public static String getOaid(Context context) {
    // Returns "" until the OAID callback has stored a value.
    return PrefsHelper.getString(context, "user_phone_info", "phone_oaid", "");
  }

  /**
   * Opens both preference files if needed; callers that read mainProcessPrefs must call this
   * first.
   */
  private static void initPrefs(Context context) {
    if (apkPrefs == null) {
      apkPrefs = context.getSharedPreferences("hello",
          android.os.Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE
              : android.content.Context.MODE_MULTI_PROCESS);
    }

    if (mainProcessPrefs == null) {
      // Always MODE_PRIVATE, unlike the "hello" file.
      mainProcessPrefs = context.getSharedPreferences("main_process", Context.MODE_PRIVATE);
    }
  }
}
