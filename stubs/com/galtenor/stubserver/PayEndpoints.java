/*
 * STAND-IN for the app's pay server (plans, orders, pay status, VIP status), which cannot be had
 * here. Served by LocalAppServer on the CommonData pay addresses. It holds its own plans (the VIP
 * page's orderInfoList and the multi-engine prices), records every order a pay plugin starts
 * (CommonData.PAY_ORDER_URL) and marks one paid only when the payment service says so
 * (CommonData.PAY_NOTIFY_URL; the billing stand-in sends that only when a test set it to paid).
 * VIP and engines are granted from paid orders alone: a plan's days added to what the user
 * (rid, else the device's server uid, else its aid) already had. No paid order: vip 0, no engines.
 * A no-ad VIP is offered the upgrade to full VIP at the pro-rata difference (/pay/noad_upgrade).
 * An engine apk given to it (addEngineApk) is served at /pay/engine/<pkg>.apk and named in held engines.
 * It keeps the coupons it issued to each user (issueTicket; the coin mall's exchanges) and lists
 * them at /pay/my_ticket; a paid order whose flag carries one (plan id + ticket id) marks it used.
 * Web activity pages sell its activity plan (activityOrder); a one-yuan sale held (holdOneYuanSale)
 * is offered at /pay/one_yuan_vip with its page until the sale ends, and nothing is offered otherwise.
 *
 * Encoding, as the app's client code reads it: /pay/price and /pay/order_data answer JSON XORed
 * with every byte of CommonData.AESKey, in Base64 (PayUtil.xorDecodeBase64), and so does
 * /pay/my_ticket to an AESKey-encoded JSON body (EncryptUtil); /pay/check answers
 * the same scheme with PayHandleUtil.LYL_KEY (ShareUtil.requestPayStatus); difflogin_uid takes an
 * AESKey-encoded JSON body (EncryptUtil) and answers plain JSON (NewPayVipActivity.requestVipStatus).
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayEndpoints {

    /** The key ShareUtil.requestPayStatus decodes /pay/check with (PayHandleUtil.LYL_KEY). */
    static final String PAY_XOR_KEY = "PAY_XOR_KEY";
    /** Engine slots a user can hold on the multi-engine page. */
    static final int ENGINE_SLOTS = 3;

    /** One plan: id, order type (102 VIP, 107 monthly VIP, 103 no-ad, 104 multi engine), title, days, price, old price. */
    static final class Plan {
        final String id;
        final String type;
        final String title;
        final int days;
        final String price;
        final String oldPrice;

        Plan(String id, String type, String title, int days, String price, String oldPrice) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.days = days;
            this.price = price;
            this.oldPrice = oldPrice;
        }

        /** The VIP type a paid order of this plan grants (NewPayVipActivity.onPaySuccess's mapping). */
        int vipType() {
            return "103".equals(type) ? 5 : "104".equals(type) ? 6 : 3;
        }
    }

    static final Plan[] VIP_PLANS = {
            new Plan("11", "102", "1个月", 30, "30", "45"),
            new Plan("12", "102", "3个月", 90, "78", "135"),
            new Plan("13", "102", "12个月", 365, "238", "540"),
            new Plan("21", "103", "免广告1个月", 30, "6", "10"),
    };
    /** The plan web activity pages sell (the one-yuan sale's page): AliWebViewActivity reads it as activityOrder. */
    static final Plan ACTIVITY_PLAN = new Plan("41", "102", "1元抢购1个月", 30, "1", "30");
    /** Upgrade of a no-ad VIP to full VIP for its remaining days ("补差价"); priced per user. */
    static final Plan UPGRADE_PLAN = new Plan("31", "102", "补差价升级", 0, "", "");
    static final Plan[] ENGINE_PLANS = {
            new Plan("v9", "104", "1个月", 30, "18", "25"),
            new Plan("v8", "104", "3个月", 90, "48", "75"),
    };

    /** One recorded order. */
    public static final class Order {
        public final String tradeNo;
        public final String flag;
        public final String money;
        public final String payType;
        public final String user;
        public boolean paid;

        Order(String tradeNo, String flag, String money, String payType, String user) {
            this.tradeNo = tradeNo;
            this.flag = flag;
            this.money = money;
            this.payType = payType;
            this.user = user;
        }
    }

    /** What paid orders granted one user: VIP type and end (seconds), engines by position. */
    static final class Grant {
        int vipType;
        long vipEnd;
        boolean cycle;
        final Map<Integer, Long> engineEnds = new LinkedHashMap<>();
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    /** The coupons issued to each user, in the fields MyTicketActivity.parseTicketList reads. */
    private final Map<String, List<JSONObject>> tickets = new HashMap<>();
    private int nextTicketId = 501;
    /** The one-yuan sale held: start and end in seconds; none while oneYuanEnd is 0. */
    private long oneYuanStart;
    private long oneYuanEnd;
    /** The engine apk the server offers (addEngineApk): its package and bytes; none until given. */
    private String enginePkg;
    private byte[] engineApk;

    /** Holds the engine apk of package pkg (before start()); held engines then list its url, mpkg and fsize. */
    public synchronized String addEngineApk(String pkg, byte[] apk) {
        enginePkg = pkg;
        engineApk = apk;
        return engineUrl();
    }

    private String engineUrl() {
        return CommonData.SERVER_BASE + "/pay/engine/" + enginePkg + ".apk";
    }

    /**
     * Issues rid a discount coupon (discount: tenths of the price paid) for the full-VIP plans,
     * valid for days; returns its id.
     */
    public synchronized String issueTicket(String rid, int discount, int days, String name) {
        String id = String.valueOf(nextTicketId++);
        List<String> orderIds = new ArrayList<>();
        for (Plan p : VIP_PLANS) {
            if ("102".equals(p.type)) {
                orderIds.add(p.id);
            }
        }
        Map<String, Object> t = new HashMap<>();
        t.put("id", id);
        t.put("ticketId", Integer.parseInt(id));
        t.put("type", 1);
        t.put("discount", discount);
        t.put("description", name);
        t.put("endTime", now() + days * 86400L);
        t.put("status", 0);
        t.put("orderIds", new JSONArray(orderIds));
        String user = user(rid, null, null);
        if (!tickets.containsKey(user)) {
            tickets.put(user, new ArrayList<JSONObject>());
        }
        tickets.get(user).add(new JSONObject(t));
        return id;
    }

    /** Adds days of full VIP to what rid holds, as a paid VIP plan would (the coin mall's VIP exchange). */
    public synchronized void grantVipDays(String rid, int days) {
        Grant g = grantOf(user(rid, null, null));
        g.vipEnd = Math.max(g.vipEnd, now()) + days * 86400L;
        g.vipType = 3;
    }

    /** Holds a one-yuan sale from start to end (seconds). */
    public synchronized void holdOneYuanSale(long start, long end) {
        oneYuanStart = start;
        oneYuanEnd = end;
    }

    /** The orders recorded so far, oldest first. */
    public synchronized List<Order> getOrders() {
        return new ArrayList<>(orders.values());
    }

    public void registerOn(LocalAppServer server) {
        if (engineApk != null) {
            final byte[] apk = engineApk;
            server.route(engineUrl(), new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    exchange.sendResponseHeaders(200, apk.length);
                    exchange.getResponseBody().write(apk);
                    exchange.close();
                }
            });
        }
        server.route(CommonData.SERVER_BASE + "/pay/price", new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                return xor(planList(), CommonData.AESKey);
            }
        });
        server.route(CommonData.MY_TICKET_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                List<JSONObject> held = tickets.get(bodyUser(body));
                return xor(new JSONObject().put("currentTime", now())
                        .put("tickets", new JSONArray(held == null ? new ArrayList<JSONObject>() : held)).toString(),
                        CommonData.AESKey);
            }
        });
        server.route(CommonData.ONE_YUAN_GET_VIP_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                long now = now();
                if (oneYuanEnd <= now) {
                    return "{\"code\":0}";
                }
                // shown from an hour before the start (time_range, minutes) until the end
                JSONObject data = new JSONObject().put("title", "1元抢VIP").put("time", now)
                        .put("start_time", oneYuanStart).put("end_time", oneYuanEnd).put("show_time_end", oneYuanEnd)
                        .put("time_range", 60).put("url", CommonData.SERVER_BASE + "/pay/one_yuan.html")
                        .put("acitivity_id", 1);
                return new JSONObject().put("code", 1).put("data", data).toString();
            }
        });
        // the sale's page: its button calls the app's web bridge (AliWebViewActivity.JsBridge.goToPay)
        server.route(CommonData.SERVER_BASE + "/pay/one_yuan.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = ("<html><head><meta charset=\"utf-8\"></head><body><h3>1元抢购VIP会员1个月</h3>"
                        + "<button onclick=\"android.goToPay()\">立即抢购</button></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        server.route(CommonData.SERVER_BASE + "/pay/order_data", new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                return xor(engineData(user(q.get("rid"), q.get("uid"), q.get("aid"))), CommonData.AESKey);
            }
        });
        server.route(CommonData.SERVER_BASE + "/pay/noad_upgrade", new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                return upgradeOffer(user(q.get("rid"), q.get("uid"), q.get("aid")));
            }
        });
        server.route(CommonData.PAY_ORDER_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                String tradeNo = q.get("out_trade_no");
                if (tradeNo == null || tradeNo.isEmpty() || findPlan(q.get("flag")) == null) {
                    return "{\"code\":0,\"msg\":\"no such plan\"}";
                }
                orders.put(tradeNo, new Order(tradeNo, q.get("flag"), q.get("money"), q.get("pay_type"),
                        user(q.get("rid"), q.get("uid"), q.get("aid"))));
                return "{\"code\":1,\"out_trade_no\":" + JSONObject.quote(tradeNo) + "}";
            }
        });
        server.route(CommonData.PAY_NOTIFY_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                Order order = orders.get(q.get("out_trade_no"));
                if (order == null) {
                    return "{\"code\":0,\"msg\":\"no such order\"}";
                }
                if (!order.paid) {
                    order.paid = true;
                    grant(order);
                }
                return "{\"code\":1}";
            }
        });
        server.route(CommonData.CHECK_PAY_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                return xor(payStatus(user(q.get("rid"), q.get("uid"), q.get("aid"))), PAY_XOR_KEY);
            }
        });
        server.route(CommonData.diffloginUidUrl, new Endpoint() {
            @Override
            String answer(Map<String, String> q, String body) throws JSONException {
                String user = bodyUser(body);
                return user == null ? "{\"flag\":0}" : vipStatus(user);
            }
        });
    }

    /**
     * {"paySwitch":[..],"adSwitch":1,"orderInfoList":[..],"activityOrder":[..]} in the names
     * PayUtil.parseOrderList reads (the VIP page the first list, web activity pages the second).
     */
    private static String planList() throws JSONException {
        JSONArray list = new JSONArray();
        for (Plan p : VIP_PLANS) {
            list.put(planJson(p));
        }
        JSONArray paySwitch = new JSONArray();
        for (int id = 1; id <= 3; id++) {
            paySwitch.put(new JSONObject().put("id", id).put("status", 1));
        }
        return new JSONObject().put("paySwitch", paySwitch).put("adSwitch", 1).put("orderInfoList", list)
                .put("activityOrder", new JSONArray().put(planJson(ACTIVITY_PLAN))).toString();
    }

    private static JSONObject planJson(Plan p) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("orderId", p.id);
        o.put("orderType", p.type);
        o.put("orderSubTitle", p.title);
        o.put("orderName", "VIP会员" + p.title);
        o.put("orderContent", "VIP会员" + p.title);
        o.put("orderTime", String.valueOf(p.days));
        o.put("orderCurrentPrice", p.price);
        o.put("orderOldPrice", p.oldPrice);
        return o;
    }

    /** {"code":1,"data":{"prices":[..],"engine":{"num":free slots,"list":[engines held]}}}. */
    private String engineData(String user) throws JSONException {
        JSONArray prices = new JSONArray();
        for (Plan p : ENGINE_PLANS) {
            prices.put(new JSONObject().put("vid", p.id).put("price", p.price).put("title", "防封号引擎")
                    .put("label", p.title));
        }
        JSONArray held = new JSONArray();
        Grant g = grants.get(user);
        long now = now();
        if (g != null) {
            for (Map.Entry<Integer, Long> e : g.engineEnds.entrySet()) {
                held.put(new JSONObject().put("pos_id", e.getKey()).put("end_time", String.valueOf(e.getValue()))
                        .put("end_date", formatDay(e.getValue())).put("overdue", e.getValue() <= now)
                        .put("url", engineApk == null ? null : engineUrl())
                        .put("mpkg", enginePkg).put("fsize", engineApk == null ? null : String.valueOf(engineApk.length)));
            }
        }
        JSONObject engine = new JSONObject().put("num", ENGINE_SLOTS - held.length()).put("list", held);
        return new JSONObject().put("code", 1)
                .put("data", new JSONObject().put("prices", prices).put("engine", engine)).toString();
    }

    /** {"alipay":"{\"status\":<paid orders>,\"type\":<VIP type>}"}, or {"alipay":""} without a paid order. */
    private String payStatus(String user) throws JSONException {
        int paid = 0;
        for (Order o : orders.values()) {
            if (o.paid && user.equals(o.user)) {
                paid++;
            }
        }
        Grant g = grants.get(user);
        String alipay = paid == 0 || g == null ? ""
                : new JSONObject().put("status", paid).put("type", g.vipType).toString();
        return new JSONObject().put("alipay", alipay).toString();
    }

    /** The VIP status NewPayVipActivity.requestVipStatus reads: vip 0 never paid, 4 expired. */
    private String vipStatus(String user) throws JSONException {
        Grant g = grants.get(user);
        long now = now();
        JSONObject o = new JSONObject().put("flag", 1).put("current", String.valueOf(now));
        if (g == null || g.vipType == 0) {
            return o.put("vip", 0).put("is_cycle", 0).put("cycled", 0).toString();
        }
        return o.put("vip", g.vipEnd > now ? g.vipType : 4).put("endtime", String.valueOf(g.vipEnd))
                .put("is_cycle", g.cycle && g.vipEnd > now ? 1 : 0).put("cycled", g.cycle ? 1 : 0).toString();
    }

    /** The VIP status of the signed-in account rid, as vipStatus answers it (the account server's). */
    synchronized JSONObject accountVip(int rid) throws JSONException {
        return new JSONObject(vipStatus(user(String.valueOf(rid), null, null)));
    }

    /**
     * A user holding an unexpired no-ad VIP (type 5) is offered full VIP for the days left at the
     * difference of the two monthly prices, pro rata: (VIP month - no-ad month) x days left / 30.
     * The NoAdVipUpgradeUtil form: {"code":1,"data":{"flag":true,...,"ad_pri_id","price"}}, else flag false.
     */
    private String upgradeOffer(String user) throws JSONException {
        Grant g = grants.get(user);
        long now = now();
        JSONObject data = new JSONObject();
        if (g == null || g.vipType != 5 || g.vipEnd <= now) {
            return new JSONObject().put("code", 1).put("data", data.put("flag", false)).toString();
        }
        long daysLeft = (g.vipEnd - now + 86399L) / 86400L;
        double monthDiff = Double.parseDouble(VIP_PLANS[0].price) - Double.parseDouble(VIP_PLANS[3].price);
        String price = String.format(java.util.Locale.US, "%.2f", monthDiff * daysLeft / 30.0);
        data.put("flag", true).put("tips", "补差价即可把剩余" + daysLeft + "天的去广告会员升级为VIP会员")
                .put("button", "立即升级").put("tag", "升级规则").put("rule_title", "升级规则")
                .put("rule_content", "差价=(VIP月价-去广告月价)x剩余天数/30#升级后到期时间不变")
                .put("colour", new JSONArray().put("升级后到期时间不变"))
                .put("ad_pri_id", UPGRADE_PLAN.id).put("price", price);
        return new JSONObject().put("code", 1).put("data", data).toString();
    }

    /** Adds the paid plan's days to what the order's user holds; a coupon the flag carries is used up. */
    private void grant(Order order) throws JSONException {
        Plan plan = findPlan(order.flag);
        Grant g = grantOf(order.user);
        long now = now();
        long days = plan.days * 86400L;
        if ("104".equals(plan.type)) {
            // multi-engine flag: plan id, then "1" (new) or "2" (renew), then the 3-digit position
            int pos = Integer.parseInt(order.flag.substring(order.flag.length() - 3));
            Long end = g.engineEnds.get(pos);
            g.engineEnds.put(pos, Math.max(end == null ? 0 : end, now) + days);
            return;
        }
        g.vipEnd = Math.max(g.vipEnd, now) + days;
        // a full VIP plan is not lowered by a later no-ad plan
        if (g.vipType != 3 || plan.vipType() == 3) {
            g.vipType = plan.vipType();
        }
        g.cycle |= "107".equals(plan.type);
        List<JSONObject> held = tickets.get(order.user);
        for (int i = 0; held != null && i < held.size(); i++) {
            if (order.flag.equals(plan.id + held.get(i).optString("id"))) {
                held.get(i).put("status", 1);
            }
        }
    }

    private Grant grantOf(String user) {
        Grant g = grants.get(user);
        if (g == null) {
            g = new Grant();
            grants.put(user, g);
        }
        return g;
    }

    /** The plan a pay flag names: the flag starts with the plan id (VIP: id + ticket or coupon id). */
    private static Plan findPlan(String flag) {
        if (flag == null) {
            return null;
        }
        for (Plan p : ENGINE_PLANS) {
            if (flag.length() == p.id.length() + 4 && flag.startsWith(p.id)
                    && flag.substring(p.id.length()).matches("[12]\\d{3}")) {
                return p;
            }
        }
        if (flag.equals(UPGRADE_PLAN.id)) {
            return UPGRADE_PLAN;
        }
        if (flag.equals(ACTIVITY_PLAN.id)) {
            return ACTIVITY_PLAN;
        }
        Plan found = null;
        for (Plan p : VIP_PLANS) {
            if (flag.startsWith(p.id) && (found == null || p.id.length() > found.id.length())) {
                found = p;
            }
        }
        return found;
    }

    /** Who an order or a query is for: the signed-in rid, else the device's server uid, else its aid. */
    private static String user(String rid, String uid, String aid) {
        if (rid != null && !rid.isEmpty() && !"0".equals(rid)) {
            return "rid:" + rid;
        }
        if (uid != null && !uid.isEmpty()) {
            return "uid:" + uid;
        }
        return "aid:" + (aid == null ? "" : aid);
    }

    /** The user a JSON body names (plain, or AESKey-encoded as EncryptUtil sends it); null when unreadable. */
    private static String bodyUser(String body) {
        try {
            String text = body.trim();
            JSONObject u = new JSONObject(text.startsWith("{") ? text : unxor(text, CommonData.AESKey));
            return user(u.optString("rid"), u.optString("uid"), u.optString("aid"));
        } catch (Exception e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String formatDay(long seconds) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);
        return f.format(new java.util.Date(seconds * 1000L));
    }

    /** The app's scheme: UTF-8 bytes XORed with every byte of key, as Base64. */
    private static byte[] mask(byte[] bytes, String key) {
        for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (bytes[i] ^ k);
            }
        }
        return bytes;
    }

    static String xor(String text, String key) {
        return Base64.getEncoder().encodeToString(mask(text.getBytes(StandardCharsets.UTF_8), key));
    }

    static String unxor(String text, String key) {
        return new String(mask(Base64.getMimeDecoder().decode(text), key), StandardCharsets.UTF_8);
    }

    /** Answers text computed from the query (and form body) and the raw body. */
    private abstract class Endpoint implements HttpHandler {
        abstract String answer(Map<String, String> query, String body) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = (String) exchange.getAttribute("body");
            Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
            if (body != null && body.contains("=") && !body.trim().startsWith("{")) {
                q.putAll(form(body));
            }
            String text;
            try {
                synchronized (PayEndpoints.this) {
                    text = answer(q, body == null ? "" : body);
                }
            } catch (JSONException e) {
                text = "{\"code\":0,\"msg\":\"bad data\"}";
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
            exchange.close();
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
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
