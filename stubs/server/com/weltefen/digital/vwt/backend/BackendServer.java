/*
 * Replacement for the app's web backend (not to be had here): a small server on the JDK's own
 * HTTP server, listening on 127.0.0.1 only. It answers every ws_*.php call the app's wshandler
 * classes make, the profile photo URL and the directions URL, keeps what it is sent in memory,
 * and computes what it returns from that state. Seed data: backend-seed.json beside it.
 */
package com.weltefen.digital.vwt.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {

    private final HttpServer server;
    private final JSONObject seed;
    private final File mailFile;
    private final Map<Integer, JSONObject> users = new HashMap<>();
    private final Map<Integer, JSONObject> profiles = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> friendships = new HashSet<>();
    private final List<JSONObject> friendRequests = new ArrayList<>();
    private final List<JSONObject> travelRoutes = new ArrayList<>();
    private final List<JSONObject> trails = new ArrayList<>();
    private final List<JSONObject> trailPhotos = new ArrayList<>();

    /** Starts on the given port (0 picks a free one); sent mails are appended to mailFile. */
    public BackendServer(int port, File mailFile) throws IOException, JSONException {
        this.mailFile = mailFile;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The host URL the app's host setting takes. */
    public String getHostURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The names of the trail photos received, for a run to read back. */
    public synchronized List<String> trailPhotoNames() throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject photo : trailPhotos) names.add(photo.getString("name"));
        return names;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("target/sent-mails.txt"));
        System.out.println("Backend listening at " + backend.getHostURL());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("profile_photos/")) {
                byte[] photo = files.get("profile/" + path.substring("profile_photos/".length()).replace(".jpg", ""));
                send(exchange, photo == null ? 404 : 200, photo == null ? new byte[0] : photo, "image/jpeg");
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            readParams(exchange, body, params, parts);
            JSONObject reply = path.equals("directions") ? directions(params) : answer(path.replace(".php", ""), params, parts, body);
            send(exchange, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void readParams(HttpExchange exchange, byte[] body, Map<String, String> params, Map<String, byte[]> parts) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) readForm(query, params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            readForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String separator = new String(boundary, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String content = part.substring(headerEnd + 4, part.length() - 2);
                if (part.substring(0, headerEnd).contains("filename=")) parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                else params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void readForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", "0");
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("error_code", String.valueOf(code));
    }

    private static int intParam(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private JSONObject answer(String call, Map<String, String> p, Map<String, byte[]> parts, byte[] body) throws Exception {
        switch (call) {
            case "ws_user_register": {
                if (p.get("uemail") == null || p.get("upass") == null) return error(3);
                if (findUser(p.get("uemail")) != null) return error(20);
                return ok().put("user", publicUser(addUser(p.get("full_name"), p.get("uemail"), p.get("upass"))));
            }
            case "ws_user_login": {
                JSONObject user = findUser(p.get("email"));
                if (user == null || !user.getString("password").equals(p.get("password"))) return error(10);
                return loggedIn(user);
            }
            case "ws_user_social_login": {
                JSONObject user = findUser(p.get("email"));
                if (user == null) user = addUser(p.get("full_name"), p.get("email"), UUID.randomUUID().toString());
                user.put("socialId", p.get("social_id")).put("socialType", p.get("social_type"));
                return loggedIn(user);
            }
            case "ws_forgot_password": {
                JSONObject user = findUser(p.get("email"));
                if (user == null) return error(4);
                String temporary = UUID.randomUUID().toString().substring(0, 8);
                user.put("password", temporary).put("status", 10);
                try (FileWriter out = new FileWriter(mailFile, true)) {
                    out.write("To: " + user.getString("email") + "\nYour temporary password: " + temporary + "\n\n");
                }
                return ok();
            }
            case "ws_change_password": {
                JSONObject user = users.get(intParam(p, "user_id"));
                if (user == null) return error(4);
                if (!user.getString("password").equals(p.get("existing_password"))) return error(10);
                if (p.get("new_password") == null || p.get("new_password").isEmpty()) return error(2);
                user.put("password", p.get("new_password")).put("status", 1);
                return ok();
            }
            case "ws_user_search": {
                String text = String.valueOf(p.get("search_text")).toLowerCase();
                JSONArray list = new JSONArray();
                for (JSONObject user : users.values()) {
                    if (!text.isEmpty() && (user.getString("fullName").toLowerCase().contains(text) || user.getString("email").toLowerCase().contains(text)))
                        list.put(userMini(user, null, null));
                }
                return ok().put("user_list", list);
            }
            case "ws_get_friend_list": {
                int userId = intParam(p, "user_id");
                JSONArray list = new JSONArray();
                for (int id : friendsAndSelf(userId)) list.put(userMini(users.get(id), null, null));
                return ok().put("friend_list", list);
            }
            case "ws_send_friend_request": {
                int from = intParam(p, "user_id_from"), to = intParam(p, "user_id_to");
                if (!users.containsKey(from) || !users.containsKey(to)) return error(4);
                // A request is taken as accepted: both users list each other from now on.
                friendRequests.add(new JSONObject().put("from", from).put("to", to));
                friendships.add(Math.min(from, to) + "-" + Math.max(from, to));
                return ok().put("user_id_to", to);
            }
            case "ws_corporate_fetch_list": {
                JSONArray list = new JSONArray();
                JSONArray groups = seed.getJSONArray("corporateGroups");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = new JSONObject(groups.getJSONObject(i).toString());
                    list.put(group.put("memberCount", members(group).size()));
                }
                return ok().put("corporate_list", list);
            }
            case "ws_corporate_member_fetch_list": {
                JSONArray groups = seed.getJSONArray("corporateGroups");
                for (int i = 0; i < groups.length(); i++) {
                    if (groups.getJSONObject(i).getInt("corporateGroupId") != intParam(p, "group_id")) continue;
                    JSONArray list = new JSONArray();
                    for (JSONObject user : members(groups.getJSONObject(i))) list.put(userMini(user, null, null));
                    return ok().put("member_list", list);
                }
                return error(4);
            }
            case "ws_continent_list":
                return ok().put("continent_list", seed.getJSONArray("continents"));
            case "ws_route_list":
                return ok().put("route_list", select(seed.getJSONArray("routes"), "continentId", p.get("continent_id")));
            case "ws_route_details": {
                JSONObject route = route(p.get("route_id"));
                return route == null ? error(4) : ok().put("route", route);
            }
            case "ws_milestone_list":
                return ok().put("milestone_list", select(seed.getJSONArray("milestones"), "routeId", p.get("route_id")));
            case "ws_quote_fetch_list": {
                JSONArray quotes = seed.getJSONArray("quotes"), list = new JSONArray();
                String since = p.getOrDefault("lastUpdated", "");
                for (int i = 0; i < quotes.length(); i++)
                    if (quotes.getJSONObject(i).getString("updatedOn").compareTo(since) > 0) list.put(quotes.get(i));
                return ok().put("quote_list", list);
            }
            case "ws_profile_fetch": {
                JSONObject profile = profiles.get(intParam(p, "userId"));
                return ok().put("profile", profile == null ? JSONObject.NULL : profile);
            }
            case "ws_profile_action": {
                int userId = intParam(p, "userId");
                if (!users.containsKey(userId)) return error(4);
                profiles.put(userId, profile(userId, p));
                if (p.get("name") != null) users.get(userId).put("fullName", p.get("name"));
                return ok().put("userId", userId);
            }
            case "ws_profile_upload_photo": {
                if (!parts.containsKey("profile")) return error(3);
                files.put("profile/" + intParam(p, "user_id"), parts.get("profile"));
                return ok();
            }
            case "ws_trail_photo_add": {
                if (!parts.containsKey("pic")) return error(3);
                JSONObject photo = new JSONObject();
                for (Map.Entry<String, String> e : p.entrySet()) photo.put(e.getKey(), e.getValue());
                trailPhotos.add(photo.put("id", trailPhotos.size() + 1));
                files.put("trail/" + p.get("file_name"), parts.get("pic"));
                return ok();
            }
            case "ws_start_new_route": {
                int userId = intParam(p, "user_id");
                JSONObject route = route(p.get("route_id"));
                if (route == null || !users.containsKey(userId)) return error(4);
                JSONObject current = activeTravelRoute(userId);
                if (current != null) current.put("status", 2);
                JSONObject travelRoute = new JSONObject().put("userRouteId", travelRoutes.size() + 1).put("userId", userId)
                        .put("routeId", route.getString("routeId")).put("routeName", route.getString("routename"))
                        .put("startDate", p.get("start_date")).put("endDate", p.get("end_date") == null ? JSONObject.NULL : p.get("end_date"))
                        .put("routeDistance", Double.parseDouble(route.getString("routeTotalDistance"))).put("distanceCovered", 0.0).put("status", 0);
                travelRoutes.add(travelRoute);
                return ok().put("user_travel_route", travelRoute);
            }
            case "ws_get_user_travel_route": {
                int userId = intParam(p, "user_id");
                JSONObject travelRoute = activeTravelRoute(userId);
                JSONObject reply = ok().put("user_travel_route", travelRoute == null ? JSONObject.NULL : travelRoute);
                reply.put("route", travelRoute == null ? JSONObject.NULL : route(travelRoute.getString("routeId")));
                return reply.put("walk_equivalent", distance(userId, -1, null, null)).put("user_stats", stats(userId));
            }
            case "ws_user_travel_route_list": {
                JSONArray list = new JSONArray();
                for (JSONObject travelRoute : travelRoutes)
                    if (travelRoute.getInt("userId") == intParam(p, "user_id") && travelRoute.getInt("userRouteId") > intParam(p, "last_user_travel_route_id"))
                        list.put(travelRoute);
                return ok().put("user_travel_route_list", list);
            }
            case "update_user_travel_route_by_status": {
                for (JSONObject travelRoute : travelRoutes) {
                    if (travelRoute.getInt("userRouteId") != intParam(p, "id") || travelRoute.getInt("userId") != intParam(p, "user_id")) continue;
                    travelRoute.put("distanceCovered", Double.parseDouble(p.get("distance_covered"))).put("status", intParam(p, "status"));
                    return ok();
                }
                return error(4);
            }
            case "ws_user_total_distance":
                return ok().put("total_distance_covered", distance(intParam(p, "user_id"), -1, null, null));
            case "ws_real_trail_add_multiple":
                return addTrails(new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("trails"));
            case "ws_real_trail_list": {
                JSONArray list = new JSONArray();
                for (JSONObject trail : trails)
                    if (trail.getInt("uid") == intParam(p, "user_id") && trail.getInt("id") > intParam(p, "last_trail_id")) list.put(trail);
                return ok().put("trail_list", list);
            }
            case "ws_report": {
                int userId = intParam(p, "user_id"), mode = intParam(p, "travel_mode");
                Map<String, Double> perDay = new java.util.TreeMap<>();
                for (JSONObject trail : trails) {
                    if (trail.getInt("uid") != userId || trail.getInt("travelMode") != mode) continue;
                    String day = trail.getString("date").substring(0, 10);
                    if (day.compareTo(p.get("start_date").substring(0, 10)) < 0 || day.compareTo(p.get("end_date").substring(0, 10)) > 0) continue;
                    perDay.merge(day, Double.parseDouble(trail.getString("distCovered")), Double::sum);
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Double> day : perDay.entrySet()) list.put(new JSONObject().put("date", day.getKey()).put("distance", day.getValue()));
                return ok().put("distance_list", list);
            }
            case "ws_ranking": {
                int userId = intParam(p, "user_id");
                String start = p.get("start_date"), end = p.get("end_date");
                List<JSONObject> global = new ArrayList<>();
                for (JSONObject user : users.values()) global.add(userMini(user, start, end));
                global.sort((a, b) -> Double.compare(b.optDouble("walkEquivalent"), a.optDouble("walkEquivalent")));
                JSONArray globalRank = new JSONArray(), ownRank = new JSONArray();
                Set<Integer> own = friendsAndSelf(userId);
                for (int i = 0; i < global.size(); i++) {
                    global.get(i).put("rank", i + 1);
                    globalRank.put(global.get(i));
                    if (own.contains(global.get(i).getInt("userId"))) ownRank.put(global.get(i));
                }
                return ok().put("global_rank", globalRank).put("own_rank", ownRank);
            }
            default:
                return null;
        }
    }

    private JSONObject addUser(String fullName, String email, String password) throws JSONException {
        int id = users.size() + 1;
        JSONObject user = new JSONObject().put("id", id).put("fullName", fullName).put("email", email.trim())
                .put("password", password).put("status", 1);
        users.put(id, user);
        profiles.put(id, profile(id, new HashMap<>()));
        return user;
    }

    /** A profile from the sent fields; a new user gets one with every field empty. */
    private static JSONObject profile(int userId, Map<String, String> p) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"addresslineOne", "addresslineTwo", "city", "state", "pincode", "dateOfBirth", "picture"})
            profile.put(key, p.getOrDefault(key, ""));
        profile.put("userId", userId).put("countryId", intParam(p, "countryId")).put("gender", intParam(p, "gender"));
        return profile.put("height", Double.parseDouble(p.getOrDefault("height", "0"))).put("weight", Double.parseDouble(p.getOrDefault("weight", "0")));
    }

    private JSONObject findUser(String email) throws JSONException {
        for (JSONObject user : users.values())
            if (email != null && user.getString("email").equalsIgnoreCase(email.trim())) return user;
        return null;
    }

    private JSONObject publicUser(JSONObject user) throws JSONException {
        double total = distance(user.getInt("id"), -1, null, null);
        return new JSONObject().put("id", user.getInt("id")).put("fullName", user.getString("fullName"))
                .put("email", user.getString("email")).put("status", user.getInt("status"))
                .put("totalDistanceCovered", total).put("walkEquivalent", total);
    }

    private JSONObject loggedIn(JSONObject user) throws JSONException {
        return ok().put("user", publicUser(user)).put("user_stats", stats(user.getInt("id")));
    }

    /** Metres of the user's trails in a travel mode (-1: all) and date range (null: open). */
    private double distance(int userId, int mode, String start, String end) throws JSONException {
        double total = 0;
        for (JSONObject trail : trails) {
            if (trail.getInt("uid") != userId || (mode >= 0 && trail.getInt("travelMode") != mode)) continue;
            String day = trail.getString("date").substring(0, 10);
            if (start != null && day.compareTo(start.substring(0, 10)) < 0) continue;
            if (end != null && day.compareTo(end.substring(0, 10)) > 0) continue;
            total += Double.parseDouble(trail.getString("distCovered"));
        }
        return total;
    }

    private JSONObject stats(int userId) throws JSONException {
        JSONObject stats = new JSONObject().put("userId", userId);
        String[] modes = {"walking", "running", "cycling", "driving"};
        for (int mode = 0; mode < modes.length; mode++) {
            int seconds = 0;
            for (JSONObject trail : trails)
                if (trail.getInt("uid") == userId && trail.getInt("travelMode") == mode) seconds += trail.optInt("duration");
            stats.put(modes[mode] + "Distance", distance(userId, mode, null, null)).put(modes[mode] + "Duration", seconds);
        }
        return stats;
    }

    /** A listed user; walkEquivalent covers the given range, distances hold week, month and all time. */
    private JSONObject userMini(JSONObject user, String start, String end) throws JSONException {
        int id = user.getInt("id");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String week = day.format(new Date(System.currentTimeMillis() - 6L * 86400000)), month = day.format(new Date(System.currentTimeMillis() - 29L * 86400000));
        JSONObject distances = new JSONObject();
        String[][] ranges = {{"week", week}, {"month", month}, {"all", null}};
        for (String[] range : ranges) {
            distances.put(range[0] + "_equivalent", distance(id, -1, range[1], null)).put(range[0] + "_walk", distance(id, 0, range[1], null))
                    .put(range[0] + "_run", distance(id, 1, range[1], null)).put(range[0] + "_cycle", distance(id, 2, range[1], null));
        }
        return new JSONObject().put("userId", id).put("fullName", user.getString("fullName"))
                .put("walkEquivalent", distance(id, -1, start, end)).put("distances", distances);
    }

    private Set<Integer> friendsAndSelf(int userId) {
        Set<Integer> ids = new HashSet<>();
        ids.add(userId);
        for (String pair : friendships) {
            String[] both = pair.split("-");
            if (Integer.parseInt(both[0]) == userId) ids.add(Integer.parseInt(both[1]));
            if (Integer.parseInt(both[1]) == userId) ids.add(Integer.parseInt(both[0]));
        }
        ids.retainAll(users.keySet());
        return ids;
    }

    private List<JSONObject> members(JSONObject group) throws JSONException {
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject user : users.values())
            if (user.getString("email").toLowerCase().endsWith("@" + group.getString("domain"))) members.add(user);
        return members;
    }

    private static JSONArray select(JSONArray items, String key, String value) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).get(key).toString().equals(value)) list.put(items.get(i));
        return list;
    }

    private JSONObject route(String routeId) throws JSONException {
        JSONArray routes = select(seed.getJSONArray("routes"), "routeId", routeId);
        return routes.length() == 0 ? null : routes.getJSONObject(0);
    }

    private JSONObject activeTravelRoute(int userId) throws JSONException {
        for (JSONObject travelRoute : travelRoutes)
            if (travelRoute.getInt("userId") == userId && travelRoute.getInt("status") == 0) return travelRoute;
        return null;
    }

    /** Stores the trails, adds their distance to the travel route they were walked on and completes it when its distance is reached. */
    private JSONObject addTrails(JSONArray sent) throws JSONException {
        JSONArray referenceCodes = new JSONArray();
        JSONObject travelRoute = null;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject in = sent.getJSONObject(i);
            JSONObject trail = new JSONObject().put("id", trails.size() + 1).put("trailName", in.optString("trail_name"))
                    .put("travelMode", in.optInt("travel_mode")).put("uid", in.getInt("uid"))
                    .put("userTravelRouteId", in.optInt("session_id")).put("routeName", in.optString("route_name"))
                    .put("routeId", in.optString("route_id")).put("date", in.optString("date")).put("distCovered", in.optString("dist_covered", "0"))
                    .put("legs", in.optString("legs")).put("time", in.optString("time")).put("duration", in.optInt("duration"))
                    .put("photoCount", in.optInt("photo_count")).put("feelings", in.optInt("feelings"));
            trails.add(trail);
            referenceCodes.put(in.getInt("reference_code"));
            for (JSONObject candidate : travelRoutes) {
                if (candidate.getInt("userRouteId") != trail.getInt("userTravelRouteId")) continue;
                travelRoute = candidate;
                candidate.put("distanceCovered", candidate.getDouble("distanceCovered") + Double.parseDouble(trail.getString("distCovered")));
                if (candidate.getInt("status") == 0 && candidate.getDouble("distanceCovered") >= candidate.getDouble("routeDistance") * 1000)
                    candidate.put("status", 1).put("endDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
        }
        return ok().put("reference_codes", referenceCodes)
                .put("distance_covered", travelRoute == null ? 0 : travelRoute.getDouble("distanceCovered"))
                .put("status", travelRoute == null ? 0 : travelRoute.getInt("status"));
    }

    /** Straight steps from the origin through each waypoint to the destination. */
    private static JSONObject directions(Map<String, String> p) throws JSONException {
        // Puts every step in a single leg, where the Directions API returns one leg for each span
        // between origin, waypoints and destination, and leaves out the distances, durations and
        // polylines that API sends; each point must be a "lat,lng" pair, as latLng splits it, not
        // an address.
        List<String> points = new ArrayList<>();
        points.add(p.get("origin"));
        String waypoints = p.getOrDefault("waypoints", "");
        for (String point : waypoints.split("\\|")) if (!point.isEmpty()) points.add(point);
        points.add(p.get("destination"));
        JSONArray steps = new JSONArray();
        for (int i = 0; i + 1 < points.size(); i++) steps.put(new JSONObject().put("start_location", latLng(points.get(i))).put("end_location", latLng(points.get(i + 1))));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject()
                .put("legs", new JSONArray().put(new JSONObject().put("steps", steps)))));
    }

    private static JSONObject latLng(String point) throws JSONException {
        String[] both = point.split(",");
        return new JSONObject().put("lat", Double.parseDouble(both[0])).put("lng", Double.parseDouble(both[1]));
    }
}
