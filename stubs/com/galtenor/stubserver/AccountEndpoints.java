/*
 * STAND-IN for the app's account (sign-in) server, which cannot be had here. Served by
 * LocalAppServer on the CommonData account addresses. It keeps the accounts registered through it
 * (phone, password, rid, e-mail) and the SMS / e-mail codes it issued, in memory, and answers only
 * from those: a code is sent back in the reply (the app compares it locally, as its code expects),
 * a register needs a code issued to that phone, and a login is accepted only for a registered
 * account with its password, or (rsn 3) after a code was issued to its phone. It grants no VIP:
 * an account's VIP state (switch_device, login) is what the pay server recorded for its rid (vip 0
 * without a pay server or a paid order).
 *
 * Bodies: the app sends XOR-with-AESKey Base64 text (EncryptUtil) or plain JSON; both are read.
 * Replies in the forms the callers parse: switch_device and register plain JSON {flag...};
 * uid, identify, email_identify and login encrypted JSON; bind_email_phone plain JSON {code, msg}.
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AccountEndpoints {

    /** One registered account. */
    static final class Account {
        String phone;
        String password;
        final int rid;
        String email = "";

        Account(String phone, String password, int rid) {
            this.phone = phone;
            this.password = password;
            this.rid = rid;
        }
    }

    private final Map<String, Account> byPhone = new HashMap<>();
    /** Last code issued to each phone number or e-mail address. */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextRid = 1001;
    /** The uid handed to each device, by its Android id. */
    private final Map<String, Integer> uidByDevice = new HashMap<>();
    private int nextUid = 52001;
    /** The pay server whose paid orders give each account's VIP state (LocalAppServer hands it on). */
    PayEndpoints pay;

    /** The code last issued to a phone or e-mail (what the SMS / mail would carry), or null. */
    public synchronized String getIssuedCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    /** The e-mail bound to the account of phone, or null when there is no such account. */
    public synchronized String getEmail(String phone) {
        Account a = byPhone.get(phone);
        return a == null ? null : a.email;
    }

    /** Whether an account is registered under phone. */
    public synchronized boolean isRegistered(String phone) {
        return byPhone.containsKey(phone);
    }

    public void registerOn(LocalAppServer server) {
        // The device's uid (a new number for a device not seen before, by its "aid") and the
        // signed-in account's rid, encrypted.
        server.route(CommonData.USER_UID_URL, new Endpoint() {
            @Override
            String answer(JSONObject q) {
                String aid = q.optString("aid");
                if (aid.isEmpty()) {
                    return encrypt("{\"rid\":0}");
                }
                if (!uidByDevice.containsKey(aid)) {
                    uidByDevice.put(aid, nextUid++);
                }
                Account a = signedIn(q);
                return encrypt("{\"uid\":\"" + uidByDevice.get(aid) + "\",\"rid\":" + (a == null ? 0 : a.rid) + "}");
            }
        });
        server.route(CommonData.switchDeviceUrl, new Endpoint() {
            @Override
            String answer(JSONObject q) {
                Account a = signedIn(q);
                if (a == null) {
                    return q.optString("userName").isEmpty() ? "{\"flag\":0}" : "{\"flag\":3}";
                }
                return withVip(a, "{\"email\":" + quote(a.email) + "}");
            }
        });
        server.route(CommonData.INDENTIFY_URL, new Endpoint() {
            @Override
            String answer(JSONObject q) {
                String phone = q.optString("phoneNum");
                int position = q.optInt("position");
                boolean registered = byPhone.containsKey(phone);
                // 1: register a new phone, 3: bind a new phone -- both need a free number;
                // 2: log in / change phone -- needs a registered one.
                if ((position == 1 || position == 3) && registered) {
                    return encrypt("{\"status\":\"1\",\"flag\":\"2\"}");
                }
                if (position == 2 && !registered) {
                    return encrypt("{\"status\":\"0\"}");
                }
                String code = issue(phone);
                return encrypt("{\"status\":\"1\",\"flag\":\"0\",\"code\":\"" + code + "\"}");
            }
        });
        server.route(CommonData.registerUrl, new Endpoint() {
            @Override
            String answer(JSONObject q) {
                String phone = q.optString("userName");
                String pwd = q.optString("pwd");
                if (byPhone.containsKey(phone)) {
                    return "{\"flag\":2}";
                }
                if (!codes.containsKey(phone) || pwd.isEmpty()) {
                    return "{\"flag\":0}";
                }
                Account a = new Account(phone, pwd, nextRid++);
                byPhone.put(phone, a);
                return "{\"flag\":1,\"rid\":" + a.rid + "}";
            }
        });
        server.route(CommonData.loginUrl, new Endpoint() {
            @Override
            String answer(JSONObject q) {
                String name = q.optString("userName");
                Account a = byPhone.get(name);
                if (a == null) {
                    return encrypt("{\"flag\":2}");
                }
                boolean ok = q.optInt("rsn") == 3 ? codes.containsKey(name)
                        : a.password.equals(q.optString("pwd"));
                if (!ok) {
                    return encrypt("{\"flag\":3}");
                }
                if (q.optInt("rsn") == 3) {
                    codes.remove(name);
                }
                return encrypt(withVip(a, "{\"od\":0,\"rid\":" + a.rid + ",\"phoneNum\":"
                        + quote(a.phone) + ",\"email\":" + quote(a.email) + ",\"nickname\":\"\"}"));
            }
        });
        server.route(CommonData.EMAIL_IDENTIFY_URL, new Endpoint() {
            @Override
            String answer(JSONObject q) {
                Account a = signedIn(q);
                String email = q.optString("email");
                if (a == null || email.isEmpty()) {
                    return encrypt("{\"success\":0}");
                }
                if ("1".equals(q.optString("check"))) {
                    for (Account other : byPhone.values()) {
                        if (other != a && email.equals(other.email)) {
                            return encrypt("{\"success\":3,\"msg\":\"该邮箱已被其他帐号绑定\"}");
                        }
                    }
                }
                return encrypt("{\"success\":1,\"code\":\"" + issue(email) + "\"}");
            }
        });
        server.route(CommonData.BIND_EMAIL_PHONE_URL, new Endpoint() {
            @Override
            String answer(JSONObject q) {
                Account a = signedIn(q);
                if (a == null) {
                    return "{\"code\":0,\"msg\":\"no user\"}";
                }
                String bz = q.optString("bz");
                String data = q.optString("data");
                if ("email".equals(bz)) {
                    // Binding needs a code sent to the new address, unbinding one sent to the old.
                    if (!codes.containsKey(data.isEmpty() ? a.email : data)) {
                        return "{\"code\":0,\"msg\":\"no code\"}";
                    }
                    codes.remove(data.isEmpty() ? a.email : data);
                    a.email = data;
                    return "{\"code\":1,\"msg\":\"ok\"}";
                }
                if ("phone".equals(bz)) {
                    if (byPhone.containsKey(data)) {
                        return "{\"code\":2,\"msg\":\"该手机号已注册\"}";
                    }
                    if (!codes.containsKey(data)) {
                        return "{\"code\":0,\"msg\":\"no code\"}";
                    }
                    codes.remove(data);
                    byPhone.remove(a.phone);
                    a.phone = data;
                    byPhone.put(data, a);
                    return "{\"code\":1,\"msg\":\"ok\"}";
                }
                return "{\"code\":0,\"msg\":\"unknown bz\"}";
            }
        });
    }

    /**
     * The account a signed-in request is about: the one of the user id (rid) it sends, else the one
     * of its login name (the app keeps the name it logged in with after a phone change).
     */
    private Account signedIn(JSONObject q) {
        for (Account a : byPhone.values()) {
            if (a.rid == q.optInt("rid")) {
                return a;
            }
        }
        return byPhone.get(q.optString("userName"));
    }

    private String issue(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        return code;
    }

    private static String quote(String s) {
        return JSONObject.quote(s == null ? "" : s);
    }

    /** The reply (JSON text) with flag 1 and the account's VIP fields as the pay server answers them. */
    private String withVip(Account a, String reply) {
        try {
            JSONObject o = new JSONObject(reply);
            JSONObject vip = pay == null ? new JSONObject("{\"flag\":1,\"vip\":0,\"is_cycle\":0,\"cycled\":0}")
                    : pay.accountVip(a.rid);
            for (java.util.Iterator<String> k = vip.keys(); k.hasNext(); ) {
                String key = k.next();
                o.put(key, vip.get(key));
            }
            return o.toString();
        } catch (JSONException e) {
            return "{\"flag\":0}";
        }
    }

    /** The app's scheme with AESKey (PayEndpoints.xor). */
    static String encrypt(String text) {
        return PayEndpoints.xor(text, CommonData.AESKey);
    }

    static String decrypt(String text) {
        return PayEndpoints.unxor(text, CommonData.AESKey);
    }

    /** A POST endpoint reading a plain or encrypted JSON body and answering text computed from it. */
    private abstract class Endpoint implements HttpHandler {
        abstract String answer(JSONObject body);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = ((String) exchange.getAttribute("body")).trim();
            JSONObject json;
            try {
                json = new JSONObject(body.startsWith("{") ? body : decrypt(body));
            } catch (Exception e) {
                json = new JSONObject();
            }
            String text;
            synchronized (AccountEndpoints.this) {
                text = answer(json);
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
}
