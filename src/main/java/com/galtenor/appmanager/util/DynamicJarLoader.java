package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * 描述：动态加载jar
 */
public class DynamicJarLoader {

  /**
   * 加载动态jar
   * @param context
   * @param jarName：jar的名称，用于生成 lib_ 目录
   * @param jarFilePath: jar文件的路径
   */
  public static void loadDynamicJar(Context context, String jarName, String jarFilePath) {
    // A null or empty path returns before any file or directory is touched.
    if (TextUtils.isEmpty(jarFilePath)) {
      Log.e("DynamicLoadJarUtils", "loadDynamicJar: jarFilePath is empty");
      return;
    }

    File jarFile = new File(jarFilePath);
    // The parent directory is created so a jar can later be written into it. The result of mkdirs
    // is not checked.
    if (!jarFile.getParentFile().exists()) {
      jarFile.getParentFile().mkdirs();
    }
    boolean jarFileExists = jarFile.exists();
    LogUtil.d("DynamicLoadJarUtils", "loadDynamicJar: jarFileExists = " + (jarFileExists));

    if (!jarFileExists) {
      ensureJarPresent(context, jarFile);
    }

    // Checked again after ensureJarPresent, so loading proceeds only when the jar is actually on
    // disk.
    if (!jarFile.exists()) {
      LogUtil.d("DynamicLoadJarUtils", "loadDynamicJar: jar not exists : "
        + jarFile.getAbsolutePath());
      return;
    }

    addJarToClassLoader(context, jarName, jarFile);
  }

  private static void ensureJarPresent(Context context, File jarFile) {
  }

  //加载jar，添加到ClassLoaderList中
  private static void addJarToClassLoader(Context context, String jarName, File jarFile) {
    String jarPath = jarFile.getAbsolutePath();
    LogUtil.d("DynamicLoadJarUtils", "addJarToClassLoaderList: " + jarName + ", "
      + jarPath + ", " + jarFile + (jarFile != null ? ", " + jarFile.exists() : ""));
    if (jarFile.exists()) {
      String cachePath = jarFile.getParent();
      // The optimized directory sits beside the jar and is named after jarName. For example,
      // /data/x/a.jar with jarName "pay" gives /data/x/lib_pay. Calls that share a jarName share
      // this directory.
      String optimizedPath = cachePath + "/lib_" + jarName;
      File optFile = new File(optimizedPath);
      if (!optFile.exists() || !optFile.isDirectory()) {
        optFile.mkdirs();
      }
      ClassLoader classLoader = context.getClassLoader();
      Class HackUtil = null;
      try {
        HackUtil = Class.forName("com.galtenor.kxqp.pay.util.HackUtil");
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      LogUtil.d("DynamicLoadJarUtils", "HackUtil = " + HackUtil);
      boolean mainLogin = false;
      if (classLoader != null) {
        ClassLoader parent = classLoader.getParent();
        if (parent != null) {
          try {
            // Probes the parent loader without initializing the class. If the parent can see it,
            // the list variant is used; any exception falls back to the single-loader variant.
            Class.forName("com.galtenor.kxqp.util.ImageLoaderUtil", false, parent);
            mainLogin = true;
          } catch (Exception e) {
            Log.i("DynamicLoadJarUtils", "app mode");
          }
        }
      }

      LogUtil.d("DynamicLoadJarUtils", "addJarToClassLoaderList: "
        + mainLogin + ", " + jarPath + ", " + cachePath + ", "
        + optimizedPath + ", " + Thread.currentThread().getName());
      LogUtil.d("DynamicLoadJarUtils", "addJarToClassLoaderList: classLoader = " + classLoader);
      // Both branches pass identical arguments and differ only in the method name. If HackUtil was
      // not found, or the method is absent or throws, the exception is printed and the jar stays
      // unloaded. The caller gets no signal either way.
      try {
        Method hookConnetFactory = null;
        if (mainLogin) {
          hookConnetFactory = HackUtil.getDeclaredMethod("addJarToClassLoaderList", String.class,
            String.class, String.class, ClassLoader.class, boolean.class, boolean.class);
          hookConnetFactory.invoke(HackUtil, jarPath, cachePath,
            optimizedPath, classLoader, false, true);
        } else {
          hookConnetFactory = HackUtil.getDeclaredMethod("addJarToClassLoader", String.class,
            String.class, String.class, ClassLoader.class,
            boolean.class, boolean.class);
          hookConnetFactory.invoke(HackUtil, jarPath, cachePath,
            optimizedPath, classLoader, false, true);
        }
        LogUtil.d("DynamicLoadJarUtils", "2addJarToClassLoaderList: classLoader = " + classLoader);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 资源不可读时，把jar路径添加到AssetManager中
   */
  public static void addAssetsDirToAssetsManager(Context context, String jarName,
    final File jarFile, String sdkAssetFileName) {
    LogUtil.d("DynamicLoadJarUtils", "addAssetsDirToAssetsManager: sdkAssetFileName = "
      + sdkAssetFileName + ", jarName = " + jarName + ", jarFile = " + (jarFile != null ? jarFile.exists() : null) + ", context = " + context);
    // All four conditions must hold, otherwise nothing happens.
    if (!TextUtils.isEmpty(sdkAssetFileName) && jarFile != null && jarFile.exists() && context != null) {
      AssetManager assetManager = context.getApplicationContext().getAssets();
      boolean assetsCanRead = false;
      try {
        // Probing with open decides whether the asset is already reachable. The jar path is
        // appended only when this fails, so a readable asset is left as it is.
        assetManager.open(sdkAssetFileName);
        assetsCanRead = true;
      } catch (IOException e) {
        Log.e("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager: has exception = " + e.getMessage());
      } catch (Exception e) {
        Log.e("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager: has exception = " + e.getMessage());
      }
      LogUtil.d("DynamicLoadJarUtils", "addAssetsDirToAssetsManager: assetsCanRead = "
        + assetsCanRead + ", jarPath = " + jarFile.getAbsolutePath());
      if (!assetsCanRead) {
        try {
          //将 jar 路径添加到 AssetManager 中
          Class<?> class1 = AssetManager.class;
          // addAssetPath is not public API, so it is reached by reflection. It acts on the
          // application context's AssetManager, the same one probed above.
          Method method = class1.getDeclaredMethod("addAssetPath", new Class[]{String.class});
          method.invoke(assetManager, jarFile.getAbsolutePath());
          // A second open inside the log throws if the jar still lacks the asset. That lands in
          // the catch below and is only logged.
          LogUtil.d("DynamicLoadJarUtils", "addAssetsDirToAssetsManager: open = "
            + (assetManager.open(sdkAssetFileName)) + ", " + sdkAssetFileName + ", "
            + assetManager + ", " + (context.getApplicationContext())
            + ", " + Thread.currentThread().getName());
        } catch (Exception e) {
          Log.e("DynamicLoadJarUtils", "exception = " + e.getMessage());
        }
      }
    }
  }

  private static void copyJarFromAssetsToData(Context context, File jarFile) {
    LogUtil.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + (jarFile != null ? jarFile.getName() : null));
    try {
      String dynamicJarName = jarFile.getName();
      LogUtil.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: fileName = " + dynamicJarName);
      AssetManager assetsManager = context.getAssets();
      LogUtil.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: assetsManager = " + assetsManager);
      InputStream in = assetsManager.open(dynamicJarName);
      LogUtil.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: inputStream = " + in);
      if (in != null) {
        OutputStream out = new FileOutputStream(jarFile);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) > 0) {
          out.write(buffer, 0, len);
        }
        out.flush();
        in.close();
        out.close();

        boolean jarExists = jarFile.exists();
        LogUtil.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: jarExists = " + jarExists);
        if (jarExists) {
          // exec starts a separate process and its exit is not awaited. The mode may not be
          // applied yet when this method returns.
          String command = "chmod 755 " + jarFile;
          Runtime runtime = Runtime.getRuntime();
          LogUtil.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: command = " + command + ", jarExists = " + jarExists + ", " + jarFile.exists());
          runtime.exec(command);
        }
      }
    } catch (IOException e) {
      // Any failure, including an asset with that name not existing, is printed and swallowed.
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
