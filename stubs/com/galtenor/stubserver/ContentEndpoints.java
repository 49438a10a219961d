/*
 * STAND-IN for the app's config server and the plain pages and images of its web and cdn hosts,
 * which cannot be had here. Served by LocalAppServer:
 *   CommonData.APP_CONFIG_URL: the app's switches it holds (put by a test or a run), in the form
 *     ParseJsonToSaveSpUtil stores: [{"spFileName":f,"keyValues":[{"keyName":k,"value":v,
 *     "valueType":t}]}], t being 1 int, 2 float, 3 long, 4 string, 5 boolean; [] while it holds none.
 *   CommonData.LAZY_SIGN_H5_URL, LAZY_SIGN_MALL_URL: a plain page with the page's name.
 *   CommonData.STYLE_BLUE_PREVIEW_URL, STYLE_OTHER_PREVIEW_URL: a one-colour placeholder PNG.
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContentEndpoints {

    /** The value classes in the order of their valueType codes (1 to 5). */
    private static final java.util.List<Class<?>> TYPES =
            Arrays.<Class<?>>asList(Integer.class, Float.class, Long.class, String.class, Boolean.class);

    /** Preferences file -> key -> value. */
    private final Map<String, Map<String, Object>> switches = new LinkedHashMap<>();

    /** Holds value (an Integer, Float, Long, String or Boolean) under key of the preferences file. */
    public synchronized void put(String file, String key, Object value) {
        if (!switches.containsKey(file)) {
            switches.put(file, new LinkedHashMap<String, Object>());
        }
        switches.get(file).put(key, value);
    }

    private synchronized String config() throws Exception {
        JSONArray files = new JSONArray();
        for (Map.Entry<String, Map<String, Object>> file : switches.entrySet()) {
            JSONArray values = new JSONArray();
            for (Map.Entry<String, Object> e : file.getValue().entrySet()) {
                values.put(new JSONObject().put("keyName", e.getKey()).put("value", String.valueOf(e.getValue()))
                        .put("valueType", TYPES.indexOf(e.getValue().getClass()) + 1));
            }
            files.put(new JSONObject().put("spFileName", file.getKey()).put("keyValues", values));
        }
        return files.toString();
    }

    public void registerOn(LocalAppServer s) {
        s.route(CommonData.APP_CONFIG_URL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    reply(exchange, "application/json; charset=utf-8", config().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        s.route(CommonData.LAZY_SIGN_H5_URL, page("签到"));
        s.route(CommonData.LAZY_SIGN_MALL_URL, page("商城"));
        s.route(CommonData.STYLE_BLUE_PREVIEW_URL, fixed("image/png", placeholderPng()));
        s.route(CommonData.STYLE_OTHER_PREVIEW_URL, fixed("image/png", placeholderPng()));
    }

    /** A 300x600 blue rectangle, a screen's shape. */
    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(0x4a90e2));
        g.fillRect(0, 0, 300, 600);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static HttpHandler page(String name) {
        return fixed("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static HttpHandler fixed(final String type, final byte[] body) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, type, body);
            }
        };
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
