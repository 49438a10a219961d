/*
 * STAND-IN for the app's points server (daily sign-in, coin tasks, coin mall, coin details,
 * rules pages), which cannot be had here. Served by LocalAppServer on the CommonData addresses.
 * It keeps each user's (rid's) sign-in days, balance, task uses and exchanges in memory and
 * computes every answer from them: signing twice on one day gives nothing the second time, and
 * an exchange lowers the balance by the offer's price or is refused with code 2 when the
 * balance is short. What an exchange buys is given by the pay server stand-in (PayEndpoints), which
 * the app asks for both: VIP days go into its VIP record, coupons into the user's tickets.
 *
 * Answers: {"code":1,"msg":"ok","data":...} on success; codes 2 (already signed / too few
 * coins), 3 (task used up), 4 (unknown task or offer), 5 (no user) otherwise.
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointsEndpoints {

    /** Id of the sign-in task (doTask type 4) and the coins of the seven days of a run. */
    static final String SIGN_ID = "7";
    static final int[] SIGN_COINS = {5, 10, 15, 20, 25, 30, 50};

    /** A task or an offer: id, name, coins, times (uses allowed / coupons given), days valid. */
    static final class Item {
        final String id;
        final String name;
        final int coins;
        final int times;
        final int eday;
        /** A coupon's discount: tenths of the price paid. */
        final int discount;

        Item(String id, String name, int coins, int times, int eday) {
            this(id, name, coins, times, eday, 0);
        }

        Item(String id, String name, int coins, int times, int eday, int discount) {
            this.id = id;
            this.name = name;
            this.coins = coins;
            this.times = times;
            this.eday = eday;
            this.discount = discount;
        }
    }

    static final Item[] NEW_USER_TASKS = {
            new Item("1", "新人见面礼", 20, 1, 0),
            new Item("2", "绑定手机号", 30, 1, 0),
            new Item("3", "完善个人资料", 30, 1, 0),
    };
    static final Item[] DAY_TASKS = {
            new Item("4", "观看激励视频", 10, 3, 0),
    };
    static final Item[] VIP_OFFERS = {
            new Item("101", "会员7天", 100, 7, 7),
    };
    static final Item[] TICKET_OFFERS = {
            new Item("201", "9折优惠券", 50, 1, 30, 9),
            new Item("202", "8折优惠券", 80, 1, 30, 8),
    };

    /** What the server holds for one user. */
    static final class Account {
        int balance;
        int signDay;
        LocalDate lastSign;
        final Map<String, Integer> newUserUses = new HashMap<>();
        final Map<String, Integer> dayUses = new HashMap<>();
        LocalDate dayUsesDate;
        int vipDays;
        final List<String[]> records = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** The pay server that gives what an exchange buys (LocalAppServer's). */
    private PayEndpoints pay;
    private Clock clock = Clock.systemDefaultZone();

    /** Lets a test move the server's day. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The balance held for rid. */
    public synchronized int getBalance(String rid) {
        return account(rid).balance;
    }

    /** Puts rid's balance (a test's set-up). */
    public synchronized void setBalance(String rid, int coins) {
        account(rid).balance = coins;
    }

    /** VIP days rid has exchanged coins for. */
    public synchronized int getVipDays(String rid) {
        return account(rid).vipDays;
    }

    /** Serves the points endpoints on server. */
    public void registerOn(LocalAppServer server) {
        pay = server.pay;
        server.route(CommonData.COINS_BALANCE_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q) {
                return ok("{\"coins\":\"" + account(q.get("rid")).balance + "\"}");
            }
        });
        server.route(CommonData.COINS_SIGN_CONFIG_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q) {
                Account a = account(q.get("rid"));
                StringBuilder config = new StringBuilder("[");
                for (int i = 0; i < SIGN_COINS.length; i++) {
                    config.append(i == 0 ? "" : ",").append('"').append(SIGN_COINS[i]).append('"');
                }
                config.append(']');
                boolean today = today().equals(a.lastSign);
                return ok("{\"id\":\"" + SIGN_ID + "\",\"day\":" + shownSignDay(a) + ",\"today\":"
                        + (today ? 1 : 0) + ",\"config\":" + config + "}");
            }
        });
        server.route(CommonData.COINS_TASK_CONFIG_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q) {
                Account a = account(q.get("rid"));
                return ok("{\"newUser\":" + tasks(NEW_USER_TASKS, a.newUserUses)
                        + ",\"day\":" + tasks(DAY_TASKS, dayUses(a)) + "}");
            }
        });
        server.route(CommonData.COINS_DO_TASK_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q) {
                return doTask(q.get("rid"), q.get("type"), q.get("id"));
            }
        });
        server.route(CommonData.COINS_EXCHANGE_CONFIG_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q) {
                return ok("{\"vip\":" + offers(VIP_OFFERS) + ",\"ticket\":" + offers(TICKET_OFFERS) + "}");
            }
        });
        server.route(CommonData.COINS_EXCHANGE_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q) {
                return exchange(q.get("rid"), q.get("type"), q.get("id"));
            }
        });
        server.route(CommonData.COINS_DETAIL_URL, new Endpoint() {
            @Override
            String answer(Map<String, String> q) {
                Account a = account(q.get("rid"));
                StringBuilder sb = new StringBuilder("[");
                for (int i = a.records.size() - 1; i >= 0; i--) {
                    String[] r = a.records.get(i);
                    sb.append(sb.length() > 1 ? "," : "").append("{\"name\":\"").append(r[0])
                            .append("\",\"coins\":\"").append(r[1]).append("\",\"time\":\"")
                            .append(r[2]).append("\"}");
                }
                return ok(sb.append(']').toString());
            }
        });
        server.route(CommonData.COINS_RULES_URL, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "text/html; charset=utf-8", rulesPage(query(exchange).get("type")));
            }
        });
    }

    private synchronized String doTask(String rid, String type, String id) {
        if (!hasUser(rid)) {
            return fail(5, "no user");
        }
        Account a = account(rid);
        if ("4".equals(type) && SIGN_ID.equals(id)) {
            LocalDate today = today();
            if (today.equals(a.lastSign)) {
                return fail(2, "already signed today");
            }
            int day = shownSignDay(a) + 1;
            int coins = SIGN_COINS[day - 1];
            a.signDay = day;
            a.lastSign = today;
            a.balance += coins;
            a.records.add(new String[]{"每日签到", "+" + coins, now()});
            return ok("{\"coins\":\"" + a.balance + "\"}");
        }
        Item[] list = "1".equals(type) ? NEW_USER_TASKS : "2".equals(type) ? DAY_TASKS : null;
        Item task = find(list, id);
        if (task == null) {
            return fail(4, "no such task");
        }
        Map<String, Integer> uses = list == NEW_USER_TASKS ? a.newUserUses : dayUses(a);
        int used = uses.containsKey(id) ? uses.get(id) : 0;
        if (used >= task.times) {
            return fail(3, "task done");
        }
        uses.put(id, used + 1);
        a.balance += task.coins;
        a.records.add(new String[]{task.name, "+" + task.coins, now()});
        return ok("{\"coins\":\"" + a.balance + "\"}");
    }

    private synchronized String exchange(String rid, String type, String id) {
        if (!hasUser(rid)) {
            return fail(5, "no user");
        }
        Item offer = find("5".equals(type) ? VIP_OFFERS : "6".equals(type) ? TICKET_OFFERS : null, id);
        if (offer == null) {
            return fail(4, "no such offer");
        }
        Account a = account(rid);
        if (a.balance < offer.coins) {
            return fail(2, "coins not enough");
        }
        a.balance -= offer.coins;
        if ("5".equals(type)) {
            a.vipDays += offer.eday;
            pay.grantVipDays(rid, offer.eday);
        }
        for (int i = 0; "6".equals(type) && i < offer.times; i++) {
            pay.issueTicket(rid, offer.discount, offer.eday, offer.name);
        }
        a.records.add(new String[]{"兑换" + offer.name, "-" + offer.coins, now()});
        return ok("{\"coins\":\"" + a.balance + "\"}");
    }

    /** Days of the current run: kept while the last sign-in was today or yesterday, 0 otherwise; a full run starts over. */
    private int shownSignDay(Account a) {
        LocalDate today = today();
        if (a.lastSign == null) {
            return 0;
        }
        if (a.lastSign.equals(today)) {
            return a.signDay;
        }
        if (a.lastSign.equals(today.minusDays(1)) && a.signDay < SIGN_COINS.length) {
            return a.signDay;
        }
        return 0;
    }

    private Map<String, Integer> dayUses(Account a) {
        LocalDate today = today();
        if (!today.equals(a.dayUsesDate)) {
            a.dayUses.clear();
            a.dayUsesDate = today;
        }
        return a.dayUses;
    }

    private static String tasks(Item[] items, Map<String, Integer> uses) {
        StringBuilder sb = new StringBuilder("[");
        for (Item t : items) {
            int used = uses.containsKey(t.id) ? uses.get(t.id) : 0;
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":\"").append(t.id)
                    .append("\",\"name\":\"").append(t.name).append("\",\"coins\":\"").append(t.coins)
                    .append("\",\"use_times\":").append(used).append(",\"times\":").append(t.times).append('}');
        }
        return sb.append(']').toString();
    }

    private static String offers(Item[] items) {
        StringBuilder sb = new StringBuilder("[");
        for (Item o : items) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":\"").append(o.id)
                    .append("\",\"name\":\"").append(o.name).append("\",\"coins\":\"").append(o.coins)
                    .append("\",\"times\":\"").append(o.times).append("\",\"eday\":\"").append(o.eday).append("\"}");
        }
        return sb.append(']').toString();
    }

    private static String rulesPage(String type) {
        String title;
        String body;
        if ("2".equals(type)) {
            title = "红包规则";
            body = "<li>完成任务可获得红包奖励</li><li>红包在活动期内有效</li>";
        } else if ("3".equals(type)) {
            title = "兑换规则";
            body = "<li>金币可兑换会员天数或优惠券</li><li>金币不足时无法兑换</li>"
                    + "<li>会员天数由服务器发放</li>";
        } else {
            title = "金币规则";
            body = "<li>每日签到可得金币，连续签到七天为一轮，奖励逐日增加</li>"
                    + "<li>同一天只能签到一次</li><li>完成新手任务和每日任务可得金币</li>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><ul>" + body + "</ul></body></html>";
    }

    private static Item find(Item[] items, String id) {
        if (items == null) {
            return null;
        }
        for (Item item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static boolean hasUser(String rid) {
        return rid != null && !rid.isEmpty() && !"0".equals(rid);
    }

    private Account account(String rid) {
        String key = rid == null ? "" : rid;
        Account a = accounts.get(key);
        if (a == null) {
            a = new Account();
            accounts.put(key, a);
        }
        return a;
    }

    private LocalDate today() {
        return LocalDate.now(clock);
    }

    private String now() {
        return LocalDateTime.now(clock).withNano(0).toString().replace('T', ' ');
    }

    private static String ok(String data) {
        return "{\"code\":1,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    /** A GET endpoint answering JSON computed from the query. */
    private abstract class Endpoint implements HttpHandler {
        abstract String answer(Map<String, String> query);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String text;
            synchronized (PointsEndpoints.this) {
                text = answer(query(exchange));
            }
            send(exchange, "application/json; charset=utf-8", text);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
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

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
        exchange.close();
    }
}
