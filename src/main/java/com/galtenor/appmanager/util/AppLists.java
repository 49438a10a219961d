package com.galtenor.appmanager.util;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed app lists used by the add page and the first-run add guide.
 */
public class AppLists {
    /** Suggested search words on the add page. */
    public static final String[] KEYWORDS = {"微信", "QQ", "抖音", "支付宝", "淘宝", "王者荣耀"};

    /** Packages the guide recommends cloning. */
    public static final List<String> recommendedApps = Arrays.asList(
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.ss.android.ugc.aweme",
            "com.eg.android.AlipayGphone",
            "com.taobao.taobao",
            "com.sina.weibo",
            "com.tencent.tmgp.sgame");

    /** Packages ticked in advance in the guide's list when installed. */
    public static final String[] preselectedApps = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.ss.android.ugc.aweme"};
}
