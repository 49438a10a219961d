/*
 * STAND-IN for the app's update server, which cannot be had here. Served by LocalAppServer on
 * CommonData.CHECKVERSIONURL. It holds the newest version (code, name, apk bytes) that a test
 * publishes and answers each check from it and the "vc" the app sends: a held code greater than
 * the sent one gives <infopack><upl pkg vc vn url md5 sz showDialog/></infopack> (the form that
 * ApkXmlReadUtil reads); otherwise an empty <infopack/>. The apk itself is served at
 * APK_URL with the held bytes; while broken it answers 404. A check for the engine (the app's
 * package + ".b64", its installed version in "vc_64", as VersionManager.checkVersion asks) is
 * answered the same way from the engine version held (publishEngine), its apk at ENGINE_APK_URL.
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class UpdateEndpoints {

    /** Where the held apk is served. */
    public static final String APK_URL = CommonData.cdnServerHostUrlSsl + "update/app.apk";
    public static final String ENGINE_APK_URL = CommonData.cdnServerHostUrlSsl + "update/engine.apk";

    private volatile int versionCode = -1;
    private volatile String versionName;
    private volatile String showDialog;
    private volatile byte[] apk;
    private volatile boolean broken;
    private volatile int engineCode = -1;
    private volatile String engineName;
    private volatile byte[] engineApk;

    /** Publishes a version: code, name, showDialog mode ("2"/"3") and the apk bytes. */
    public void publish(int versionCode, String versionName, String showDialog, byte[] apk) {
        this.versionName = versionName;
        this.showDialog = showDialog;
        this.apk = apk;
        this.versionCode = versionCode;
    }

    /** Publishes an engine version: code, name and the apk bytes. */
    public void publishEngine(int versionCode, String versionName, byte[] apk) {
        this.engineName = versionName;
        this.engineApk = apk;
        this.engineCode = versionCode;
    }

    /** While broken, the apk download answers 404. */
    public void setBroken(boolean broken) {
        this.broken = broken;
    }

    public void registerOn(LocalAppServer s) {
        s.route(CommonData.CHECKVERSIONURL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String pkg = param(exchange.getRequestURI().getRawQuery(), "pkg");
                boolean engine = pkg != null && pkg.endsWith(".b64");
                int sent = parseInt(param(exchange.getRequestURI().getRawQuery(), engine ? "vc_64" : "vc"));
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><infopack>");
                byte[] bytes = engine ? engineApk : apk;
                if (bytes != null && (engine ? engineCode : versionCode) > sent) {
                    xml.append("<upl pkg=\"").append(pkg)
                            .append("\" vc=\"").append(engine ? engineCode : versionCode)
                            .append("\" vn=\"").append(engine ? engineName : versionName)
                            .append("\" url=\"").append(engine ? ENGINE_APK_URL : APK_URL)
                            .append("\" md5=\"").append(md5(bytes))
                            .append("\" sz=\"").append(bytes.length).append('"');
                    if (showDialog != null && !engine) {
                        xml.append(" showDialog=\"").append(showDialog).append('"');
                    }
                    xml.append("/>");
                }
                xml.append("</infopack>");
                reply(exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
            }
        });
        s.route(ENGINE_APK_URL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = engineApk;
                reply(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes,
                        "application/vnd.android.package-archive");
            }
        });
        s.route(APK_URL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = apk;
                if (broken || bytes == null) {
                    reply(exchange, 404, new byte[0], "text/plain");
                } else {
                    reply(exchange, 200, bytes, "application/vnd.android.package-archive");
                }
            }
        });
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
