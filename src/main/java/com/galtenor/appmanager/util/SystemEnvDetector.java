package com.galtenor.appmanager.util;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class SystemEnvDetector {
    /**
     * Cached after the first lookup. Concurrent first calls may each look it up, and each stores
     * the same method.
     */
    private static Method getPropertyMethod;

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            if(getPropertyMethod == null) {
                getPropertyMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[]{String.class, String.class});
                getPropertyMethod.setAccessible(true);
            }
            // SystemProperties.get is static, so the receiver is null. Any reflection failure
            // falls through to return defaultValue.
            return (String)getPropertyMethod.invoke((Object)null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            Log.w("", "getSystemProperties failed", e);
        }
        return defaultValue;
    }

    public static boolean isEmulator() {
        boolean isDiv = false;
        if(android.os.Build.BRAND != null && android.os.Build.BRAND.equals("Yiwan") && android.os.Build.DEVICE != null && android.os.Build.DEVICE.equals("Yiwan")) {
            isDiv = true;
        }

        // Empty defaults keep the startsWith calls below from receiving null when a property is
        // missing or the lookup fails.
        String deviceName = getSystemProperty("ro.product.device", "");
        String brandName = getSystemProperty("ro.product.brand", "");
        String prodectName = getSystemProperty("ro.product.name", "");
        String oemName = getSystemProperty("ro.product.oem", "");

        boolean isDroid4X = "Droid4X".equalsIgnoreCase(deviceName);
        boolean isTiantianTp = "tencent".equalsIgnoreCase(brandName) && "vbox86tp".equalsIgnoreCase(deviceName);
        boolean isATT = "hlteatt".equalsIgnoreCase(deviceName) && "samsung".equalsIgnoreCase(brandName) && "hlteuc".equalsIgnoreCase(prodectName);
        boolean isiTools = deviceName.startsWith("iTools") && prodectName.startsWith("iTools");
        boolean isCances = "cancro".equalsIgnoreCase(deviceName) && "cancro".equalsIgnoreCase(prodectName);
        boolean is51mnq = "51mnq".equalsIgnoreCase(oemName);
        boolean hasYeshen = hasYeshenFiles();
        boolean hasTiantian = hasTiantianFiles();
        boolean hasDuowan = hasDuowanFiles();
        boolean hasXiaoyao = hasXiaoyaoFiles();

        // True if any single check matches. Every property read and file probe runs on each call.
        if(!isDiv && !isDroid4X && !isTiantianTp && !isATT && !isiTools && !isCances && !is51mnq && !hasYeshen && !hasTiantian && !hasDuowan && !hasXiaoyao) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean hasYeshenFiles() {
        File f1;

        f1 = new File("/system/bin/noxspeedup");
        long r1;
        long r2;

        // lastModified returns 0 for a missing or unreadable file, so a positive value stands for
        // presence. Both files must be present.
        r1 = f1.lastModified();
        File f = new File("/dev/vboxguest");
        r2 = f.lastModified();
        Log.d("", "r1 time:" + r1 +  "r2 time:" + r2);
        if(r1 > 0 && r2 > 0) {
            Log.d("", "is yeshen");
            return true;
        }


        return false;
    }

    private static boolean hasTiantianFiles() {
        File f1;

        f1 = new File("/dev/vboxpci");
        long r1;

        r1 = f1.lastModified();
        File f2 = new File("/dev/vboxpciv");
        long r2 = f2.lastModified();
        Log.d("", "r1 time:" + r1 +  "r2 time:" + r2);
        if(r1 > 0 && r2 > 0) {
            Log.d("", "is tiantian");
            return true;
        }


        return false;
    }


    private static boolean hasDuowanFiles() {
        File f1;

        f1 = new File("/system/bin/VBoxGuestProperty");
        long r1;

        r1 = f1.lastModified();
        Log.d("", "r time:" + r1);
        // Here one file alone is enough to match.
        if(r1 > 0) {
            Log.d("", "is duowan");
            return true;
        }


        return false;
    }

    private static boolean hasXiaoyaoFiles() {
        File f1;

        f1 = new File("/system/bin/microvirt-prop");
        long r1;

        r1 = f1.lastModified();

        File f2 = new File("/system/bin/microvirt-vbox-sf");
        long r2;

        r2 = f2.lastModified();
        Log.d("", "r1 time:" + r1 +  "r2 time:" + r2);
        if(r1 > 0 && r2 > 0) {
            Log.d("", "is xiaoyao");
            return true;
        }


        return false;
    }
}
