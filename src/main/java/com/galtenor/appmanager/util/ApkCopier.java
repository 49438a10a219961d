package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Copies apks into the app's own apk folders (ActionManager paths). The boolean of the copy
 * methods is overwrite: false keeps an existing target.
 */
public class ApkCopier {
    private static final String TAG = "ApkCopier";

    public static boolean copyApk(Context context, String src, String dst, boolean overwrite) {
        if (src == null || dst == null || !new File(src).isFile()) {
            return false;
        }
        File target = new File(dst);
        if (target.exists() && !overwrite) {
            return true;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(dst + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
            boolean ok = tmp.renameTo(target);
            LogUtil.debug(TAG, "copyApk: " + src + " -> " + dst + ", " + ok);
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies the apk of the package installed on the device into its data apk. */
    public static boolean copyPackageApk(Context context, String pkg, boolean overwrite) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return copyApk(context, info.sourceDir, ActionManager.getDataApkPath(context, pkg), overwrite);
        } catch (Exception e) {
            LogUtil.debug(TAG, "copyPackageApk: " + pkg + " not installed");
            return false;
        }
    }

    /** Copies the inner apk the app ships for the package into its data apk. */
    public static boolean copyInnerApk(Context context, String pkg, boolean overwrite) {
        return copyApk(context, ActionManager.getInnerApkPath(context, pkg),
                ActionManager.getDataApkPath(context, pkg), overwrite);
    }

    /**
     * Splits a 32/64-bit apk: writes its copy without the 64-bit native libs (lib/arm64-v8a) to
     * the split apk path and makes that the package's apk.
     */
    public static boolean splitApk(Context context, String pkg) {
        String src = ActionManager.getApkPath(context, pkg);
        String dst = ActionManager.getSplitApkPath(context, pkg);
        if (src == null || !new File(src).isFile() || src.equals(dst)) {
            return false;
        }
        File tmp = new File(dst + ".tmp");
        File parent = tmp.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipInputStream in = null;
        ZipOutputStream out = null;
        try {
            in = new ZipInputStream(new FileInputStream(src));
            out = new ZipOutputStream(new FileOutputStream(tmp));
            byte[] buf = new byte[64 * 1024];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.getName().startsWith("lib/arm64-v8a/")) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.closeEntry();
            }
            out.close();
            out = null;
            boolean ok = tmp.renameTo(new File(dst));
            if (ok) {
                ActionManager.setApkPath(context, pkg, dst);
            }
            LogUtil.debug(TAG, "splitApk: " + pkg + ", " + ok);
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
