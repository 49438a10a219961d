/*
 * Response model for a configuration call: an int code, a message and a DataBean payload of int
 * switches, string lists and nested beans. DataBean nests four types: a package list, a pair of
 * strings, per-package entries with download details, and lock-screen settings whose JSON key
 * "switch" is mapped through Gson's SerializedName. Every accessor is a plain getter or setter
 * except Pkg64ListBean.getVer, which rewrites an empty version to "0" and keeps it. The toString
 * methods chain down the nesting, so printing the outer bean prints each nested bean through its
 * own toString.
 */
package com.galtenor.kxqp.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取全局配置，包括功能开关
 */
public class GlobalConfigBean {

    /**
     * Kept as a raw int; this class gives it no meaning and checks no range.
     */
    private int code;
    private String msg;
    /**
     * Null until set; toString then prints data=null.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GlobalConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Payload of the response. Its int switches read 0 when never set, and its object and list
     * fields stay null, so list getters can return null rather than an empty list.
     */
    public static class DataBean {

        private ActivityAppBean activityApp;
        private AlertAbBean alertAb;
        private int bz1show;
        private int deleteAppCache;
        private int isUploadLog;
        private LockScreenBean lockScreen;
        private List<Pkg64ListBean> pkg64List;
        /**
         * Null when never set, like the other list fields here.
         */
        private List<String> support32pkg;
        private List<String> preStartPkgs;
        private int showDataAndMemory;
        /**
         * The explicit 0 equals the int default, so an unset value reads 0 either way.
         */
        private int forbidAddApp = 0;

        public ActivityAppBean getActivityApp() {
            return activityApp;
        }

        public AlertAbBean getAlertAb() {
            return alertAb;
        }

        public int getBz1show() {
            return bz1show;
        }

        public int getDeleteAppCache() {
            return deleteAppCache;
        }

        public int getForbidAddApp() {
            return forbidAddApp;
        }

        public int getIsUploadLog() {
            return isUploadLog;
        }

        public LockScreenBean getLockScreen() {
            return lockScreen;
        }

        /**
         * Returns the stored list itself, not a copy, so edits made through it change this bean.
         */
        public List<Pkg64ListBean> getPkg64List() {
            return pkg64List;
        }

        public List<String> getPreStartPkgs() {
            return preStartPkgs;
        }

        public int getShowDataAndMemory() {
            return showDataAndMemory;
        }

        public List<String> getSupport32pkg() {
            return support32pkg;
        }

        public void setActivityApp(ActivityAppBean activityApp) {
            this.activityApp = activityApp;
        }

        public void setAlertAb(AlertAbBean alertAb) {
            this.alertAb = alertAb;
        }

        public void setBz1show(int bz1show) {
            this.bz1show = bz1show;
        }

        public void setDeleteAppCache(int deleteAppCache) {
            this.deleteAppCache = deleteAppCache;
        }

        public void setForbidAddApp(int forbidAddApp) {
            this.forbidAddApp = forbidAddApp;
        }

        public void setIsUploadLog(int isUploadLog) {
            this.isUploadLog = isUploadLog;
        }

        public void setLockScreen(LockScreenBean lockScreen) {
            this.lockScreen = lockScreen;
        }

        public void setPkg64List(List<Pkg64ListBean> pkg64List) {
            this.pkg64List = pkg64List;
        }

        public void setPreStartPkgs(List<String> preStartPkgs) {
            this.preStartPkgs = preStartPkgs;
        }

        public void setShowDataAndMemory(int showDataAndMemory) {
            this.showDataAndMemory = showDataAndMemory;
        }

        public void setSupport32pkg(List<String> support32pkg) {
            this.support32pkg = support32pkg;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "activityApp=" + activityApp +
                    ", alertAb=" + alertAb +
                    ", deleteAppCache=" + deleteAppCache +
                    ", lockScreen=" + lockScreen +
                    ", showDataAndMemory=" + showDataAndMemory +
                    ", bz1show=" + bz1show +
                    ", isUploadLog=" + isUploadLog +
                    ", pkg64List=" + pkg64List +
                    ", support32pkg=" + support32pkg +
                    ", preStartPkgs=" + preStartPkgs +
                    '}';
        }

        /**
         * Wraps a single list of strings; getPkgList returns null when it was never set.
         */
        public static class ActivityAppBean {
            private List<String> pkgList;

            public List<String> getPkgList() {
                return pkgList;
            }

            public void setPkgList(List<String> pkgList) {
                this.pkgList = pkgList;
            }

            @Override
            public String toString() {
                return "ActivityAppBean{" +
                        "pkgList=" + pkgList +
                        '}';
            }
        }

        /**
         * Two strings, ab and info, stored as given with no parsing or defaults.
         */
        public static class AlertAbBean {
            private String ab;
            private String info;

            public String getAb() {
                return ab;
            }

            public String getInfo() {
                return info;
            }

            public void setAb(String ab) {
                this.ab = ab;
            }

            public void setInfo(String info) {
                this.info = info;
            }

            @Override
            public String toString() {
                return "AlertAbBean{" +
                        "ab='" + ab + '\'' +
                        ", info='" + info + '\'' +
                        '}';
            }
        }

        /**
         * One entry of pkg64List. Every field, including size and the force flags, is a String, so
         * any number or flag must be parsed or compared as text outside this class.
         */
        public static class Pkg64ListBean {

            private String pkg;
            /**
             * Held as text only; nothing here computes or compares a hash.
             */
            private String down_url;
            private String md5;
            private String size;
            /**
             * is_force, ui_force and ui_force_type are Strings, not ints, so a flag test compares
             * the text as received.
             */
            private String is_force;
            private String ui_force;
            private String ui_force_type;
            private String ui_force_content;
            private String ver;

            public String getDown_url() {
                return down_url;
            }

            public String getIs_force() {
                return is_force;
            }

            public String getMd5() {
                return md5;
            }

            public String getPkg() {
                return pkg;
            }

            public String getSize() {
                return size;
            }

            public String getUi_force() {
                return ui_force;
            }

            public String getUi_force_content() {
                return ui_force_content;
            }

            public String getUi_force_type() {
                return ui_force_type;
            }

            /**
             * TextUtils.isEmpty is true for null and for "", so both become "0" and are written
             * back: null gives "0", "" gives "0", "12" stays "12". A single space is not empty and
             * is returned unchanged. Because of the write-back, the field itself changes on the
             * first read.
             */
            public String getVer() {
                if (TextUtils.isEmpty(ver)) {
                    ver = "0";
                }
                return ver;
            }

            public void setDown_url(String down_url) {
                this.down_url = down_url;
            }

            public void setIs_force(String is_force) {
                this.is_force = is_force;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public void setPkg(String pkg) {
                this.pkg = pkg;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public void setUi_force(String ui_force) {
                this.ui_force = ui_force;
            }

            public void setUi_force_content(String ui_force_content) {
                this.ui_force_content = ui_force_content;
            }

            public void setUi_force_type(String ui_force_type) {
                this.ui_force_type = ui_force_type;
            }

            public void setVer(String ver) {
                this.ver = ver;
            }

            @Override
            public String toString() {
                // Reads ver through getVer, so printing an entry with no version also sets its ver
                // field to "0".
                return "Pkg64ListBean{" +
                        "pkg='" + pkg + '\'' +
                        ", down_url='" + down_url + '\'' +
                        ", md5='" + md5 + '\'' +
                        ", size='" + size + '\'' +
                        ", ver='" + getVer() + '\'' +
                        ", is_force='" + is_force + '\'' +
                        ", ui_force='" + ui_force + '\'' +
                        ", ui_force_type='" + ui_force_type + '\'' +
                        ", ui_force_content='" + ui_force_content + '\'' +
                        '}';
            }
        }

        /**
         * Lock-screen settings held as three ints, each 0 when never set.
         */
        public static class LockScreenBean {

            private int time;
            /**
             * switch is a reserved word in Java, so the field is named switchX and SerializedName
             * maps it to the JSON key "switch" for both parsing and writing.
             */
            @SerializedName("switch")
            private int switchX;
            private int day;

            public int getDay() {
                return day;
            }

            /**
             * Returns the value that came from the "switch" key.
             */
            public int getSwitchX() {
                return switchX;
            }

            public int getTime() {
                return time;
            }

            public void setDay(int day) {
                this.day = day;
            }

            public void setSwitchX(int switchX) {
                this.switchX = switchX;
            }

            public void setTime(int time) {
                this.time = time;
            }

            @Override
            public String toString() {
                return "LockScreenBean{" +
                        "time=" + time +
                        ", switchX=" + switchX +
                        ", day=" + day +
                        '}';
            }
        }
    }
}
