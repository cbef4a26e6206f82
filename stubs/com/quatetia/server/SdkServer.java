/*
 * Stands in for the publisher's SDK server: a small HTTP server on loopback that answers the SDK
 * client's signed requests. Each request is a POST to <base URL><event> with a JSON object of
 * string values; the answer is {resultCode, msg, data}, resultCode 200 on success.
 * It checks every signature, records every event it accepts, keeps accounts per device with
 * tokens and the bind flag, orders with trade ids, a small product catalogue and the page links
 * it hands out at init, and answers translation with a tagged copy of the text. An event with no
 * endpoint is a report: recorded and answered 200. Bad requests get a non-200 resultCode; a path
 * outside the base URL gets a plain-text "not found" page, which is not JSON.
 * Add an endpoint with on("event", params -> data), throwing Refused for a non-200 answer.
 */
package com.quatetia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SdkServer {
    /** The secret the native signer mixes in first. */
    private static final String SECRET = "quatetia-stand-in-secret";

    /** Answers one event: the params are the request's fields; the result becomes data. */
    public interface Endpoint {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /** Thrown by an endpoint for a non-200 answer. */
    public static class Refused extends Exception {
        final int code;

        public Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Account {
        String id;
        boolean bound;
    }

    private final HttpServer http;
    private final String base;
    private final String path;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final Map<String, Account> accountsByDevice = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>(); // tradeId -> "open" / "paid"
    private final JSONObject products = new JSONObject();
    private final Map<String, Integer> unread = new HashMap<>(); // accountId -> unread customer-service messages
    private int nextId = 1000;

    /**
     * Binds the host and port of baseUrl (loopback) and serves events under its path. A port
     * still held by another run (another checkout's tests) is retried for up to two minutes.
     */
    public static SdkServer start(String baseUrl) throws Exception {
        URI uri = URI.create(baseUrl);
        for (int i = 0; ; i++) {
            try {
                return new SdkServer(baseUrl, HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0));
            } catch (BindException e) {
                if (i >= 240) throw e;
                Thread.sleep(500);
            }
        }
    }

    private SdkServer(String baseUrl, HttpServer http) throws Exception {
        this.http = http;
        this.base = baseUrl;
        this.path = URI.create(baseUrl).getPath();
        products.put("gem_60", new JSONObject().put("name", "60 Gems").put("price", "0.99").put("currency", "USD"));
        products.put("gem_300", new JSONObject().put("name", "300 Gems").put("price", "4.99").put("currency", "USD"));
        on("init", p -> {
            if (p.get("appId").isEmpty()) throw new Refused(401, "unknown app");
            return new JSONObject().put("cafeUrl", base + "page/cafe").put("feedbackUrl", base + "page/feedback")
                    .put("odmUrl", base + "page/odm").put("vipServiceUrl", base + "page/vip").put("products", products);
        });
        on("login", p -> {
            Account a = accountsByDevice.get(p.get("deviceId"));
            if (a == null) {
                a = new Account();
                a.id = "" + nextId++;
                accountsByDevice.put(p.get("deviceId"), a);
            }
            return session(a, UUID.randomUUID().toString());
        });
        on("tokenLogin", p -> session(account(p), p.get("token")));
        on("logout", p -> {
            account(p);
            accountsByToken.remove(p.get("token"));
            return new JSONObject();
        });
        on("bind", p -> {
            Account a = account(p);
            a.bound = true;
            return session(a, p.get("token"));
        });
        on("order", p -> {
            account(p);
            if (!products.has(p.get("goodsId"))) throw new Refused(404, "unknown product");
            String tradeId = "T" + nextId++;
            orders.put(tradeId, "open");
            return new JSONObject().put("tradeId", tradeId).put("goodsId", p.get("goodsId"));
        });
        on("orderComplete", p -> {
            if (!"open".equals(orders.get(p.get("tradeId"))) || p.get("purchaseToken").isEmpty())
                throw new Refused(409, "no open order");
            orders.put(p.get("tradeId"), "paid");
            return new JSONObject().put("tradeId", p.get("tradeId"));
        });
        on("adOrder", p -> {
            String tradeId = "A" + nextId++;
            orders.put(tradeId, "open");
            return new JSONObject().put("tradeId", tradeId).put("extra", p.get("extra")).put("productId", p.get("productId"));
        });
        on("translate", p -> new JSONObject().put("text", "[" + p.get("toLang") + "] " + p.get("content")));
        on("unreadMessages", p -> new JSONObject().put("unread", unread.getOrDefault(account(p).id, 0)));
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds or replaces the endpoint of an event. */
    public synchronized void on(String event, Endpoint endpoint) {
        endpoints.put(event, endpoint);
    }

    /** The fields of every accepted request for this event, oldest first. */
    public synchronized List<Map<String, String>> events(String event) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> e : events) {
            if (e.get("event").equals(event)) found.add(e);
        }
        return found;
    }

    /** Leaves an unread customer-service message for the account. */
    public synchronized void addMessage(String accountId) {
        unread.merge(accountId, 1, Integer::sum);
    }

    private JSONObject session(Account a, String token) throws Exception {
        accountsByToken.put(token, a);
        return new JSONObject().put("accountId", a.id).put("token", token).put("bound", a.bound);
    }

    private Account account(Map<String, String> p) throws Refused {
        Account a = accountsByToken.get(p.get("token"));
        if (a == null) throw new Refused(401, "invalid token");
        return a;
    }

    /** The native signer's digest over the pairs in key order (String.compareTo). */
    public static String sign(Map<String, String> params) {
        long h = mix(0xcbf29ce484222325L, SECRET);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            h = mix(mix(mix(mix(h, e.getKey()), "="), e.getValue()), "&");
        }
        return String.format("%016x", h);
    }

    private static long mix(long h, String s) {
        for (char c : s.toCharArray()) {
            h = (h ^ (c & 0xff)) * 0x100000001b3L;
            h = (h ^ (c >> 8)) * 0x100000001b3L;
        }
        return h;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String target = ex.getRequestURI().getPath();
        if (!target.startsWith(path)) {
            reply(ex, 404, "not found");
            return;
        }
        String event = target.substring(path.length());
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new Refused(405, "POST only");
            InputStream in = ex.getRequestBody();
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> params = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, json.getString(key));
            }
            String signature = params.remove("signature");
            if (!sign(params).equals(signature)) throw new Refused(403, "bad signature");
            if (!event.equals(params.get("event"))) throw new Refused(400, "event mismatch");
            events.add(params);
            Endpoint endpoint = endpoints.get(event);
            answer.put("data", endpoint == null ? new JSONObject() : endpoint.answer(params));
            answer.put("resultCode", 200).put("msg", "ok");
        } catch (Refused e) {
            put(answer, e.code, e.getMessage());
        } catch (Exception e) {
            put(answer, 400, "bad request: " + e);
        }
        reply(ex, 200, answer.toString());
    }

    private static void put(JSONObject answer, int code, String msg) {
        try {
            answer.put("resultCode", code).put("msg", msg);
        } catch (Exception ignored) {
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
