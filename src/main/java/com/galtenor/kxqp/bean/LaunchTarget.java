package com.galtenor.kxqp.bean;

/**
 * A settings screen to open: the package and Activity class of the component.
 */
public class LaunchTarget {
    private final String packageName;
    private final String className;

    public LaunchTarget(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
