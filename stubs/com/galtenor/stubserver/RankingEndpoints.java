/*
 * STAND-IN for the app store's ranking server (its app lists, click/exposure/download/install reports and
 * APK downloads), which cannot be had here. Served by LocalAppServer on the CommonData addresses.
 * Each list answers from the app entries it holds, in the order they were put (rank order), paged
 * as asked by "page" and "count": {"ret":0,"hasNext":...,"<list key>":[entries]}. Reports are kept
 * as sent and answered {"ret":0}; a body that is not a JSON object gets ret 1. APK files are served
 * from the ones it was given (addApk), 404 for any other.
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RankingEndpoints {

    /** Entries (JSON objects) held per list path, in rank order. */
    private final Map<String, List<String>> lists = new ConcurrentHashMap<>();
    /** Report bodies received per report name (reportClick, reportExposure, reportDownload, reportInstall). */
    private final Map<String, List<String>> reports = new ConcurrentHashMap<>();

    /** APK files held per package name. */
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();

    /** Holds the APK of a package; returns its download address (an entry's "addr"). */
    public String addApk(String pkg, byte[] apk) {
        apks.put(pkg, apk);
        return CommonData.RANKING_REPORT_URL + "download?pkg=" + pkg;
    }

    /** Adds an app entry (a JSON object) at the end of the list at listUrl. */
    public void addApp(String listUrl, String jsonObject) {
        entries(path(listUrl)).add(jsonObject);
    }

    /** The bodies received by the report of that name. */
    public List<String> getReports(String name) {
        List<String> list = reports.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            reports.put(name, list);
        }
        return list;
    }

    public void registerOn(LocalAppServer server) {
        server.route(CommonData.RANKING_APP_LIST_URL, new ListEndpoint("appList"));
        server.route(CommonData.RANKING_RECOMMEND_LIST_URL, new ListEndpoint("recommendList"));
        server.route(CommonData.RANKING_REPORT_URL + "download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                byte[] apk = query != null && query.startsWith("pkg=") ? apks.get(query.substring(4)) : null;
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(apk == null ? 404 : 200, apk == null ? -1 : apk.length);
                if (apk != null) {
                    exchange.getResponseBody().write(apk);
                }
                exchange.close();
            }
        });
        for (final String name : new String[]{"reportClick", "reportExposure", "reportDownload", "reportInstall"}) {
            server.route(CommonData.RANKING_REPORT_URL + name, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String body = ((String) exchange.getAttribute("body")).trim();
                    if (!body.startsWith("{") || !body.endsWith("}")) {
                        send(exchange, "{\"ret\":1,\"msg\":\"body must be a JSON object\"}");
                        return;
                    }
                    getReports(name).add(body);
                    send(exchange, "{\"ret\":0}");
                }
            });
        }
    }

    private final class ListEndpoint implements HttpHandler {
        private final String key;

        ListEndpoint(String key) {
            this.key = key;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            List<String> all = new ArrayList<>(entries(exchange.getRequestURI().getPath()));
            int page = 0;
            int count = 20;
            String query = exchange.getRequestURI().getRawQuery();
            try {
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("page=")) {
                        page = Integer.parseInt(pair.substring(5));
                    } else if (pair.startsWith("count=")) {
                        count = Integer.parseInt(pair.substring(6));
                    }
                }
            } catch (NumberFormatException e) {
                send(exchange, "{\"ret\":1,\"msg\":\"bad page or count\"}");
                return;
            }
            int from = Math.min(Math.max(page, 0) * count, all.size());
            int to = Math.min(from + count, all.size());
            StringBuilder sb = new StringBuilder("{\"ret\":0,\"hasNext\":").append(to < all.size())
                    .append(",\"").append(key).append("\":[");
            for (int i = from; i < to; i++) {
                sb.append(i > from ? "," : "").append(all.get(i));
            }
            send(exchange, sb.append("]}").toString());
        }
    }

    private List<String> entries(String path) {
        List<String> list = lists.get(path);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            lists.put(path, list);
        }
        return list;
    }

    private static String path(String url) {
        return java.net.URI.create(url).getPath();
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
        exchange.close();
    }
}
