package com.galtenor.kxqp.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Package lists that get special handling when apps are added to or started in a space. The app
 * imported it as config.CompatPackages, compat.CompatPackages and constant.CompatPackages; this
 * is the one class for all three.
 * <p>
 * The contents of the lists are not known from the first commit; they start empty (no special
 * handling) until filled from the real lists.
 */
public class CompatPackages {
    /** Apps whose incompatible packages are checked in the engine before each start. */
    public static final String[] incompatCheckPkgs = {};
    /** Apps that are registered for login through the app itself (no WeChat package). */
    public static final String[] loginPkgs = {};
    /** Apps that run as 64-bit on the device. */
    public static final List<String> arm64Pkgs = new ArrayList<>();
    /** Apps started with the engine's UI flag 1 cleared instead of the WeChat login check. */
    public static final List<String> verifyPkgs = new ArrayList<>();
    /** Host apps for which the taobao plugin is checked. */
    public static final String[] TAOBAO_HOST_PKGS = {};
    /** Packages not offered for adding; GuideAddUtil appends extraBlackList on some devices. */
    public static String[] defaultBlackList = {};
    public static final String[] extraBlackList = {};
    /** Device packages shown for adding only when ActionManager does not restrict them. */
    public static final List<String> filteredPackages = new ArrayList<>();
    /** Built-in package names used by search when no black list is configured. */
    public static final String[] PACKAGE_NAMES = {};
    /** Apps the grid always handles through the dual-space path. */
    public static final List<String> FORCE_PACKAGES = new ArrayList<>();
    /** 64-bit apps not treated as real 64-bit when added. */
    public static final List<String> arm64ExcludedPackages = new ArrayList<>();
    /** Apps whose apk ships inside the app (inner apps). */
    public static final List<String> INNER_APP_PACKAGES = new ArrayList<>();
}
