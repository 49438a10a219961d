/*
 * STAND-IN for the app's news-stream server (channel list and each channel's news pages), which
 * cannot be had here. Served by LocalAppServer on CommonData.STREAM_CHANNELS_URL and
 * CommonData.STREAM_NEWS_URL. It holds only the channels and news it was given (addChannel /
 * addNews) and answers from them:
 *   GET /stream/channels -> {"channels":[{"type":..,"id":..,"title":..,"category":..}]}
 *   GET /stream/news?plat=&channel=&page= -> {"news":[{"title","url","source","imgUrl","images","isAd"}]}
 *   with that channel's items of the page (PAGE_SIZE a page, oldest first; an empty list past the
 *   end or for a channel with none). The stand-in serves no ads: isAd is always false.
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamEndpoints {
    static final int PAGE_SIZE = 10;

    /** Each channel as its JSON object text. */
    private final List<String> channels = new ArrayList<>();
    /** Each channel id's news items as JSON object texts, oldest first. */
    private final Map<Integer, List<String>> news = new HashMap<>();

    /** Adds a channel to the list the server answers. */
    public synchronized void addChannel(int type, int id, String title, String category) {
        channels.add("{\"type\":" + type + ",\"id\":" + id + ",\"title\":" + quote(title)
                + ",\"category\":" + quote(category) + "}");
    }

    /** Adds one news item to channel id's list. */
    public synchronized void addNews(int channelId, String title, String url, String source) {
        List<String> list = news.get(channelId);
        if (list == null) {
            list = new ArrayList<>();
            news.put(channelId, list);
        }
        list.add("{\"title\":" + quote(title) + ",\"url\":" + quote(url) + ",\"source\":" + quote(source)
                + ",\"imgUrl\":\"\",\"images\":[],\"isAd\":false}");
    }

    /** Serves the stream endpoints on server. */
    public void registerOn(LocalAppServer server) {
        server.route(CommonData.STREAM_CHANNELS_URL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, channelsAnswer());
            }
        });
        server.route(CommonData.STREAM_NEWS_URL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
                send(exchange, newsAnswer(parse(q.get("channel")), parse(q.get("page"))));
            }
        });
    }

    private synchronized String channelsAnswer() {
        return "{\"channels\":[" + String.join(",", channels) + "]}";
    }

    private synchronized String newsAnswer(int channelId, int page) {
        List<String> page0 = new ArrayList<>();
        List<String> list = news.get(channelId);
        if (list != null) {
            for (int i = page * PAGE_SIZE; i >= 0 && i < list.size() && i < (page + 1) * PAGE_SIZE; i++) {
                page0.add(list.get(i));
            }
        }
        return "{\"news\":[" + String.join(",", page0) + "]}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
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
