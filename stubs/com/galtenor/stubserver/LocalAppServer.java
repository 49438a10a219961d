/*
 * STAND-IN for the app's own remote servers (config, update, pay, accounts, points, push,
 * feedback, statistics...). Those servers cannot be had here, so this small local HTTP server
 * (JDK com.sun.net.httpserver, no other library) answers instead, on the address that the one
 * setting of CommonData gives (system property "galtenor.server.base", default
 * http://127.0.0.1:18642). It answers only from what it holds and what it was sent.
 *
 * Run:   java -cp <classes> com.galtenor.stubserver.LocalAppServer   (stops on Ctrl-C)
 * Tests: LocalAppServer s = new LocalAppServer(); s.start(); ... s.stop();
 *
 * Adding an endpoint: one call to route(CommonData.SOME_URL, handler) in registerEndpoints().
 */
package com.galtenor.stubserver;

import com.galtenor.appmanager.util.CommonData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalAppServer {

    /** What one endpoint was last sent: method, query string and body. */
    public static final class Request {
        public final String method;
        public final String query;
        public final String body;

        Request(String method, String query, String body) {
            this.method = method;
            this.query = query;
            this.body = body;
        }
    }

    private final String host;
    private final int port;
    private HttpServer server;
    /** JSON data objects held per path; a POST/PUT to the path replaces them. */
    private final Map<String, String> held = new ConcurrentHashMap<>();
    private final Map<String, Request> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    /** The points server's state and endpoints (sign-in, tasks, balance, coin mall). */
    private final PointsEndpoints points = new PointsEndpoints();
    /** The push server's state (messages posted to it, numbered per type). */
    public final PushEndpoints push = new PushEndpoints();
    /** The account server's state (registered accounts, issued codes). */
    public final AccountEndpoints accounts = new AccountEndpoints();
    /** The free-trial server's state (trials granted per user and their end times). */
    public final TrialEndpoints trials = new TrialEndpoints();
    /** The news-stream server's state (channels and their news). */
    public final StreamEndpoints stream = new StreamEndpoints();
    /** The app store's ranking lists and reports. */
    public final RankingEndpoints ranking = new RankingEndpoints();
    /** The pay server's state (its plans, the orders recorded, VIP and engines granted by paid ones). */
    public final PayEndpoints pay = new PayEndpoints();
    /** The app's switches it holds for the config reply; the plain sign-in/mall pages and style preview images. */
    public final ContentEndpoints content = new ContentEndpoints();

    /** Listens on the address of CommonData's setting. */
    public LocalAppServer() {
        this(CommonData.SERVER_BASE);
    }

    public LocalAppServer(String baseUrl) {
        URI uri = URI.create(baseUrl);
        host = uri.getHost();
        port = uri.getPort() == -1 ? 80 : uri.getPort();
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        registerEndpoints();
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The update server stand-in (the version it holds and its apk). */
    private final UpdateEndpoints update = new UpdateEndpoints();

    public UpdateEndpoints getUpdate() {
        return update;
    }

    /** The points server stand-in (balance, sign-in days, exchanges of each user). */
    public PointsEndpoints getPoints() {
        return points;
    }

    public int getPort() {
        return port;
    }

    /** The endpoints the app calls. Later endpoints go here. */
    private void registerEndpoints() {
        // LaunchWindowAnimation keeps the raw answer in global_config_from_server/
        // guide_vip_in_launcher and reads data.{switch, frequency, space_time, show_time}.
        route(CommonData.LAUNCHER_VIP_GUIDE_URL, new HeldJsonEndpoint());
        // MainFragment asks (a form post) for the home's activity tiles and reads data.list.
        route(CommonData.SERVER_BASE + "/config/activity_icon", new HeldJsonEndpoint());
        // CrashReportProcessService posts each crash report as text and deletes it on a 2xx.
        route(CommonData.CRASH_REPORT_URL, new ReceivedEndpoint());
        // StatisticsReporter posts "cmd=N&data=<Base64 JSON>" for each kind of statistics.
        route(CommonData.BASEURL, new ReceivedEndpoint());
        // Sign-in, coin tasks, balance, coin mall, coin details and rules pages.
        points.registerOn(this);
        push.registerOn(this);
        accounts.pay = pay;
        accounts.registerOn(this);
        update.registerOn(this);
        // VersionManager.submitFeedback posts the typed text, contact and type in the query.
        route(CommonData.SERVER_BASE + "/feedback/submit", new ReceivedEndpoint());
        trials.registerOn(this);
        stream.registerOn(this);
        ranking.registerOn(this);
        pay.registerOn(this);
        content.registerOn(this);
    }

    /** Serves handler at the path of url (a CommonData URL); records each request. */
    public void route(String url, final HttpHandler handler) {
        final String path = URI.create(url).getPath();
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!path.equals(exchange.getRequestURI().getPath())) {
                    send(exchange, 404, "");
                    return;
                }
                String body = readBody(exchange.getRequestBody());
                exchange.setAttribute("body", body);
                lastRequests.put(path, new Request(exchange.getRequestMethod(),
                        exchange.getRequestURI().getRawQuery(), body));
                handler.handle(exchange);
            }
        });
    }

    /** Puts the JSON data object that the endpoint at url answers with. */
    public void setData(String url, String jsonObject) {
        held.put(URI.create(url).getPath(), jsonObject);
    }

    /** The JSON data object the endpoint at url holds, or null. */
    public String getData(String url) {
        return held.get(URI.create(url).getPath());
    }

    /** What the endpoint at url was last sent, or null. */
    public Request getLastRequest(String url) {
        return lastRequests.get(URI.create(url).getPath());
    }

    /**
     * GET answers {"code":0,"msg":"ok","data":<held object>}, or code 1 with no data while it
     * holds nothing. POST/PUT with a JSON object body replaces what it holds, then answers the
     * same way; any other POST body (the app's form-encoded request) only reads.
     */
    private final class HeldJsonEndpoint implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) || "PUT".equals(method)) {
                String body = ((String) exchange.getAttribute("body")).trim();
                if (body.startsWith("{") && body.endsWith("}")) {
                    held.put(path, body);
                }
            } else if (!"GET".equals(method)) {
                send(exchange, 405, "");
                return;
            }
            String data = held.get(path);
            if (data == null) {
                send(exchange, 200, "{\"code\":1,\"msg\":\"no data\"}");
            } else {
                send(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
            }
        }
    }

    /** Keeps every body it is sent (see getReceived) and answers {"code":0,"count":<kept>}. */
    private final class ReceivedEndpoint implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
                return;
            }
            List<String> kept = getReceived(exchange.getRequestURI().toString());
            kept.add((String) exchange.getAttribute("body"));
            send(exchange, 200, "{\"code\":0,\"count\":" + kept.size() + "}");
        }
    }

    /** The bodies posted to the endpoint at url, oldest first. */
    public List<String> getReceived(String url) {
        String path = URI.create(url).getPath();
        received.putIfAbsent(path, new CopyOnWriteArrayList<String>());
        return received.get(path);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        final LocalAppServer server = new LocalAppServer();
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("LocalAppServer listening on " + CommonData.SERVER_BASE);
    }
}
