package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One tile of the home grid: an app cloned into a space (uid), or one of the fixed tiles that
 * reuse this bean with a marker uid. Clones are built from VersionManager's records through
 * InitialData; the fields keep the record's keys.
 */
public class GaltenorAppInfo {
    public int count;
    public boolean rename;
    /** Channel id of a recommended tile (0 for the built-in recommendation). */
    public int cid;
    /** Second icon of an activity tile: its animated (GIF) form. */
    public String iconPath1;
    /** The app is started with its login plugin. */
    public boolean withPlugin;
    /** -1 marks a tile kept on the grid without a detail record. */
    public int appType;

    private Context context;
    private String appPackageName;
    private String appName;
    private Bitmap appIcon;
    private String iconPath;
    private String path;
    private String adt;
    /** The clone's game type (the record's "gtype"; 5 for an app started in the engine). */
    private String gameType;
    /** The kind of a server tile (activity, store, ad...); null for a clone. */
    private String type;
    private String gameId;
    private long playTime;
    private int uid;
    private boolean safe;
    private String subType;
    private String adp;
    private String belongFfhPkg;
    private int tag;
    private String flag;
    private boolean arm64;
    private boolean ralArm64;
    private boolean importFromSdCard;
    private boolean preToList;
    private int downloadStatus;
    private int downloadProgress;
    private int appSize;
    private String url;
    private boolean removable;
    private int waitInstall;
    private boolean forceUpdate;

    public GaltenorAppInfo(Context context) {
        this.context = context;
    }

    public GaltenorAppInfo(Context context, String appPackageName, String appName, Bitmap appIcon,
                           String iconPath, String path, String adt, String gameType, String gameId,
                           long playTime) {
        this.context = context;
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.iconPath = iconPath;
        this.path = path;
        this.adt = adt;
        this.gameType = gameType;
        this.gameId = gameId;
        this.playTime = playTime;
    }

    /** Builds the tile of one registry record (see VersionManager's app list keys). */
    public GaltenorAppInfo(Context context, JSONObject record) {
        this(context, record.optString("glib"), record.optString("name"), null,
                record.optString("icon"), record.optString("savepath"), record.optString("adt", "0"),
                record.optString("gtype"), record.optString("gameid"), record.optLong("playtime"));
        this.type = record.optString("type", null);
        this.uid = record.optInt("user");
        this.safe = "1".equals(record.optString("safe"));
        this.subType = record.optString("subtype");
        this.adp = record.optString("adp");
        this.belongFfhPkg = record.optString("ffhpkg");
        this.tag = record.optInt("tag");
        this.flag = record.optString("flag", "0");
        this.arm64 = "1".equals(record.optString("arm64"));
        this.ralArm64 = "1".equals(record.optString("ralarm64"));
        this.importFromSdCard = "1".equals(record.optString("sdcard"));
        this.downloadStatus = record.optInt("dstatus");
        this.appSize = record.optInt("size");
        this.url = record.optString("url");
        this.removable = "1".equals(record.optString("removable"));
        this.iconPath1 = record.optString("icon1");
        this.withPlugin = "1".equals(record.optString("plugin"));
        this.appType = record.optInt("apptype");
        this.waitInstall = record.optInt("waitinstall");
        this.forceUpdate = "1".equals(record.optString("force"));
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /** The icon bitmap; loaded from the icon file the first time when none was given. */
    public Bitmap getAppIcon() {
        if (appIcon == null && !TextUtils.isEmpty(iconPath) && iconPath.startsWith("/")) {
            appIcon = BitmapFactory.decodeFile(iconPath);
        }
        return appIcon;
    }

    public void setIcon(Bitmap icon) {
        this.appIcon = icon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAdt() {
        return adt;
    }

    public String getAdp() {
        return adp;
    }

    public String getGameType() {
        return gameType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public String getGameId() {
        return gameId;
    }

    public String getBelongFfhPkg() {
        return belongFfhPkg;
    }

    public int getTag() {
        return tag;
    }

    public String getFlag() {
        return flag;
    }

    public boolean getSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    /** The page a server tile opens when tapped. */
    public String getUrl() {
        return url;
    }

    /** A server tile the user may delete by a long press. */
    public boolean canLongClickRemove() {
        return removable;
    }

    public long getPlayTime() {
        return playTime;
    }

    /** 0 ready, 1 waiting to be installed, 2 waiting for its launch animation. */
    public int getWaitInstall() {
        return waitInstall;
    }

    /** The tile's app must be updated before it starts. */
    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public boolean isArm64() {
        return arm64;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public boolean isPreToList() {
        return preToList;
    }

    public void setPreToList(boolean preToList) {
        this.preToList = preToList;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getAppSize() {
        return appSize;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    @Override
    public String toString() {
        return "GaltenorAppInfo{" + appPackageName + ", uid=" + uid + ", name=" + appName
                + ", path=" + path + ", gameId=" + gameId + ", type=" + type + "}";
    }
}
