/*
 * STAND-IN for the app's free-trial server (CommonData.FREE_TRIAL_URL), which cannot be had here.
 * Served by LocalAppServer. It keeps, per user (rid, or aid when there is no rid), the end time of
 * each trial type it granted, and computes every answer from that:
 *   action 1 (claim "free", "adVip", "ad", "multi"): grants a trial of TRIAL_SECONDS once per user
 *            and type and records its end; every claim answers from that record (flag 1 while it
 *            runs, 2 once it has ended), so a second claim never extends it. "coupon" needs a
 *            ticketId and is granted once per ticket the same way.
 *   action 2 (check expiry): for each type the user was granted, flag 1 while the recorded end
 *            time lies ahead, 2 once it has passed.
 *   action 3 (status): "free" flag 1 while the user may still claim, 3 while the claimed trial
 *            runs, 2 once it has ended.
 * Answers {"code":1,"msg":"success","data":{"action":a,"time":now,"trial":{type:{flag,endTime}}}}
 * (times in seconds); code 5 without a user. It grants no paid VIP: trials only.
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TrialEndpoints {

    /** Length of a granted trial: three days. */
    static final long TRIAL_SECONDS = TimeUnit.DAYS.toSeconds(3);
    private static final String[] TYPES = {"free", "adVip", "ad", "multi"};

    /** Per user: trial type (or "coupon:<ticketId>") -> recorded end time in seconds. */
    private final Map<String, Map<String, Long>> granted = new HashMap<>();
    private Clock clock = Clock.systemUTC();

    /** Lets a test move the server's time. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The end time (seconds) recorded for user's trial of type, or 0 when none was granted. */
    public synchronized long getEndTime(String user, String type) {
        Long end = trials(user).get(type);
        return end == null ? 0 : end;
    }

    /** Serves the trial endpoint on server. */
    public void registerOn(LocalAppServer server) {
        server.route(CommonData.FREE_TRIAL_URL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String text;
                synchronized (TrialEndpoints.this) {
                    text = answer(query(exchange));
                }
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
                exchange.close();
            }
        });
    }

    private String answer(Map<String, String> q) {
        String user = !isEmpty(q.get("rid")) && !"0".equals(q.get("rid")) ? q.get("rid") : q.get("aid");
        if (isEmpty(user)) {
            return "{\"code\":5,\"msg\":\"no user\"}";
        }
        int action = parse(q.get("action"), 2);
        String type = isEmpty(q.get("type")) ? "all" : q.get("type");
        long now = clock.millis() / 1000;
        Map<String, Long> trials = trials(user);
        StringBuilder trial = new StringBuilder("{");
        if (action == 1) {
            String key = type;
            if ("coupon".equals(type)) {
                if (isEmpty(q.get("ticketId"))) {
                    return "{\"code\":4,\"msg\":\"no ticket\"}";
                }
                key = "coupon:" + q.get("ticketId");
            } else if (!isType(type)) {
                return "{\"code\":4,\"msg\":\"no such trial\"}";
            }
            if (!trials.containsKey(key)) {
                trials.put(key, now + TRIAL_SECONDS);
            }
            long end = trials.get(key);
            entry(trial, type, now < end ? 1 : 2, end);
        } else if (action == 2) {
            for (String t : TYPES) {
                if (("all".equals(type) || t.equals(type)) && trials.containsKey(t)) {
                    long end = trials.get(t);
                    entry(trial, t, now < end ? 1 : 2, end);
                }
            }
        } else if (action == 3) {
            Long end = trials.get("free");
            entry(trial, "free", end == null ? 1 : now < end ? 3 : 2, end == null ? 0 : end);
        } else {
            return "{\"code\":4,\"msg\":\"unknown action\"}";
        }
        trial.append('}');
        return "{\"code\":1,\"msg\":\"success\",\"data\":{\"action\":" + action + ",\"time\":" + now
                + ",\"trial\":" + trial + "}}";
    }

    private static void entry(StringBuilder sb, String type, int flag, long endTime) {
        sb.append(sb.length() > 1 ? "," : "").append('"').append(type).append("\":{\"flag\":")
                .append(flag).append(",\"endTime\":").append(endTime).append('}');
    }

    private static boolean isType(String type) {
        for (String t : TYPES) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Long> trials(String user) {
        Map<String, Long> trials = granted.get(user);
        if (trials == null) {
            trials = new HashMap<>();
            granted.put(user, trials);
        }
        return trials;
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                if (eq < 0) {
                    map.put(URLDecoder.decode(pair, "UTF-8"), "");
                } else {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (Exception e) {
                // a malformed pair is left out
            }
        }
        return map;
    }
}
