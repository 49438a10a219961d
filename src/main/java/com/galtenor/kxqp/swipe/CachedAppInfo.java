/*
 * Holds one app entry (library, display name, version code and name, icon path, flag bits) and
 * writes it as a self-closing glist XML element. The constructor also derives a one-letter sort
 * key from the pinyin of the name, so lists can be grouped alphabetically, with every non-letter
 * name filed under "#".
 */
package com.galtenor.kxqp.swipe;

import android.text.TextUtils;

import com.galtenor.kxqp.PinyinHelper;

public class CachedAppInfo {
    public String gameLib;
    public String gameName;
    public int verCode;
    public String verName;
    public String icon;
    public int flags;
    public String sortLetters;  //数据拼音的首字母

    public CachedAppInfo(String gameLib, String gameName, int verCode, String verName, String icon, int flags) {
        this.gameLib = gameLib;
        this.gameName = gameName;
        this.verCode = verCode;
        this.verName = verName;
        this.icon = icon;
        this.flags = flags;

        //获取排序使用
        String pinyin = PinyinHelper.getInstance().getPinyin(gameName);
        // Only the first pinyin character is kept and upper-cased. A null or empty pinyin leaves
        // "", which fails the [A-Z] test below. For example "wx" gives "W" and "3d" gives "#".
        String sortStr = "";
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
            sortStr = pinyin.substring(0, 1).toUpperCase();
        }
        setSortLetters(sortStr.matches("[A-Z]") ? sortStr.toUpperCase() : "#");
    }

    @Override
    public String toString() {
        return "CachedAppInfo{" +
                "gameLib='" + gameLib + '\'' +
                ", gameName='" + gameName + '\'' +
                ", verCode=" + verCode +
                ", verName='" + verName + '\'' +
                ", icon='" + icon + '\'' +
                ", flags=" + flags +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }

    /**
     * 将实体对象转换成xml格式字符串
     */
    public static StringBuffer toXml(CachedAppInfo glist) {
        StringBuffer sBuffer = new StringBuffer();
        // The name keeps any entities it already holds, while the other text fields go through
        // escapeAttr, which escapes every '&'. For example "a&amp;b" stays as it is here but
        // becomes "a&amp;amp;b" there. A null field is concatenated as the text null.
        String gName = escapeKeepingEntities(glist.gameName);
        sBuffer.append("<glist glib=" + "\"" + escapeAttr(glist.gameLib) + "\" ")
                .append("gver=" + "\"" + glist.verCode + "\" ")
                .append("gvname=" + "\"" + escapeAttr(glist.verName) + "\" ")
                .append("gname=" + "\"" + gName + "\" ")
                .append("ppath=" + "\"" + escapeAttr(glist.icon) + "\" ")
                .append("flag=" + "\"" + glist.flags + "\" ")
                .append("/>");
        return sBuffer;
    }

    /**
     * Escapes an attribute value of the glist format. '&' is escaped first so the '&' inside later
     * "&lt;" and "&gt;" is not escaped again. An entity already present is kept, while every bare
     * character is escaped. For example, "a&amp;b & c" becomes "a&amp;b &amp; c".
     */
    public static String escapeKeepingEntities(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("&(?!amp;|lt;|gt;|quot;|apos;|#[0-9]+;|#x[0-9a-fA-F]+;)", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Replaces '&' before '<', '>' and '"', so the '&' these replacements add is not escaped a
     * second time; null comes back as null.
     */
    private static String escapeAttr(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
