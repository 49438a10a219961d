/*
 * Adds device queries on top of PhoneInfo: the CPU hardware name from /proc/cpuinfo, total memory
 * from /proc/meminfo as a text size, a machine code with an Android ID fallback, and Huawei checks
 * by maker, brand or model. getMemorySize and isMemoryLessThan4G work as a pair: the check parses
 * the string that the first one formats. The manufacturer, brand and model are cached in static
 * fields and are fetched again only while they are empty.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.info.PhoneInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhoneInfoUser extends PhoneInfo {

    private static String manufacturer;
    private static String brand;
    private static String model;
    /**
     * The six model codes are compared case-insensitively, and only for exact equality.
     */
    private static final List<String> huaweiModels = Arrays.asList("HRY-AL00", "HRY-TL00", "DUA-AL00", "DUA-TL00", "DRA-AL00", "DRA-TL00");

    /**
     * 手机CPU名称
     */
    public static String getCpuName() {
        FileReader fr = null;
        String cpuName = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fr);
            Map<String, String> infoMap = new HashMap<>();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // The limit of 2 splits only at the first colon followed by whitespace, so values
                // containing ": " stay whole; e.g. "processor\t: 0" gives key "processor" and
                // value "0". Lines with no whitespace after the colon are skipped.
                String[] split = line.split(":\\s+", 2);
                if (split.length > 1 && split[0] != null && !TextUtils.isEmpty(split[0].trim())) {
                    // A key that appears more than once keeps its last value.
                    infoMap.put(split[0].trim(), split[1].trim());
                }
            }
            Log.d("PhoneInfoUser", "getCpuName: infoMap size = " + infoMap.size());
            // Null if there is no "Hardware" line or the file could not be read.
            cpuName = infoMap.get("Hardware");
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fr != null)
                try {
                    fr.close();
                } catch (Exception e) {
                }
        }
        Log.d("PhoneInfoUser", "getCpuName: cpuName = " + cpuName);
        return cpuName;
    }

    /**
     * 获取设备标识，为空时改用 getAndroidId
     */
    public static String getMachineCode(Context context) {
        String machineCode = PhoneInfo.getDeviceIdentifier(context);
        if (TextUtils.isEmpty(machineCode)) {
            // Used only when the identifier from PhoneInfo is null or empty.
            machineCode = getAndroidId(context, true);
        }
        return machineCode;
    }

    /**
     * 获取内存大小
     *
     * @param isGB true-GB; false-按大小使用KB、MB或GB
     */
    public static String getMemorySize(boolean isGB) {
        String strMemorySize;
        long memorySize = 0;

        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192);

            String splitChar = "\\s+";
            // Only the first line, MemTotal, is read; its second whitespace-separated token is the
            // size in kB.
            String memItem = reader.readLine();
            String[] item1 = memItem.split(splitChar);
            // Any failure, such as a missing file or a malformed line, leaves memorySize at 0,
            // giving "0.00GB" or "0KB".
            memorySize = Long.valueOf(item1[1]);
        } catch (Exception e) {
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception e) {
                }
        }

        if (isGB) {
            // Example: 3812345 kB / 1024 / 1024 ≈ 3.636, formatted as "3.64GB".
            float memorySizeG = memorySize / 1024f / 1024f;
            // Locale.ENGLISH keeps a dot as the decimal separator, which lets Float.parseFloat in
            // isMemoryLessThan4G read the number back.
            strMemorySize = String.format(Locale.ENGLISH, "%.2fGB", memorySizeG);
            return strMemorySize;
        }

        if (memorySize < 1024) {
            strMemorySize = String.valueOf(memorySize) + ("KB");
        } else if (memorySize < 1024 * 1024) {
            // Integer division truncates; 524288 kB gives "512MB".
            strMemorySize = String.valueOf(memorySize / 1024) + ("MB");
        } else {
            float memorySizeG = memorySize / 1024f / 1024f;
            strMemorySize = String.format(Locale.ENGLISH, "%.2fGB", memorySizeG);
        }

        return strMemorySize;
    }

    public static boolean isHuaweiPhone() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = PhoneInfo.getManufacturer();
        }
        if (TextUtils.isEmpty(brand)) {
            brand = PhoneInfo.getBrand();
        }
        boolean result = false;
        // A match on either the manufacturer or the brand is enough, ignoring case.
        if ("huawei".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(brand)) {
            result = true;
        }
        Log.d("PhoneInfoUser", "isHuaweiPhone: " + result);
        return result;
    }

    public static boolean isMemoryLessThan4G(Context mContext) {
        String strMemorySize = getMemorySize(true);
        Log.d("PhoneInfoUser", "memoryLessThan4G: " + strMemorySize);
        boolean flag = false;
        if (strMemorySize.endsWith("GB")) {
            float memorySize =
                    Float.parseFloat(strMemorySize.substring(0, strMemorySize.indexOf("GB")));
            if (memorySize <= 4) {
                flag = true;
            }
        } else if (strMemorySize.endsWith("MB") || strMemorySize.endsWith("KB")) {
            flag = true;
        }
        return flag;
    }

    public static boolean isHuaweiModel() {
        if (TextUtils.isEmpty(model)) {
            model = PhoneInfo.getModel();
        }
        boolean result = false;
        for (String itModel : huaweiModels) {
            if (itModel.equalsIgnoreCase(model)) {
                result = true;
                break;
            }
        }
        Log.d("PhoneInfoUser", "isHuaweiModel: " + result);
        return result;
    }

}
