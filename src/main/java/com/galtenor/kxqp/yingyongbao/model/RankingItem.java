/*
 * Represents one downloadable app from a ranking list and keeps the JSON it was built from.
 * fromJson turns a server entry into an item whose name, package, size and download status live in
 * a GaltenorAppInfo, and most getters and status setters delegate to that object. parseRankingItem
 * and toString form a round trip: toString adds the request fields and isReport to the stored
 * JSON, and parse reads them back. Static helpers map status codes to labels, fetch and shrink
 * icons, start the installer, launch apps and compare installed version codes.
 */
package com.galtenor.kxqp.yingyongbao.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.DownloadHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.InitialData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingItem extends DownloadHelper {

    public String tag;
    private String extra;
    public double star;
    private int ver;
    private String totalDownloadTimes;
    public GaltenorAppInfo appInfo;

    public String requestVer;
    public String requestCmd;
    public String reportInterfaceName;
    public int sourceType = 1;

    public String pageTag = "";

    /**
     * Taken from the "genereteTime" key, or the current time in milliseconds when that key is
     * absent.
     */
    public long generateTime;
    private int online = 0;
    public boolean isReport = true;

    public RankingItem() {
    }

    /**
     * Returns null when isForce is false and the package is already installed. Otherwise every
     * field is filled, and missing keys fall back to org.json defaults: "" for strings, 0 for
     * numbers and NaN for star.
     */
    public static RankingItem fromJson(Context context, JSONObject text, boolean isForce) {
        RankingItem app = new RankingItem();
        app.ownJson = text.toString();
        app.tag = "";
        app.name = text.optString("name");
        app.desc = text.optString("desc");
        app.bytes = (long)text.optLong("size");
        app.star = text.optDouble("star");
        app.icon = text.optString("icon");
        app.downloadUrl = text.optString("addr");
        app.packageName = text.optString("pkg");
        app.generateTime = text.optLong("genereteTime", System.currentTimeMillis());
        if(!isForce){
            if(AppHelper.isInstalled(context, app.packageName)){
                return null;
            }
        }
        app.ver = text.optInt("ver");
        app.online = text.optInt("online");
        app.totalDownloadTimes = text.optString("totalDownloadTimes");
        // The id string is the hash of the name followed by the package, so the same pair always
        // gives the same id.
        app.appInfo = new GaltenorAppInfo(context.getApplicationContext(), app.packageName, app.name, null, "", "", "",
                "", "" + (app.name + app.packageName).hashCode(),0l);
        // The JSON size is used only when the info reports a size of 0. The long is narrowed to
        // int, so only sizes below 2^31 bytes carry over unchanged.
        if(app.appInfo.getAppSize() == 0){
            app.appInfo.setAppSize((int)app.bytes);
        }
        // This must come after appInfo is built, because setDownloadStatus writes into appInfo.
        // The status defaults to 0 and becomes 5 when the installed version code equals "ver"
        // exactly.
        app.setDownloadStatus(text.optInt("downloadStatus",0));
        app.setVer(app.ver);
        app.setStar(app.star);
        app.setExtra(app.icon);
        app.setDesc(app.desc);
        app.setTotalDownloadTimes(app.totalDownloadTimes);
        app.setDownloadUrl(app.downloadUrl);
        app.data = text.optJSONObject("data");

        if(isInstalledVersion(context, app.getPackageName(), app.ver)){
            app.setDownloadStatus(5);
        }
        return app;
    }

    /**
     * Maps a status code to a string resource: 0 is download, 1 is install, 2 is downloading, 4 is
     * continue, and 5 and 8 are open. Any other code gives an empty string.
     */
    public static String getStatusText(Context context, GaltenorAppInfo info) {
        int status = info.getDownloadStatus();
        String text = "";
        switch (status) {
            case 0:
                text = NotchHelper.getString(context,"state_download");
                break;
            case 1:
                NotchHelper.getString(context,"state_open");
                text = NotchHelper.getString(context,"state_install");
                break;
            case 2:
                text = NotchHelper.getString(context,"state_downloading");
                break;
            case 4:
                text = NotchHelper.getString(context,"state_continue");
                break;
            case 5:
                text = NotchHelper.getString(context,"state_open");
                break;
            case 8:
                text = NotchHelper.getString(context,"state_open");
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Entries that are not JSON objects are skipped. fromJson is called with false here, so apps
     * that are already installed are left out. A null or empty array gives an empty list.
     */
    public static ArrayList<RankingItem> parseList(Context context, JSONArray apps, boolean isForce) {
        InitialData.getInstance(context).getAppList(-1);
        ArrayList<RankingItem> appList = new ArrayList<RankingItem>();
        if(apps != null && apps.length()!=0) {
            for (int i = 0; i < apps.length(); i++) {
                final JSONObject json = apps.optJSONObject(i);
                if(json != null){
                    RankingItem temp = fromJson(context,json,false);
                    if(temp != null){
                        appList.add(temp);
                    }
                }
            }
        }
        return appList;
    }

    /**
     * Downloads the icon, shrinks it to at most 30 KB and writes it to <external
     * storage>/<package>/<imgName>_<version>.png, then returns that path. Any exception is printed
     * and the method returns null.
     */
    public static String saveIcon(Context context, String imgUrl, String imgName, String version) {
        FileOutputStream outputStream = null;
        try{
            String path = Environment.getExternalStorageDirectory().toString() + File.separator + context.getPackageName() + File.separator + imgName + "_" + version + ".png";
            File imgFile = new File(path);
            if(!imgFile.getParentFile().exists()){
                imgFile.getParentFile().mkdirs();
            }
            URL url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            InputStream inputStream = conn.getInputStream();
            if(conn.getResponseCode() == 200){
                byte[] data = readStream(inputStream);
                if(data == null){
                    return null;
                }else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
                    int quality = 90;
                    int scale = 2;
                    // shrink until the icon is at most 30 KB: lower quality first, then scale down
                    while (true){
                        // The size is measured in whole KB by integer division, so 30.9 KB counts
                        // as 30 and ends the loop.
                        int length = baos.toByteArray().length / 1024;
                        if (length <= 30) {
                            break;
                        }
                        // Across passes the quality goes 90, 80, … 20. Once it reaches 10, the
                        // else branch takes over and keeps quality 10.
                        if(quality > 10){
                            baos.reset();
                            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
                            quality -= 10;
                        } else {
                            // Each pass redraws the original bitmap at 1/scale, not the previous
                            // result. A 200x200 icon becomes 100x100, then 66x66, then 50x50, all
                            // in ARGB_4444.
                            Bitmap endBitmap = Bitmap.createBitmap(bitmap.getWidth() / scale, bitmap.getHeight() / scale, Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(endBitmap);
                            Rect rect = new Rect(0,0, bitmap.getWidth() / scale, bitmap.getHeight() / scale);
                            canvas.drawBitmap(bitmap, null, rect, null);
                            baos.reset();
                            endBitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
                            scale++;
                        }
                    }
                    try {
                        outputStream = new FileOutputStream(imgFile);
                        outputStream.write(baos.toByteArray());
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * On API 24 and above the file is shared through the "<package>.fileprovider" FileProvider
     * with read permission granted. Older versions use a plain file Uri.
     */
    public static void installApk(Context context, File apkFile){
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        } else {
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(apkFile);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(install);
            Intent intent = new Intent(context.getPackageName()+".iconPackage.requestInstall");
            // Drops the last four characters of the file name, so "com.example.app.apk" reports
            // "com.example.app". The file must therefore be named after its package.
            intent.putExtra("packageName", apkFile.getName().substring(0,apkFile.getName().length()-4));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the launch-intent lookup or the activity start is printed and swallowed.
     */
    public static void launchApp(Context context, String packageName){
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only for an exact match. With version 105 installed, ver 105 gives true, while ver 104
     * or 106 gives false. If the package info lookup fails, the code stays 0 and is compared as 0.
     */
    public static boolean isInstalledVersion(Context context, String packageName, int ver){
        boolean isExit = false;
        if(!AppHelper.isInstalled(context,packageName)){
            return false;
        }
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("RankingItem", "isExit: " + versionCode + "\t" + ver);
        isExit = versionCode == ver;
        return isExit;
    }

    /**
     * Reads the whole stream in 1 KB chunks and closes it before returning all the bytes in one
     * array.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception{

        byte[] buffer = new byte[1024];

        //每次读取的字节长度，如果为-1，代表全部读取完毕

        int len = 0;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while((len = inputStream.read(buffer)) != -1){

            out.write(buffer,0,len);

        }

        out.close();
        inputStream.close();

        return out.toByteArray();

    }

    public String getExtra() {
        return extra;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Uses isForce true so that installed apps are still parsed, then restores the fields that
     * toString writes. source defaults to 1, isReport to true and pos to 0. Malformed JSON returns
     * null.
     */
    public RankingItem parseRankingItem(Context context, String text) {
        try {
            Log.d("RankingItem", "parse: " + text);
            JSONObject jsonObject = new JSONObject(text);
            RankingItem rankingItem = RankingItem.fromJson(context,jsonObject,true);
            rankingItem.requestVer = jsonObject.optString("requestVer");
            rankingItem.requestCmd = jsonObject.optString("requestCmd");
            rankingItem.reportInterfaceName = jsonObject.optString("reportInterfaceName");
            rankingItem.source = jsonObject.optInt("source",1);
            rankingItem.isReport = jsonObject.optBoolean("isReport", true);
            rankingItem.pos = jsonObject.optInt("pos");
            return rankingItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDesc() {
        return this.desc;
    }

    /**
     * Writes through to appInfo, which only fromJson assigns.
     */
    public void setDownloadStatus(int downloadStatus){
        appInfo.setDownloadStatus(downloadStatus);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getStar() {
        return this.star;
    }

    public void setDownloadProgress(int downloadProgress){
        appInfo.setDownloadProgress(downloadProgress);
    }

    public void setTotalDownloadTimes(String totalDownloadTimes) {
        this.totalDownloadTimes = totalDownloadTimes;
    }

    public int getVer() {
        return this.ver;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTotalDownloadTimes() {
        return this.totalDownloadTimes;
    }

    public void setIconPath(String iconPath){
        appInfo.setIconPath(iconPath);
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    /**
     * Comes from appInfo, which fromJson builds from the "pkg" value.
     */
    public String getPackageName(){
        return appInfo.getAppPackageName();
    }

    public String getAppName(){
        return appInfo.getAppName();
    }

    public long getAppSize(){
        return appInfo.getAppSize();
    }

    public int getDownloadStatus(){
        return appInfo.getDownloadStatus();
    }

    public int getDownloadProgress(){
        return appInfo.getDownloadProgress();
    }

    public String getIconPath(){
        return appInfo.getIconPath();
    }

    @Override
    public DownloadHelper parse(Context context, String text) {
        return parseRankingItem(context, text);
    }

    /**
     * Starts from the original JSON so that parse can rebuild the item. A null request field is
     * dropped from the output, because org.json's put removes keys with null values. Returns "" on
     * JSONException.
     */
    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject(ownJson);
            object.put("requestVer",requestVer);
            object.put("requestCmd",requestCmd);
            object.put("reportInterfaceName",reportInterfaceName);
            object.put("isReport",isReport);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
