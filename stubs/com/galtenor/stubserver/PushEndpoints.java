/*
 * STAND-IN for the app's push server (CommonData.PUSH_MESS_URL), which cannot be had here.
 * It holds the messages posted to it, numbered per type (index_ 1, 2, ...), and answers each
 * pull (PushService.fetchPushDetail) with, for every type, the newest message whose index_ is
 * above the one the client says it holds (the "data" parameter: URL-safe Base64 of
 * {"<type>":<latest index_>}). A client that holds everything gets an empty answer.
 *
 * Post: POST body {"type":"<PushItem type>","data":[...]} -> {"code":0,"index_":n}.
 * Pull: GET -> {"period":"...","<type>":{"index_":"n","data":[...]},...}.
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushEndpoints {

    /** Messages of each type, in posting order: element i has index_ i + 1. */
    private final Map<String, List<JSONArray>> messages = new LinkedHashMap<>();

    public void registerOn(LocalAppServer server) {
        server.route(CommonData.PUSH_MESS_URL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        send(exchange, post((String) exchange.getAttribute("body")));
                    } else {
                        send(exchange, pull(exchange.getRequestURI().getRawQuery()));
                    }
                } catch (JSONException e) {
                    send(exchange, "{\"code\":1,\"msg\":\"bad json\"}");
                }
            }
        });
    }

    private synchronized String post(String body) throws JSONException {
        JSONObject in = new JSONObject(body);
        String type = in.getString("type");
        List<JSONArray> list = messages.get(type);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(type, list);
        }
        list.add(in.getJSONArray("data"));
        return new JSONObject().put("code", 0).put("index_", list.size()).toString();
    }

    private synchronized String pull(String query) throws JSONException, IOException {
        JSONObject held = new JSONObject();
        String data = param(query, "data");
        if (data != null) {
            String b64 = data.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            held = new JSONObject(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8));
        }
        JSONObject out = new JSONObject();
        out.put("period", "1");
        for (Map.Entry<String, List<JSONArray>> e : messages.entrySet()) {
            int newest = e.getValue().size();
            if (newest > held.optLong(e.getKey(), 0)) {
                out.put(e.getKey(), new JSONObject().put("index_", String.valueOf(newest))
                        .put("data", e.getValue().get(newest - 1)));
            }
        }
        return out.toString();
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                // The client URL-encodes the Base64 text once more before the query is built.
                String v = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                return v.contains("%") ? URLDecoder.decode(v, "UTF-8") : v;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
