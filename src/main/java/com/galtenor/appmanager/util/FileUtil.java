package com.galtenor.appmanager.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {
    /**
     * Children are deleted before their directory, since File.delete fails on a non-empty
     * directory. All delete results are ignored.
     */
    public static void deleteRecursively(File f) {
        Log.d("FileUtil", "deleteAll: " + f);
        if (!f.isFile()) {
            File[] childFiles = f.listFiles();
            if (childFiles != null) {
                for (File child : childFiles) {
                    deleteRecursively(child);
                }
            }
        }
        f.delete();
    }

    /**
     * 拷贝文件
     */
    public static boolean copyStreamToFile(InputStream inputStream, String outPath) {
        Log.d("FileUtil", "copyFile: "+inputStream+", "+outPath );
        if (inputStream == null || TextUtils.isEmpty(outPath)) {
            return false;
        }

        try {
            File outFile = new File(outPath);
            File parent = outFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(outPath);
            int readByte = -1;
            byte[] buff = new byte[1024];
            while ((readByte = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0 , readByte);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Log.d("FileUtil", "copyFile: "+e.getMessage() );
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 文件拷贝
     */
    public static boolean copyFileOrDir(String originPath, String copyPath) {
        Log.d("FileUtil", "copyFile: = " + originPath+", "+copyPath);
        try {
            File src = new File(originPath);
            File copy = new File(copyPath);
            FileInputStream inputStream = null;
            if (src.isFile()) {
                inputStream = new FileInputStream(new File(originPath));
            } else if (src.isDirectory()) {
                File[] fileList = src.listFiles();
                for (File file : fileList) {
                    copyFileOrDir(file.getAbsolutePath(), copy.getAbsolutePath()+File.separator+file.getName());
                }
            }
            if (inputStream == null) return false;
            Log.d("FileUtil", "copyFile: inputStream = "+inputStream+", "+copyPath);
            return copyStreamToFile(inputStream, copyPath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FileUtil", "copyFile: exception = "+e.getMessage() );
        }
        return false;
    }
}
