/*
 * Stand-in for the game's backend server (its cross-promotion, score and multiplayer APIs): not the
 * real service. It keeps users, scores and ad counts in memory and answers the clients' HTTP calls
 * on a free loopback port (com.sun.net.httpserver); a missing user or score answers 404.
 */
package com.appspot.twopxmob_core_services;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CoreServicesBackend {
    private static final String SCORE = "twopxmobcoreservicesscore", MULTIPLAYER = "twopxmobcoreservicesmultiplayer";
    private static final Set<String> NUMBERS = Set.of("level", "score", "rank", "exp", "coins", "win", "lose");
    private static final Gson GSON = new Gson();
    private static final Map<String, Map<String, Object>> users = new HashMap<>();
    private static final Map<String, Long> scores = new HashMap<>();
    private static final Map<String, Integer> ads = new HashMap<>();
    private static HttpServer server;

    /** Starts an empty backend on a free loopback port and points the clients at it; returns its root URL. */
    public static String start() throws IOException {
        stop();
        synchronized (CoreServicesBackend.class) {
            users.clear();
            scores.clear();
            ads.clear();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", CoreServicesBackend::handle);
        server.start();
        InetSocketAddress address = server.getAddress();
        String url = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
        System.setProperty(CoreServicesClient.ROOT_URL, url);
        return url;
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int adRequests(String gamePackage, String adsPackage) {
        return ads.getOrDefault("requestAds|" + gamePackage + "|" + adsPackage, 0);
    }

    public static synchronized int adClicks(String gamePackage, String adsPackage) {
        return ads.getOrDefault("clickAds|" + gamePackage + "|" + adsPackage, 0);
    }

    /** The score API's user as JSON, or null. */
    public static synchronized String scoreUser(String gamePackage, String userId) {
        return json(users.get(SCORE + "|" + gamePackage + "|" + userId));
    }

    /** The score at a level, or -1. */
    public static synchronized long score(String gamePackage, String userId, long level) {
        return scores.getOrDefault(gamePackage + "|" + userId + "|" + level, -1L);
    }

    /** The multiplayer API's user as JSON, or null. */
    public static synchronized String multiplayerUser(String gamePackage, String userId) {
        return json(users.get(MULTIPLAYER + "|" + gamePackage + "|" + userId));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", api, version, call
        String body = reply(path[1], path[path.length - 1], params);
        if (body == null || body.isEmpty()) {
            exchange.sendResponseHeaders(body == null ? 404 : 204, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** The JSON answer, "" for no content, null for not found. */
    private static synchronized String reply(String api, String call, Map<String, String> p) {
        String game = p.get("gamePackage"), key = game + "|" + p.get("userId");
        Map<String, Object> user = users.get(api + "|" + key);
        switch (call) {
            case "requestAds":
            case "clickAds":
                ads.merge(call + "|" + game + "|" + p.get("adsPackage"), 1, Integer::sum);
                return "";
            case "createUser":
                users.put(api + "|" + key, record(p));
                return "";
            case "getUser":
                return json(user);
            case "getUsers":
                List<Object> items = new ArrayList<>();
                for (String id : p.get("userIds").split(",")) {
                    Map<String, Object> found = users.get(api + "|" + game + "|" + id);
                    if (found != null) {
                        items.add(found);
                    }
                }
                return json(Map.of("items", items));
            case "getScoreAtLevel":
                Long score = scores.get(key + "|" + p.get("level"));
                if (score == null) {
                    return null;
                }
                p.put("score", score.toString());
                return json(record(p));
        }
        if (user == null) {
            return null;
        }
        if (call.equals("postScores")) {
            String[] levels = p.get("levels").split(","), values = p.get("scores").split(",");
            for (int i = 0; i < levels.length; i++) {
                scores.put(key + "|" + levels[i], Long.valueOf(values[i]));
            }
        } else if (call.equals("postScoreAtLevel")) {
            scores.put(key + "|" + p.get("level"), Long.valueOf(p.get("score")));
        } else {
            user.putAll(record(p)); // the multiplayer posts: the values they name
        }
        return "";
    }

    private static Map<String, Object> record(Map<String, String> p) {
        Map<String, Object> record = new LinkedHashMap<>();
        p.forEach((name, value) -> record.put(name, NUMBERS.contains(name) ? Long.valueOf(value) : value));
        return record;
    }

    private static String json(Object value) {
        return value == null ? null : GSON.toJson(value);
    }
}
