package com.galtenor.appmanager.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.AppDataHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.UploadInfo;
import com.galtenor.kxqp.net.tls.SocketFactoryProvider;
import com.galtenor.kxqp.tls.TlsSocketFactory;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分块上传应用APK，已上传的块信息保存在本地，可断点续传
 */
public class FileUploadManager {
    /**
     * All upload state lives in one settings store: the block ctx list and the XOR-coded target
     * info. clearUploadCache wipes both, and clearUploadedBlocks wipes only the list.
     */
    static private final String TAG = "FileUploadManager";

    static private final String KEY_UPLOAD_SP_NAME = "UPLOAD_FILE";
    static private final String KEY_UPLOAD_CTX_LIST = "ALL_CTX";
    static private final String KEY_UPLOAD_INITIAL_INFO = "INITIAL_INFO";

    static private FileUploadManager instance = new FileUploadManager();
    static private long sessionTimeA;
    static private long sessionTimeB;

    private FileUploadManager() {
    }

    static public FileUploadManager getInstance() {
        return FileUploadManager.instance;
    }

    /**
     * 将<code>text</code>转换成URL安全的Base64编码，字符编码：UTF-8
     */
    public static String encodeToBase64(final String text) {
        // A null text throws inside the try, so callers get null instead of an exception.
        try {
            return encodeBase64(text.getBytes(Charset.forName("UTF-8")));
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A saved target is resumed only while loadUploadInfo accepts it. Otherwise only the first
     * fetched target is tried. An invalid first target ends the call without looking at the rest.
     * The target is persisted before uploading so a later call can resume it.
     */
    public void startUploadTask(Context context) {
        UploadInfo info = loadUploadInfo(context);
        if (info == null) {
            List<UploadInfo> uploadInfoList = AppDataHelper.getUploadTargets(VersionManager.getCurrentVersion(context));
            if (uploadInfoList != null && uploadInfoList.size() > 0) {
                LogUtil.log(TAG, "uploadTargetLib: " + uploadInfoList);
                info = uploadInfoList.get(0);
                if (!info.isValid()) {
                    return;
                }
                saveUploadInfo(context, info);
            } else {
                return;
            }
        }
        uploadApk(context, info);
    }

    /**
     * 拷贝到默认缓存目录
     */
    private String copyApkToCache(String originPath, String appPackageName) {
        // Each package gets a fixed folder on external storage, and the copy is always named
        // base.apk, so a later copy overwrites it.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + ".com.example.appspace/apk/" + appPackageName + "/";
        String basePath = rootPath + "base.apk";
        new File(rootPath).mkdirs();
        FileUtil.copyFileOrDir(originPath, basePath);
        return basePath;
    }

    /**
     * Returns the body only for HTTP 200. Any other code, or a read failure, gives "", which
     * callers treat as failure.
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream baos = null;
        byte[] getByte = new byte[8192];

        int responseCode = connection.getResponseCode();
        LogUtil.log(TAG, "saveResponse responseCode: " + responseCode);
        // The error stream is read here only to log it. Its text is never returned.
        if (responseCode == 200 || responseCode == 400) {
            baos = new ByteArrayOutputStream();
            InputStream es = connection.getErrorStream();
            LogUtil.log(TAG, "getResponseString: " + es);
            if (es != null) {
                BufferedInputStream bis = new BufferedInputStream(es);
                int l;
                while ((l = bis.read(getByte)) != -1) {
                    baos.write(getByte, 0, l);
                    baos.flush();
                }
                String rest = new String(baos.toByteArray(), Charset.forName("UTF-8"));
                LogUtil.log(TAG, "getResponseString rest: " + rest);
            }
        }
        if (responseCode == 200) {
            baos = new ByteArrayOutputStream();
            try {
                InputStream is = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                int l;
                while ((l = bis.read(getByte)) != -1) {
                    baos.write(getByte, 0, l);
                    baos.flush();
                }
                byte[] result = baos.toByteArray();
                if (result != null) {
                    LogUtil.log(TAG, "getResponseString: " + result.length);
                }
                String rest = new String(result, Charset.forName("UTF-8"));
                LogUtil.log(TAG, "mkBlock rest: " + rest);
                return rest;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
        return "";
    }

    /**
     * URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP drops line breaks, so the
     * result fits in a URL path segment. For example, bytes FB FF give "-_8=" instead of "+/8=".
     * Padding is kept.
     */
    public static String encodeBase64(final byte[] binaryData) {
        return Base64.encodeToString(binaryData, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private void uploadApk(Context context, UploadInfo info) {
        // Only type 0 is handled; any other type does nothing.
        if (info.getType() == 0) {
            String pkgPath = findInstalledApkPath(context, info.getPkg());
            if (!TextUtils.isEmpty(pkgPath))
                uploadFile(context, info, pkgPath);
        }
    }

    private void uploadFile(Context context, UploadInfo info, String filepath) {
        LogUtil.log(TAG, "startUpload filepath: " + filepath);
        File file = new File(filepath);
        if (!file.exists()) {
            clearUploadedBlocks(context);
            return;
        }
        long fileSize = file.length();
        LogUtil.log(TAG, "startUpload fileSize: " + fileSize);
        if (fileSize <= 0) {
            clearUploadedBlocks(context);
            return;
        }
        // The number of saved ctx entries is taken as the number of finished blocks, and the
        // upload resumes at that index.
        int completedBlockNum = loadUploadedBlocks(context).size();

        // Blocks are 4 MiB, so a 10 MiB file is 2 full blocks plus 1 partial block, 3 in total.
        long blockSize = 1024 * 1024 * 4;
        long totalBlockNum = fileSize / blockSize + (fileSize % blockSize > 0 ? 1 : 0);
        LogUtil.log(TAG, "startUpload completedBlockNum: " + completedBlockNum
                + " totalBlockNum: " + totalBlockNum);
        // A saved count at or above the total cannot resume this file, so it is cleared and
        // nothing is sent.
        if (completedBlockNum >= totalBlockNum) {
            clearUploadedBlocks(context);
            return;
        }

        // The loop does not stop on a failed block. Only the count check after it decides whether
        // mkfile is sent.
        for (int i = completedBlockNum; i < totalBlockNum; i++) {
            boolean response = uploadBlock(context, info, filepath, i);
            LogUtil.log(TAG, "startUpload response: " + response
                    + " completedBlockNum: " + loadUploadedBlocks(context).size()
                    + " totalBlockNum: " + totalBlockNum);
        }

        completedBlockNum = loadUploadedBlocks(context).size();
        LogUtil.log(TAG, "startUpload completedBlockNum: " + completedBlockNum);
        // mkfile is sent only when every block has a ctx. On success the whole store is cleared
        // and the file at filepath is deleted.
        if (completedBlockNum == totalBlockNum) {
            boolean mkFile = makeFile(context, info, filepath);
            if (mkFile) {
                clearUploadCache(context);
                if (file.exists()) file.delete();
            }
        } else {
            // Any shortfall discards all ctx entries, so the next attempt starts again from block
            // 0.
            clearUploadedBlocks(context);
        }
    }

    /**
     * Reads block curChunk at offset curChunk * 4 MiB; chunk 2 starts at 8,388,608. The last block
     * may be short: chunk 2 of a 10 MiB file reads 2,097,152 bytes. The mkblk path carries that
     * length. A read error sets length to 0.
     */
    private boolean uploadBlock(Context context, UploadInfo info, String filepath, int curChunk) {
        Log.d(TAG, "mkBlock: " + info.toString());
        int blockSize = 4 * 1024 * 1024;
        String mBCredential = info.getToken();
        String mSourcePath = info.getHost();
        int length;
        byte[] block;
        String path;
        String url = mSourcePath;

        block = new byte[blockSize];
        try {
            RandomAccessFile rf = new RandomAccessFile(new File(filepath), "rwd");
            long curOffset = curChunk * blockSize;
            rf.seek(curOffset);
            length = rf.read(block);
        } catch (Exception e1) {
            e1.printStackTrace();
            length = 0;
        }
        path = url + "/mkblk/" + length;

        Log.d(TAG, "mkBlock: path = " + path);

        try {
            LogUtil.log(TAG, "mkBlock length: " + length);
            return writeData(context, mBCredential, path, block, length, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only "ctx" is kept. It is appended to the saved list, whose order is block order, and mkfile
     * joins the list in that order. An empty or non-JSON response returns false, so the block is
     * not counted.
     */
    private boolean saveResponse(Context context, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jObject = new JSONObject(response);
                String checksum = jObject.optString("checksum");
                String host = jObject.optString("host");
                String ctx = jObject.optString("ctx");
                long expiredAt = jObject.optLong("expired_at");
                int offset = jObject.optInt("offset");
                int crc32 = jObject.optInt("crc32");

                List<String> ctxList = loadUploadedBlocks(context);
                ctxList.add(ctx);
                LogUtil.log(TAG, "saveResponse: " + ctxList);
                LogUtil.log(TAG, "saveResponse ctx: " + ctx);
                boolean isSave = saveUploadedBlocks(context, ctxList);
                LogUtil.log(TAG, "saveResponse saveUploadBlockPro: " + isSave);
                return isSave;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * With type 0 or 1 the block is sent as octet-stream, and success means a ctx was saved. With
     * type 2 the body is sent as text/plain, and success means the reply is exactly "200". Any
     * exception returns false.
     */
    private boolean writeData(Context context, String token, String path, byte[] block, int length, int type) {
        try {
            URL url = new URL(path);
            // Must run before openConnection so that a replaced process-wide default is already in
            // place.
            installSslSocketFactory();
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                SSLSocketFactory factory = SocketFactoryProvider.getSocketFactory();
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(factory);
            }

            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setUseCaches(false);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Must equal the number of bytes written below.
            urlConnection.setRequestProperty("Content-Length", String.valueOf(length));
            urlConnection.setRequestProperty("Authorization", "UpToken " + token);

            if (type == 2) {
                urlConnection.setRequestProperty("Content-Type", "text/plain");
                urlConnection.setRequestProperty("Charsert", "UTF-8");
            } else {
                urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
            }
            urlConnection.connect();

            OutputStream os = urlConnection.getOutputStream();
            if (type == 2) {
                os.write(block, 0, length);
                os.flush();
            } else {
                DataOutputStream dos = new DataOutputStream(os);
                dos.write(block, 0, length);
                dos.flush();
            }

            String resp = readResponse(urlConnection);
            LogUtil.log(TAG, "writeData response： " + resp);

            // A blank or whitespace-only reply counts as failure.
            if (!TextUtils.isEmpty(resp) && !TextUtils.isEmpty(resp.trim())) {
                if (type == 0 || type == 1) {
                    boolean isSave = saveResponse(context, resp);
                    LogUtil.log(TAG, "writeData saveResponse: " + isSave);
                    return isSave;
                }
                LogUtil.log(TAG, "writeData: " + resp);
                return TextUtils.equals("200", resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean saveUploadedBlocks(Context context, List<String> ctxList) {
        // A null or empty list returns false and leaves the store untouched, so this method never
        // clears saved blocks. Otherwise the whole list is rewritten.
        if (ctxList == null || ctxList.size() <= 0) return false;
        SettingsStore store = SettingsStore.of(context, KEY_UPLOAD_SP_NAME);
        JSONArray jArray = new JSONArray();
        LogUtil.log(TAG, "saveUploadBlockPro list.size: " + ctxList.size());
        for (int i = 0; i < ctxList.size(); i++) {
            jArray.put(ctxList.get(i));
        }
        String value = jArray.toString();
        LogUtil.log(TAG, "saveUploadBlockPro value: " + value);
        store.putString(KEY_UPLOAD_CTX_LIST, value);
        return true;
    }

    /**
     * Target info is used only if it is valid and was saved less than 2 hours ago (7,200,000 ms).
     * A checkT in the future is also rejected. On rejection or a parse error, the ctx list is
     * cleared and null is returned.
     */
    private UploadInfo loadUploadInfo(Context context) {
        SettingsStore store = SettingsStore.of(context, KEY_UPLOAD_SP_NAME);
        String value = store.getString(KEY_UPLOAD_INITIAL_INFO, "");
        if (TextUtils.isEmpty(value)) return null;
        try {
            String encryption = xorString(value);
            JSONObject jObject = new JSONObject(encryption);
            String action = jObject.optString("action");
            String filename = jObject.optString("filename");
            String host = jObject.optString("host");
            String pkg = jObject.optString("pkg");
            String token = jObject.optString("token");
            long checkT = jObject.optLong("checkT");
            UploadInfo info = new UploadInfo(action, filename, pkg, token, host);
            if (info.isValid()) {
                long diffTime = System.currentTimeMillis() - checkT;
                if (diffTime > 0 && diffTime < 2 * 60 * 60 * 1000)
                    return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearUploadedBlocks(context);
        return null;
    }

    /**
     * The first package match decides the result. Game type "5" is copied to the cache first.
     * Other types are used in place only if their archive info can be read.
     */
    private String findInstalledApkPath(Context context, String pkg) {
        List<GaltenorAppInfo> installedApps = AppDataHelper.getInstalledApps(context);
        if (installedApps != null && installedApps.size() > 0) {
            for (GaltenorAppInfo installedApp : installedApps) {
                String appPackageName = installedApp.getAppPackageName();
                if (TextUtils.equals(appPackageName, pkg)) {
                    String path = installedApp.getPath();
                    String gameType = installedApp.getGameType();
                    if (TextUtils.equals(gameType, "5")) {
                        return copyApkToCache(path, pkg);
                    } else {
                        if (AppDataHelper.getPackageArchiveInfo(context, path) != null) return path;
                    }
                }
            }
        }
        return null;
    }

    /**
     * XORs each char with 16, so 'a' (0x61) becomes 'q' (0x71). Applying it twice restores the
     * input, so the same method encodes on save and decodes on load.
     */
    private String xorString(String szOrgStr) {
        char[] chars = szOrgStr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ 16);
        }
        String str = String.valueOf(chars);
        return str;
    }

    /**
     * Up to API 22 (LOLLIPOP_MR1) the process-wide default factory is replaced once. The
     * instanceof check keeps it from being replaced on every request.
     */
    private static void installSslSocketFactory() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory)) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
            }
        }
    }

    private void saveUploadInfo(Context context, UploadInfo info) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("action", info.getAction());
            jObject.put("filename", info.getFilename());
            jObject.put("host", info.getHost());
            jObject.put("pkg", info.getPkg());
            jObject.put("token", info.getToken());
            // Save time, which loadUploadInfo checks against its 2-hour limit.
            jObject.put("checkT", System.currentTimeMillis());
            String value = jObject.toString();
            LogUtil.log(TAG, "restoreUploadInfoToSp: " + info.getPkg());
            if (!TextUtils.isEmpty(value)) {
                String encryption = xorString(value);
                SettingsStore store = SettingsStore.of(context, KEY_UPLOAD_SP_NAME);
                store.putString(KEY_UPLOAD_INITIAL_INFO, encryption);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean makeFile(Context context, UploadInfo info, String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            return false;
        }
        LogUtil.log(TAG, "mkFile getToken: " + !TextUtils.isEmpty(info.getToken()));
        String path;
        String mBCredential, mSourcePath, fileName, fileLength;
        String keyCode, mimeType, extraVar;
        mBCredential = info.getToken();
        mSourcePath = info.getHost();
        fileName = info.getFilename();
        fileLength = String.valueOf(file.length());
        try {
            keyCode = encodeToBase64(fileName);
            mimeType = encodeToBase64("application/vnd.android.package-archive");
            extraVar = encodeToBase64("test");
            LogUtil.log(TAG, "mkFile keyCode: " + keyCode
                    + " mimeType: " + mimeType
                    + " extraVar: " + extraVar);
            path = mSourcePath + "/mkfile/" + fileLength
                    + "/key/" + keyCode
                    + "/mimeType/" + mimeType
                    + "/x:user-var/" + extraVar;
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        LogUtil.log(TAG, "mkFile path: " + path);

        List<String> ctxList = loadUploadedBlocks(context);
        StringBuilder sb = new StringBuilder();
        // ctx values are comma-joined in saved order; ["a","b","c"] becomes "a,b,c".
        for (int i = 0; i < ctxList.size(); i++) {
            sb.append(ctxList.get(i));
            if (i < ctxList.size() - 1) {
                sb.append(",");
            }
        }

        String data = sb.toString();
        LogUtil.log(TAG, "mkFile data: " + data);

        byte[] block = data.getBytes();

        boolean mkFile = writeData(context, mBCredential, path, block, block.length, 2);
        LogUtil.log(TAG, "mkFile writeData: " + mkFile);
        return mkFile;
    }

    /**
     * Never returns null. A missing or unparsable value gives an empty list, so the upload starts
     * at block 0. Entries read before a parse error are kept.
     */
    private List<String> loadUploadedBlocks(Context context) {
        List<String> ctxList = new ArrayList<>();
        SettingsStore store = SettingsStore.of(context, KEY_UPLOAD_SP_NAME);
        String value = store.getString(KEY_UPLOAD_CTX_LIST, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray jArray = new JSONArray(value);
                int size = jArray.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        ctxList.add(jArray.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ctxList;
    }

    /**
     * Target info stays, so the same target can still be resumed.
     */
    private void clearUploadedBlocks(Context context) {
        SettingsStore store = SettingsStore.of(context, KEY_UPLOAD_SP_NAME);
        store.remove(KEY_UPLOAD_CTX_LIST);
    }

    private void clearUploadCache(Context context) {
        SettingsStore store = SettingsStore.of(context, KEY_UPLOAD_SP_NAME);
        // Also removes the target info, so the next start fetches a new target.
        store.clear();
    }
}
