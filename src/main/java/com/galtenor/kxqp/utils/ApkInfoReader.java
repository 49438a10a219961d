package com.galtenor.kxqp.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the text a customised build carries in its own APK: the comment of the zip archive (the
 * end-of-central-directory record). The caller decodes it. Returns null when the file has no
 * comment or cannot be read.
 */
public class ApkInfoReader {
    private static final String TAG = "ApkInfoReader";
    /** End-of-central-directory signature "PK\5\6", little endian. */
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final int MAX_COMMENT = 0xFFFF;

    public static String readInfo(Context context, File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apk, "r");
            long length = file.length();
            if (length < EOCD_SIZE) {
                return null;
            }
            int tail = (int) Math.min(length, EOCD_SIZE + MAX_COMMENT);
            byte[] buffer = new byte[tail];
            file.seek(length - tail);
            file.readFully(buffer);
            for (int pos = tail - EOCD_SIZE; pos >= 0; pos--) {
                if (readInt(buffer, pos) != EOCD_SIGNATURE) {
                    continue;
                }
                int commentLength = readShort(buffer, pos + 20);
                if (pos + EOCD_SIZE + commentLength != tail) {
                    continue;
                }
                if (commentLength == 0) {
                    return null;
                }
                String comment = new String(buffer, pos + EOCD_SIZE, commentLength, Charset.forName("UTF-8")).trim();
                return comment.length() == 0 ? null : comment;
            }
        } catch (Exception e) {
            Log.e(TAG, "readInfo: " + e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private static int readShort(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8) | ((b[at + 2] & 0xFF) << 16) | ((b[at + 3] & 0xFF) << 24);
    }
}
