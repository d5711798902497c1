// Stand-in for Facebook's servers (login and Graph API): not the real service; an in-memory graph of
// users, friendships, page likes, apps and their scores, posts, photos and app requests, kept as
// org.json objects. Its public static methods play Facebook's part for the example and the tests.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Graph {
    /** A Graph API error: the HTTP status and the message the server answers with. */
    static final class Failure extends FacebookException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final long FIRST_ID = 100000000000000L;
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, JSONObject> objects = new HashMap<>(); // apps, pages, posts, photos
    private static final Map<String, JSONObject> requests = new LinkedHashMap<>(); // "<requestId>_<userId>"
    private static final Map<String, Set<String>> friends = new HashMap<>();
    private static final Map<String, Set<String>> likes = new HashMap<>();
    private static final Map<String, Long> scores = new HashMap<>();
    private static final Set<String> installed = new HashSet<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Set<String>> grants = new HashMap<>();
    private static String account;
    private static long lastId = FIRST_ID;

    private Graph() {
    }

    public static synchronized void reset() {
        users.clear();
        objects.clear();
        requests.clear();
        friends.clear();
        likes.clear();
        scores.clear();
        installed.clear();
        tokens.clear();
        grants.clear();
        account = null;
        lastId = FIRST_ID;
    }

    /** A user; first_name and last_name come from the name. Empty values are left out. */
    public static synchronized void addUser(String id, String name, String email, String gender,
            String location, String hometown) {
        String[] names = name.split(" ", 2);
        users.put(id, obj("id", id, "name", name, "first_name", names[0],
                "last_name", names.length > 1 ? names[1] : null, "email", email, "gender", gender,
                "location", place(location), "hometown", place(hometown)));
    }

    public static synchronized void addFriends(String userId, String friendId) {
        friends.computeIfAbsent(user(userId), k -> new LinkedHashSet<>()).add(user(friendId));
        friends.computeIfAbsent(friendId, k -> new LinkedHashSet<>()).add(userId);
    }

    /** The user has the app (friends lists mark them "installed"); logging in does this too. */
    public static synchronized void installApp(String userId) {
        installed.add(user(userId));
    }

    public static synchronized void likePage(String userId, String pageId, String pageName) {
        objects.put(pageId, obj("id", pageId, "name", pageName));
        likes.computeIfAbsent(user(userId), k -> new LinkedHashSet<>()).add(pageId);
    }

    /** The app registered on Facebook: its id answers /{appId}/scores. */
    public static synchronized void addApp(String appId, String name) {
        objects.put(appId, obj("id", appId, "name", name, "category", "Games"));
    }

    /** A request sent to the user from elsewhere; an empty data sends none. Returns its id. */
    public static synchronized String sendRequest(String fromId, String toId, String message, String data) {
        return request(fromId, new String[] {toId}, message, data);
    }

    /** The account that the login screen signs in. */
    public static synchronized void setLoginAccount(String userId) {
        account = user(userId);
    }

    static synchronized String login(List<String> permissions) {
        if (account == null)
            return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        grants.put(token, new HashSet<>(permissions));
        installed.add(account);
        return token;
    }

    static synchronized void grant(String token, List<String> permissions) {
        if (grants.containsKey(token))
            grants.get(token).addAll(permissions);
    }

    static synchronized void logout(String token) {
        tokens.remove(token);
        grants.remove(token);
    }

    /** A Graph API call: the answer's JSON text, as it comes over the wire. */
    static synchronized String handle(String token, String path, Bundle params, HttpMethod method)
            throws JSONException {
        return answer(token, path, params, method).toString();
    }

    private static JSONObject answer(String token, String path, Bundle params, HttpMethod method)
            throws JSONException {
        String me = me(token);
        String[] p = path.replaceFirst("^/+", "").split("/");
        String id = p[0].equals("me") ? me : p[0], edge = p.length > 1 ? p[1] : "";
        if (method != HttpMethod.GET && !edge.isEmpty() && !grants.get(token).contains("publish_actions"))
            throw new Failure(403, "Requires the publish_actions permission");
        JSONObject done = obj("success", true);
        JSONArray data = new JSONArray();
        switch (edge) {
            case "":
                String key = requests.containsKey(id) ? id : id + "_" + me;
                if (method == HttpMethod.DELETE) {
                    if (requests.remove(key) == null)
                        throw missing(id);
                    return done;
                }
                JSONObject o = requests.containsKey(key) ? requests.get(key)
                        : users.containsKey(id) ? users.get(id) : objects.get(id);
                if (o == null)
                    throw missing(id);
                return fields(o, params);
            case "feed":
                if (method == HttpMethod.POST)
                    return obj("id", post(user(id), params).getString("id"));
                break;
            case "photos":
                if (method != HttpMethod.POST)
                    break;
                byte[] photo = params.getByteArray("photo");
                if (photo == null || photo.length == 0)
                    throw new Failure(400, "Requires a photo");
                JSONObject post = post(user(id), params);
                String photoId = String.valueOf(++lastId);
                objects.put(photoId, post.put("photo_id", photoId).put("size", photo.length));
                return obj("id", photoId, "post_id", post.getString("id"));
            case "scores":
                if (method == HttpMethod.POST)
                    scores.put(user(id), (long) Double.parseDouble(params.getString("score")));
                else if (method == HttpMethod.DELETE)
                    scores.remove(user(id));
                else {
                    // A user's own score, or each user's score in the app, highest first.
                    if (!users.containsKey(id) && !objects.containsKey(id))
                        throw missing(id);
                    // For an app id this lists every stored score in the graph, where Facebook's
                    // scores edge lists only the viewer and friends who play; for a user id it
                    // gives at most that user's own score, and an empty list when there is none.
                    List<String> ids = new ArrayList<>(users.containsKey(id) ? List.of(id) : scores.keySet());
                    ids.retainAll(scores.keySet());
                    ids.sort((a, b) -> Long.compare(scores.get(b), scores.get(a)));
                    for (String u : ids)
                        data.put(obj("score", scores.get(u), "user", ref(u)));
                    return obj("data", data);
                }
                return done;
            case "apprequests":
                for (Map.Entry<String, JSONObject> e : requests.entrySet())
                    if (e.getKey().endsWith("_" + user(id)))
                        data.put(e.getValue());
                return obj("data", data);
            case "friends":
                List<String> list = new ArrayList<>(friends.getOrDefault(user(id), Set.of()));
                // Friends are paged by position: with 5 friends, offset 3 and limit 4 give
                // sublist(3, 5), two friends, and a limit of 0 or none gives all from the offset;
                // unlike Facebook, no paging object or default page size applies.
                int from = Math.min(Integer.parseInt(params.getString("offset", "0")), list.size());
                int limit = Integer.parseInt(params.getString("limit", "0")); // 0 or none: all from the offset
                for (String f : list.subList(from, limit > 0 ? Math.min(from + limit, list.size()) : list.size()))
                    data.put(fields(obj("id", f, "name", users.get(f).getString("name"),
                            "installed", installed.contains(f) ? true : null), params));
                return obj("data", data);
            case "likes":
                for (String page : likes.getOrDefault(user(id), Set.of()))
                    if (p.length < 3 || p[2].equals(page))
                        data.put(objects.get(page));
                return obj("data", data);
        }
        // GET on feed or photos also ends here, though Facebook's Graph lists posts and photos on
        // those edges.
        throw new Failure(400, "Unknown path: " + path);
    }

    /** The web dialogs' pages (used by WebDialog): "feed" posts the params, "apprequests" sends one request per id in "to". */
    public static synchronized Bundle dialog(String token, String action, Bundle params) {
        String me = me(token);
        Bundle values = new Bundle();
        try {
            if (action.equals("feed"))
                values.putString("post_id", post(me, params).getString("id"));
            else if (action.equals("apprequests")) {
                // An absent or empty "to" leaves one empty id, which request() rejects as a
                // missing user with 404, where Facebook's requests dialog lets the user pick
                // friends instead.
                String[] to = params.getString("to", "").trim().split("\\s*,\\s*");
                values.putString("request", request(me, to, params.getString("message"), params.getString("data")));
                for (int i = 0; i < to.length; i++)
                    values.putString("to[" + i + "]", to[i]);
            } else
                throw new Failure(400, "Unknown dialog: " + action);
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        return values;
    }

    private static String me(String token) {
        String me = token == null ? null : tokens.get(token);
        if (me == null)
            throw new Failure(400, "The session is not open");
        return me;
    }

    private static String request(String from, String[] to, String message, String data) {
        user(from);
        for (String u : to)
            user(u);
        String id = String.valueOf(++lastId);
        for (String u : to)
            requests.put(id + "_" + u, obj("id", id + "_" + u, "message", message, "from", ref(from),
                    "to", ref(u), "data", data));
        return id;
    }

    private static JSONObject post(String user, Bundle params) throws JSONException {
        JSONObject post = obj("id", user + "_" + ++lastId, "from", ref(user));
        for (String k : params.keySet())
            if (params.get(k) instanceof String)
                post.put(k, params.get(k));
        objects.put(post.getString("id"), post);
        return post;
    }

    private static JSONObject fields(JSONObject o, Bundle params) throws JSONException {
        String fields = params.getString("fields");
        if (fields == null)
            return o;
        JSONObject r = obj("id", o.opt("id"));
        for (String f : fields.split(","))
            if (o.has(f.trim()))
                r.put(f.trim(), o.get(f.trim()));
        return r;
    }

    private static String user(String id) {
        if (!users.containsKey(id))
            throw missing(id);
        return id;
    }

    private static Failure missing(String id) {
        return new Failure(404, "No such object: " + id);
    }

    private static JSONObject ref(String user) {
        return obj("id", user, "name", users.get(user).optString("name"));
    }

    private static JSONObject place(String name) {
        return name == null || name.isEmpty() ? null : obj("name", name);
    }

    /** Builds an object from key, value pairs, leaving out null and empty values. */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2)
                if (keyValues[i + 1] != null && !"".equals(keyValues[i + 1]))
                    o.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
