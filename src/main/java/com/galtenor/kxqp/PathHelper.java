package com.galtenor.kxqp;

import android.content.Context;

/**
 * 分身数据在外部存储上的目录名
 */
public class PathHelper {

    /**
     * 安全分身由引擎包承载，其数据目录以引擎包名命名：&lt;外部存储&gt;/&lt;引擎包名&gt;/&lt;uid&gt;。
     * 该空间的引擎未知时为空串。
     */
    public static String getAppDirName(Context context, String pkg, int uid) {
        return AppHelper.getExtPkg(context, pkg, uid);
    }
}
