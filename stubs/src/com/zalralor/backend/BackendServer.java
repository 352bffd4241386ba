/*
 * Stand-in for the app's own backend, which can't be had (see README, "Stand-ins"). A small working replacement on
 * 127.0.0.1: it answers the URLs that ConfigurationManager builds from the string resources base_url/base_ssl_url plus
 * one "/<name>" segment per *_url fragment, with plist XML read from stubs/backend/ (config per app, content per feed)
 * and placeholder images. The request's app id, device id, category, page, guid and search text select the rows; every
 * post is parsed (form or multipart) and kept in memory, per app, so later reads show it.
 */
package com.zalralor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The port the app's string resources name (backend_host); the start command uses it too. */
    public static final int DEFAULT_PORT = 8765;

    private final File root;
    private final Map<String, App> apps = new HashMap<>();
    /** App ids answered with another app's config and content (the start command's -Dapp). */
    private final Map<String, String> aliases = new HashMap<>();
    /** The app each device last called with its app id: endpoints that carry only the device id use it. */
    private final Map<String, App> deviceApps = new HashMap<>();
    /** The push service's side: messages waiting for each registration id it gave out. */
    private final Map<String, List<String>> pushQueues = new HashMap<>();
    /** The providers' side of sign-in: who each token was given to. */
    private final Map<String, String> signedIn = new java.util.concurrent.ConcurrentHashMap<>();
    /** Pictures the app uploaded (with comments, as show photos), served under images/ by the name their rows give. */
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer server;
    private int idCounter = 1000;

    public BackendServer(File root) {
        this.root = root;
    }

    public BackendServer() {
        this(new File("stubs/backend"));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer b = new BackendServer();
        b.start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + b.port());
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** What the app posted to an app (sign-ups, comments, shares, ...), oldest first. */
    public synchronized List<Map<String, Object>> posts(String appId) {
        return new ArrayList<>(app(appId).posts);
    }

    /** The push registration id the app saved for a device, or null. */
    public synchronized String pushId(String appId, String deviceId) {
        return app(appId).pushIds.get(deviceId);
    }

    /**
     * The band's server sends a push to every device that saved a registration id for the app; the push service
     * keeps it until the device fetches it. Returns the number of devices.
     */
    public synchronized int push(String appId, String message, String link) {
        App a = app(appId);
        String msg = "message=" + java.net.URLEncoder.encode(message, StandardCharsets.UTF_8) + "&action="
                + java.net.URLEncoder.encode(link, StandardCharsets.UTF_8) + "&queueId=" + newId();
        for (String regId : a.pushIds.values()) {
            pushQueues.computeIfAbsent(regId, k -> new ArrayList<>()).add(msg);
        }
        return a.pushIds.size();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** One app's config and its live content: what posts change. */
    private static final class App {
        final String id;
        final Map<String, Object> config;
        final Map<String, Map<String, Object>> feeds = new HashMap<>();
        final Map<String, String> deviceLocation = new HashMap<>();
        final Map<String, String> pushIds = new HashMap<>();
        final List<Map<String, Object>> posts = new ArrayList<>();

        App(String id, Map<String, Object> config) {
            this.id = id;
            this.config = config;
        }
    }

    /** The parsed request. seg[0] is the endpoint's name, the rest its path segments. */
    private static final class Req {
        String method;
        String[] seg;
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String host;

        String seg(int i) {
            return i < seg.length ? seg[i] : "";
        }
    }

    private static final class Answer extends RuntimeException {
        final int code;

        Answer(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        String type = "text/xml; charset=utf-8";
        try {
            Req r = parse(ex);
            Object out = dispatch(r);
            if (out instanceof byte[]) {
                body = (byte[]) out;
                String file = r.seg(r.seg.length - 1);
                type = file.endsWith(".mp3") ? "audio/mpeg" : file.endsWith(".mp4") ? "video/mp4"
                        : file.endsWith(".jpg") ? "image/jpeg" : "image/png";
            } else if (out instanceof String) {
                body = ((String) out).replace("{host}", "http://" + r.host).getBytes(StandardCharsets.UTF_8);
                type = ((String) out).startsWith("<html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
            } else {
                body = Plist.write(out).replace("{host}", "http://" + r.host).getBytes(StandardCharsets.UTF_8);
            }
            if ("POST".equals(r.method) && out instanceof Map) {
                code = 201;
            }
        } catch (Answer a) {
            code = a.code;
            body = a.getMessage().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getRawPath();
        String[] raw = path.substring(1).split("/", -1);
        r.seg = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            r.seg[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
        }
        if (ex.getRequestURI().getRawQuery() != null) {
            form(ex.getRequestURI().getRawQuery(), r.form);
        }
        byte[] data = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(data, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (data.length > 0) {
            form(new String(data, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] data, String boundary, Req r) {
        String all = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                r.files.put(name, bytes);
            } else {
                r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- content

    /** Answers requests for one app id with another app, as if it were that app. */
    public synchronized void serveAs(String requestedAppId, String appId) {
        aliases.put(requestedAppId, appId);
    }

    @SuppressWarnings("unchecked")
    private synchronized App app(String requested) {
        String id = aliases.getOrDefault(requested, requested);
        App a = apps.get(id);
        if (a == null) {
            File f = new File(root, "apps/" + id + ".plist");
            if (id.isEmpty() || id.contains("..") || !f.isFile()) {
                throw new Answer(404, "unknown app " + id);
            }
            a = new App(id, (Map<String, Object>) read(f));
            apps.put(id, a);
        }
        return a;
    }

    private Object read(File f) {
        try (InputStream in = new FileInputStream(f)) {
            return Plist.read(in);
        } catch (Exception e) {
            throw new Answer(500, "bad content file " + f);
        }
    }

    /** The live root dict of one content feed of one app. */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> feed(App a, String name) {
        return a.feeds.computeIfAbsent(name, n -> {
            File f = new File(root, "content/" + n + ".plist");
            Map<String, Object> m = f.isFile() ? (Map<String, Object>) read(f) : new LinkedHashMap<>();
            m.putIfAbsent("items", new ArrayList<>());
            return m;
        });
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(App a, String feed) {
        return (List<Map<String, Object>>) feed(a, feed).get("items");
    }

    private interface Filter {
        boolean keep(Map<String, Object> row);
    }

    /** A copy of the feed's root dict whose items are the rows the filter keeps. */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> list(App a, String feed, Filter f) {
        Map<String, Object> out = (Map<String, Object>) Plist.copy(feed(a, feed));
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) out.get("items")) {
            if (f.keep(row)) {
                kept.add(row);
            }
        }
        counts(a, feed, kept);
        out.put("items", kept);
        out.put("total", String.valueOf(kept.size()));
        return out;
    }

    /** The comment counts the app shows, counted from the comments kept, under the module each feed's comments use. */
    private void counts(App a, String feed, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            String guid = s(row.get("guid"));
            if (feed.equals("news")) {
                row.put("total_comments", String.valueOf(countComments(a, s(row.get("type")), guid)));
            } else if (feed.equals("videos")) {
                row.put("total_comments", String.valueOf(countComments(a, "video", guid)));
            } else if (feed.equals("photos")) {
                row.put("comments", String.valueOf(countComments(a, "photos", guid)));
            }
        }
    }

    private static Filter category(String cat) {
        return row -> cat.isEmpty() || cat.equals("0") || cat.equals(row.get("category_id"));
    }

    private static Filter is(String key, String value) {
        return row -> value.equals(String.valueOf(row.get(key)));
    }

    /** The one row whose key equals the value, as a one-row list; 404 when there is none. */
    private Map<String, Object> detail(App a, String feed, String key, String value) {
        Map<String, Object> out = list(a, feed, is(key, value));
        if (((List<?>) out.get("items")).isEmpty()) {
            throw new Answer(404, "no " + feed + " row with " + key + " " + value);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> row(App a, String feed, String key, String value) {
        return (Map<String, Object>) ((List<?>) detail(a, feed, key, value).get("items")).get(0);
    }

    private static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(Object o) {
        try {
            return Integer.parseInt(s(o).replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized String newId() {
        return String.valueOf(++idCounter);
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private Map<String, Object> ok(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "ok");
        m.put("message", message);
        return m;
    }

    /** Rows of one page: page 1 is the first size rows. */
    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private Map<String, Object> user(App a, String deviceId) {
        for (Map<String, Object> u : rows(a, "users")) {
            if (deviceId.equals(u.get("device_id"))) {
                return u;
            }
        }
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("device_id", deviceId);
        u.put("nickname", "Fan " + (deviceId.length() > 6 ? deviceId.substring(0, 6) : deviceId));
        u.put("profile_image", "{host}/images/avatar.png");
        u.put("total", "0");
        u.put("following", new ArrayList<>());
        u.put("blocked", new ArrayList<>());
        synchronized (this) {
            rows(a, "users").add(u);
        }
        return u;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Map<String, Object> m, String key) {
        return (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- endpoints

    private Object dispatch(Req r) throws IOException {
        String name = r.seg(0);
        if (name.equals("images")) {
            if (uploads.containsKey(r.seg(1))) {
                return uploads.get(r.seg(1));
            }
            File f = new File(root, "images/" + r.seg(1));
            if (r.seg(1).contains("..") || !f.isFile()) {
                throw new Answer(404, "no image " + r.seg(1));
            }
            return Files.readAllBytes(f.toPath());
        }
        if (name.equals("launcher_info")) {
            App a = app(r.seg(1));
            return s(a.config.get("downloadUrl")) + "," + s(a.config.get("latestVersion")) + ","
                    + s(a.config.get("packageName"));
        }
        if (name.equals("app")) {
            // The app's page, which shares link to (roadieLink): its name and where to get it.
            App a = app(r.seg(1));
            return "<html><body><h1>" + s(a.config.get("appName")) + "</h1><a href=\"" + s(a.config.get("downloadUrl"))
                    + "\">Get the app</a></body></html>";
        }
        if (name.equals("twitter")) {
            return "<html><body><h1>@" + r.seg(1) + "</h1></body></html>";
        }
        if (name.equals("c2dm_register")) {
            // The push service's registration: an id for this sender and package.
            String regId = "reg-" + r.seg(2) + "-" + java.util.UUID.randomUUID();
            synchronized (this) {
                pushQueues.put(regId, new ArrayList<>());
            }
            return regId;
        }
        if (name.equals("c2dm_receive")) {
            // The push service's delivery: the messages waiting for a registration id, one a line.
            synchronized (this) {
                List<String> waiting = pushQueues.get(r.seg(1));
                if (waiting == null) {
                    throw new Answer(404, "unknown registration " + r.seg(1));
                }
                // Waiting messages are handed out only when the client asks, and the fetch that
                // returns them drops them, so the client must poll; the real push service
                // delivered to the device over its own connection without being asked.
                String out = String.join("\n", waiting);
                waiting.clear();
                return out;
            }
        }
        if (name.startsWith("login_")) {
            return loginPage(r);
        }
        switch (name) {
            case "dynamic_config":
                return app(r.seg(1)).config;
            case "application_image":
                app(r.seg(1));
                return Files.readAllBytes(new File(root, "images/logo.png").toPath());
            default:
                return endpoint(name, r);
        }
    }

    @SuppressWarnings("unchecked")
    private Object endpoint(String name, Req r) {
        // Endpoints whose path does not start with the app id carry the device id or a provider first.
        switch (name) {
            case "favorites":
                return favorites(app(r.seg(2)), r.seg(1), r.seg(3), r.seg(4), r.form);
            case "likes":
                return like(app(r.seg(2)), r.seg(3), r.seg(4), r.seg(5));
            case "menus":
                return menus(app(r.seg(2)), r.seg(1), r.seg(3));
            case "push_service_save":
            case "push_service_delete":
            case "music_like":
            case "post_going":
            case "twitter_verify":
            case "twitter_reset":
            case "foursquare_verify":
            case "foursquare_reset":
            case "facebook_verify":
            case "facebook_reset":
            case "facebook_login":
            case "foursquare_login":
            case "renren_login":
            case "renren_logout":
            case "renren_verify":
            case "weibo_login":
            case "weibo_logout":
            case "weibo_verify":
            case "social_account":
                return deviceEndpoint(name, r);
            default:
                break;
        }
        App a = app(r.seg(1));
        String dev = r.seg(2);
        synchronized (this) {
            deviceApps.put(dev, a);
        }
        switch (name) {
            case "band":
                return a.config.get("band");
            case "home_pictures":
                return list(a, "home", row -> true);
            case "store":
                return feed(a, "store");
            case "updates":
                return list(a, "updates", row -> true);
            case "recent_activity":
                return recentActivity(a);
            case "items":
                return list(a, "items", row -> r.seg(3).equals(row.get("item_type")) && category(r.seg(4)).keep(row));
            case "items_detail":
                return detail(a, "items", "id", r.seg(2));
            case "playlist": {
                // The playlists, and the videos that name one of them.
                Map<String, Object> out = list(a, "videos", row -> !s(row.get("playlist_id")).isEmpty());
                out.put("playlists", list(a, "playlists", row -> true).get("items"));
                return out;
            }
            case "video_plays":
                return countUp(a, "videos", "guid", r.seg(2), "plays");
            case "attendees":
                return list(a, name, row -> true);
            case "flag_comment":
                return flag(a, r.seg(2));
            case "categories":
                return list(a, "categories", is("controller", r.seg(2)));
            case "top_users":
                return topUsers(a, r.seg(4));
            case "track":
                return post(a, "track", r, "controller", r.seg(3), "util", r.seg(4));
            case "account":
                return account(a, dev, r);
            case "profile":
                return profile(a, r.seg(3));
            case "profile_update":
                user(a, dev).putAll(r.form);
                return ok("profile updated");
            case "status_post":
                user(a, dev).put("status", r.form.getOrDefault("body", r.form.getOrDefault("status", "")));
                return ok("status posted");
            case "friends_following":
                return friends(a, r.seg(2), "following");
            case "friends_blocked":
                return friends(a, r.seg(2), "blocked");
            case "friends_find":
                return list(a, "users", row -> !dev.equals(row.get("device_id"))
                        && row.containsKey(r.seg(3).toLowerCase() + "_token"));
            case "friends_invite":
                return post(a, "invite", r, "service", r.seg(3));
            case "friends_add":
                return relate(a, dev, r.seg(3), "following", true);
            case "friends_delete":
                return relate(a, dev, r.seg(3), "following", false);
            case "friends_block":
                return relate(a, dev, r.seg(3), "blocked", true);
            case "friends_unblock":
                return relate(a, dev, r.seg(3), "blocked", false);
            case "messages_get":
                return messages(a, dev, r.seg(3));
            case "messages_post":
                return postMessage(a, dev, r);
            case "messages_delete":
                return deleteRow(a, "messages", r.seg(3));
            case "checkin_locations":
                return venues(a, r);
            case "checkin_checkin":
                return post(a, "checkin", r, "service_type", r.seg(3), "venue_id", r.seg(4));
            case "search":
                return search(a, r.seg(3));
            case "submit_email":
            case "mailing_list_post":
                return signUp(a, name, r);
            case "athlete_detial":
                return webPage(a, "roster", "player_id", r.seg(3));
            case "sports_schedule":
            case "sports_standings":
                return webPage(a, name, null, null);
            case "sports_game_detail":
                return webPage(a, "sports_schedule", "game_id", r.seg(3));
            case "locations":
                return locations(a, r);
            case "locations_detail":
                return detail(a, "locations", "id", r.seg(2));
            case "music":
                return music(a, r);
            case "music_detail":
                return detail(a, "music", "guid", r.seg(2));
            case "comments":
                return comments(a, r);
            case "comments_post":
                return postComment(a, r);
            case "features":
                return list(a, "features", row -> true);
            case "features_detail":
                return detail(a, "features", "id", r.seg(3));
            case "news_detail":
                return detail(a, "news", "guid", r.seg(3));
            case "news_page":
                return news(a, num(r.seg(4)), r.seg(5));
            case "videos":
                return list(a, "videos", category(r.seg(4)));
            case "videos_detail":
                return detail(a, "videos", "guid", r.seg(2));
            case "photos":
                return list(a, "photos", category(r.seg(4)));
            case "photocards":
                return list(a, "photocards", category(r.seg(3)));
            case "post_show_photos":
                return postPhoto(a, r);
            case "show_photos":
                return list(a, "show_photos", is("show_id", r.seg(2)));
            case "roster":
                return list(a, "roster", category(r.seg(3)));
            case "discography":
                return list(a, "discography", category(r.seg(4)));
            case "discography_detail":
                return detail(a, "discography", "guid", r.seg(2));
            case "share":
            case "share_picture":
                return post(a, name, r);
            case "tours":
                return list(a, "tours", category(r.seg(5)));
            case "tours_detail":
                return detail(a, "tours", "guid", r.seg(2));
            case "tours_going_users":
                return going(a, r.seg(2));
            default:
                throw new Answer(404, "unknown endpoint " + name);
        }
    }

    /** Endpoints keyed by device id (and a provider or an item), for every app. */
    private Object deviceEndpoint(String name, Req r) {
        App a = null;
        synchronized (this) {
            for (int i = r.seg.length - 1; i > 0 && a == null; i--) {
                a = deviceApps.get(r.seg(i));
            }
        }
        if (a == null) {
            a = app(firstApp());
        }
        switch (name) {
            case "push_service_save": {
                String regId = r.form.getOrDefault("registration_id", r.form.getOrDefault("token", ""));
                if (regId.isEmpty()) {
                    throw new Answer(400, "no registration id");
                }
                a.pushIds.put(r.seg(1), regId);
                return ok("saved");
            }
            case "push_service_delete":
                a.pushIds.remove(r.seg(1));
                return ok("deleted");
            case "music_like":
                return like(a, r.seg(1), r.seg(2), "music");
            case "post_going": {
                Map<String, Object> u = user(a, r.seg(1));
                synchronized (this) {
                    for (Map<String, Object> g : rows(a, "going")) {
                        if (r.seg(2).equals(g.get("show_id")) && r.seg(1).equals(g.get("device_id"))) {
                            return "0";
                        }
                    }
                    Map<String, Object> g = new LinkedHashMap<>();
                    g.put("id", newId());
                    g.put("show_id", r.seg(2));
                    g.put("device_id", r.seg(1));
                    g.put("nickname", u.get("nickname"));
                    g.put("profile_image", u.get("profile_image"));
                    g.put("created", now());
                    rows(a, "going").add(g);
                    // The app takes a number: how many are going now; 0 is a refusal.
                    return String.valueOf(rows(a, "going").stream().filter(x -> r.seg(2).equals(x.get("show_id"))).count());
                }
            }
            case "social_account":
                return socialAccount(a, r.seg(1), r.seg(2));
            default:
                return verify(a, name, r);
        }
    }

    private String firstApp() {
        String[] ids = new File(root, "apps").list();
        Arrays.sort(ids);
        return ids[0].replace(".plist", "");
    }

    // ---------------------------------------------------------------- sign-in

    /**
     * The provider's login page: a form whose submit redirects to a URL carrying the token, as the app's
     * web login screens expect (access_token and expires_in in the fragment; foursquare's screen takes all after
     * access_token as the token, so its redirect carries the token alone).
     */
    private Object loginPage(Req r) {
        String provider = r.seg(0).substring("login_".length());
        if (provider.equals("done")) {
            return "<html><body>signed in</body></html>";
        }
        if (r.form.containsKey("username")) {
            // No password is checked and any username gets a token, unlike a real provider's
            // sign-in page, which refuses wrong credentials; the token is the provider name plus a
            // hash of the username and the path's second segment, so the same name on the same
            // path gets the same token each time.
            String token = provider + "-" + Integer.toHexString((r.form.get("username") + r.seg(1)).hashCode());
            signedIn.put(token, r.form.get("username"));
            // The token's lifetime is fixed at 86400 seconds here, where a real provider sets it
            // itself.
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=http://" + r.host + "/login_done/"
                    + provider + "#access_token=" + token + (provider.equals("foursquare") ? "" : "&expires_in=86400")
                    + "\"/></head><body>signed in</body></html>";
        }
        return "<html><body><form method=\"post\"><input name=\"username\"/><input type=\"password\" name=\"password\"/>"
                + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>";
    }

    private Object verify(App a, String name, Req r) {
        String provider = name.substring(0, name.indexOf('_'));
        String action = name.substring(name.indexOf('_') + 1);
        String dev = r.seg(r.seg.length - 1);
        Map<String, Object> u = user(a, dev);
        switch (action) {
            case "login":
                return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=http://" + r.host + "/login_"
                        + provider + "/" + dev + "\"/></head><body></body></html>";
            case "logout":
            case "reset":
                u.remove(provider + "_token");
                return ok(provider + " signed out");
            default: {
                String token;
                if (provider.equals("renren")) {
                    token = r.form.getOrDefault("token", "");
                } else if (provider.equals("twitter")) {
                    token = r.seg(1);
                } else {
                    token = r.seg(r.seg.length - 2);
                }
                if (token.isEmpty()) {
                    throw new Answer(401, "no token");
                }
                u.put(provider + "_token", token);
                Map<String, Object> m = ok(provider + " verified");
                m.put("username", u.get("nickname"));
                m.put("token", token);
                if (provider.equals("facebook")) {
                    // The Facebook user the token was given to.
                    m.put("fbuid", s(signedIn.get(token)));
                }
                return m;
            }
        }
    }

    private Object socialAccount(App a, String provider, String dev) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> accounts = new ArrayList<>();
        for (Map<String, Object> u : rows(a, "users")) {
            if ((dev.isEmpty() || dev.equals(u.get("device_id"))) && u.containsKey(provider + "_token")) {
                Map<String, Object> acc = new LinkedHashMap<>();
                acc.put("account_name", u.get("nickname"));
                acc.put("account_icon", u.get("profile_image"));
                acc.put("device_id", u.get("device_id"));
                accounts.add(acc);
            }
        }
        out.put("items", accounts);
        return out;
    }

    // ---------------------------------------------------------------- posts and counters

    private Object post(App a, String kind, Req r, String... extra) {
        Map<String, Object> p = new LinkedHashMap<>(r.form);
        p.put("kind", kind);
        p.put("device_id", r.seg(2));
        p.put("created", now());
        for (int i = 0; i + 1 < extra.length; i += 2) {
            p.put(extra[i], extra[i + 1]);
        }
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            p.put(f.getKey(), f.getValue().length + " bytes");
        }
        synchronized (this) {
            a.posts.add(p);
        }
        return ok(kind + " stored");
    }

    private synchronized Object countUp(App a, String feed, String key, String id, String counter) {
        for (Map<String, Object> row : rows(a, feed)) {
            if (id.equals(row.get(key))) {
                row.put(counter, String.valueOf(num(row.get(counter)) + 1));
                Map<String, Object> m = ok(counter + " counted");
                m.put(counter, row.get(counter));
                return m;
            }
        }
        throw new Answer(404, "no " + feed + " row " + id);
    }

    /** A like of a device, once per device: the count is the seed's count plus the likes kept. */
    private Object like(App a, String dev, String guid, String controller) {
        synchronized (this) {
            for (String feed : new String[]{"news", "music", "videos", "photos", "menus_items", "items", "roster"}) {
                for (Map<String, Object> row : rows(a, feed)) {
                    if (guid.equals(row.get("guid")) || guid.equals(row.get("id")) || guid.equals(row.get("player_id"))) {
                        List<Object> by = listOf(row, "liked_by");
                        if (!by.contains(dev)) {
                            by.add(dev);
                        }
                        Object seed = row.computeIfAbsent("seed_likes", k -> s(row.get("likes")));
                        row.put("likes", String.valueOf(num(seed) + by.size()));
                        Map<String, Object> m = ok("liked");
                        m.put("likes", row.get("likes"));
                        m.put("controller", controller);
                        return m;
                    }
                }
            }
        }
        throw new Answer(404, "nothing to like with id " + guid);
    }

    private Object favorites(App a, String action, String dev, String guid, Map<String, String> form) {
        synchronized (this) {
            List<Map<String, Object>> favs = rows(a, "favorites");
            switch (action) {
                case "index":
                    return list(a, "favorites", is("device_id", dev));
                case "remove":
                    if (!favs.removeIf(f -> dev.equals(f.get("device_id")) && (guid.equals(f.get("id"))
                            || guid.equals(f.get("content_guid"))))) {
                        throw new Answer(404, "no favorite " + guid);
                    }
                    return ok("removed");
                default: {
                    String content = form.getOrDefault("guid", form.getOrDefault("content_guid", guid));
                    for (Map<String, Object> f : favs) {
                        if (dev.equals(f.get("device_id")) && content.equals(f.get("content_guid"))) {
                            return ok("already a favorite");
                        }
                    }
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("id", newId());
                    f.put("device_id", dev);
                    f.put("content_guid", content);
                    f.putAll(describe(a, content));
                    favs.add(f);
                    return ok("added");
                }
            }
        }
    }

    /** What a favorite shows of its content: the controller, type, image and text of the row it names. */
    private Map<String, Object> describe(App a, String guid) {
        String[][] feeds = {{"news", "NewsViewController", "news", "thumbnail", "title"},
            {"music", "MusicViewController", "music", "thumbnail", "title"},
            {"videos", "VideoDetailViewController", "videos", "thumbnail", "title"},
            {"photos", "PhotoViewController", "photos", "thumbnail", "caption"},
            {"menus_items", "MenusViewController", "menus", "fullsize", "name"},
            {"tours", "TourBusDetailViewController", "shows", "flyer_image", "venue"}};
        for (String[] f : feeds) {
            for (Map<String, Object> row : rows(a, f[0])) {
                if (guid.equals(row.get("guid"))) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("controller", f[1]);
                    d.put("type", f[2]);
                    d.put("imgurl", s(row.get(f[3])));
                    d.put("body", s(row.get(f[4])));
                    return d;
                }
            }
        }
        throw new Answer(404, "no content " + guid);
    }

    private synchronized Object flag(App a, String commentId) {
        for (Map<String, Object> c : rows(a, "comments")) {
            if (commentId.equals(c.get("id"))) {
                c.put("flagged", String.valueOf(num(c.get("flagged")) + 1));
                return ok("flagged");
            }
        }
        throw new Answer(404, "no comment " + commentId);
    }

    private synchronized Object deleteRow(App a, String feed, String id) {
        if (!rows(a, feed).removeIf(row -> id.equals(row.get("id")))) {
            throw new Answer(404, "no " + feed + " row " + id);
        }
        return ok("deleted");
    }

    private Object signUp(App a, String kind, Req r) {
        String email = r.form.getOrDefault("email", "");
        if (!email.matches(".+@.+\\..+")) {
            throw new Answer(400, "a valid email is required");
        }
        if (kind.equals("mailing_list_post") && r.form.getOrDefault("name", "").trim().isEmpty()) {
            throw new Answer(400, "a name is required");
        }
        return post(a, kind, r);
    }

    // ---------------------------------------------------------------- feeds with rules

    private Object music(App a, Req r) {
        String cat = r.seg(4);
        Map<String, Object> out = list(a, "music", category(cat));
        out.put("autoplay", r.seg(3));
        return out;
    }

    /** Page n of the news: official and buzz rows 50 a page, twitter rows 25 a page, newest first, counts of all. */
    @SuppressWarnings("unchecked")
    private Object news(App a, int pageNo, String cat) {
        Map<String, Object> out = list(a, "news", category(cat));
        List<Map<String, Object>> all = (List<Map<String, Object>>) out.get("items");
        all.sort(Comparator.comparing((Map<String, Object> m) -> s(m.get("pub_date"))).reversed());
        List<Map<String, Object>> pageRows = new ArrayList<>();
        for (String type : new String[]{"official", "buzz", "twitter"}) {
            List<Map<String, Object>> ofType = new ArrayList<>();
            for (Map<String, Object> m : all) {
                if (type.equals(m.get("type"))) {
                    ofType.add(m);
                }
            }
            out.put(type + "_count", String.valueOf(ofType.size()));
            pageRows.addAll(page(ofType, Math.max(pageNo, 1), type.equals("twitter") ? 25 : 50));
        }
        out.put("items", pageRows);
        out.put("page", String.valueOf(pageNo));
        return out;
    }

    /**
     * Recent activity: the band's rows, then what the fans did, newest first: comments and fan wall posts, going,
     * check-ins and photo uploads, each linking to what it is about.
     */
    @SuppressWarnings("unchecked")
    private synchronized Object recentActivity(App a) {
        Map<String, Object> out = list(a, "recent_activity", row -> true);
        List<Map<String, Object>> done = new ArrayList<>();
        for (Map<String, Object> c : rows(a, "comments")) {
            String thread = "0".equals(s(c.get("parent_id"))) ? s(c.get("id")) : s(c.get("parent_id"));
            done.add(activity(a, c, "comment", " commented", s(c.get("body")), "CommentsRepliesViewController?id=" + thread
                    + "&type_id=" + c.get("module") + "&item_id=" + c.get("item_id")));
        }
        for (Map<String, Object> g : rows(a, "going")) {
            done.add(activity(a, g, "tour", " is going", s(row(a, "tours", "guid", s(g.get("show_id"))).get("venue")),
                    "TourBusDetailViewController?guid=" + g.get("show_id")));
        }
        for (Map<String, Object> p : a.posts) {
            if ("checkin".equals(p.get("kind"))) {
                Map<String, Object> venue = row(a, "venues", "id", s(p.get("venue_id")));
                Map<String, Object> place = java.util.Collections.min(rows(a, "locations"),
                        nearest(Double.parseDouble(s(venue.get("lat"))), Double.parseDouble(s(venue.get("lon")))));
                done.add(activity(a, p, "checkin", " checked in", s(venue.get("name")),
                        "LocationsDetailViewController?guid=" + place.get("id")));
            }
        }
        for (Map<String, Object> ph : rows(a, "show_photos")) {
            if (ph.containsKey("device_id")) {
                String show = s(ph.get("show_id"));
                done.add(activity(a, ph, "photo", " posted a photo", s(ph.get("caption")),
                        show.equals("0") ? "MRPhotocardsViewController" : "TourBusDetailViewController?guid=" + show));
            }
        }
        done.sort(Comparator.comparing((Map<String, Object> m) -> s(m.get("created"))).reversed());
        ((List<Object>) out.get("items")).addAll(done);
        return out;
    }

    /** One fan's row of recent activity, in the form the app reads. */
    private Map<String, Object> activity(App a, Map<String, Object> source, String type, String did, String message, String link) {
        Map<String, Object> u = user(a, s(source.get("device_id")));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("kind", "users");
        row.put("type", type);
        row.put("summary", u.get("nickname") + did);
        row.put("titleText", u.get("nickname"));
        row.put("@1x", u.get("profile_image"));
        row.put("created", s(source.get("created")));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("message", message);
        content.put("detailText", message);
        content.put("link", "moro://" + link);
        row.put("associatedContent", content);
        Map<String, Object> creator = new LinkedHashMap<>();
        creator.put("name", u.get("nickname"));
        row.put("creator", creator);
        return row;
    }

    private synchronized int countComments(App a, String module, String guid) {
        int n = 0;
        for (Map<String, Object> c : rows(a, "comments")) {
            if (module.equals(c.get("module")) && guid.equals(c.get("item_id")) && "0".equals(s(c.get("parent_id")))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Comments of one item: the top level, or the replies of the comment the parent slot names (with that comment
     * as "parent"). A page number gives 30 rows a page, newest first; the codes location, photoslocation,
     * photos and recentlocation order by distance from the device's last posted place, or keep rows with photos.
     */
    @SuppressWarnings("unchecked")
    private Object comments(App a, Req r) {
        String module = r.seg(2), guid = r.seg(3), pageCode = r.seg(5), dev = r.seg(6);
        // The slot names the comment whose replies are asked for; any other value (the offline download sends "1")
        // asks for the top level.
        String parent = ((List<?>) list(a, "comments", is("id", r.seg(4))).get("items")).isEmpty() ? "0" : r.seg(4);
        Map<String, Object> out = list(a, "comments", row -> module.equals(row.get("module"))
                && (parent.equals("0") ? guid.equals(row.get("item_id")) && "0".equals(s(row.get("parent_id")))
                    : parent.equals(row.get("parent_id"))));
        List<Map<String, Object>> all = (List<Map<String, Object>>) out.get("items");
        all.sort(Comparator.comparing((Map<String, Object> m) -> s(m.get("created"))).reversed());
        if (pageCode.contains("photos")) {
            all.removeIf(m -> s(m.get("imgpath")).isEmpty());
        }
        if (pageCode.contains("location")) {
            String here = a.deviceLocation.getOrDefault(dev, "0,0");
            double lat = Double.parseDouble(here.split(",")[0]), lon = Double.parseDouble(here.split(",")[1]);
            all.removeIf(m -> s(m.get("lat")).isEmpty());
            all.sort(nearest(lat, lon));
        }
        for (Map<String, Object> m : all) {
            m.put("replies", String.valueOf(list(a, "comments", is("parent_id", s(m.get("id")))).get("total")));
        }
        out.put("total", String.valueOf(all.size()));
        if (pageCode.matches("\\d+")) {
            out.put("items", commentsPage(all, num(pageCode), parent.equals("0")));
        }
        if (!parent.equals("0")) {
            out.put("parent", row(a, "comments", "id", parent));
        }
        return out;
    }

    /**
     * A page of comments as the app's lists read it, 30 a page. Replies: plain pages. Top-level lists
     * count every page, a partial last one too: every page but the last brings one row more, which
     * the app drops.
     */
    private static List<Map<String, Object>> commentsPage(List<Map<String, Object>> all, int pageNo, boolean topLevel) {
        int p = Math.max(pageNo, 1);
        if (!topLevel) {
            return page(all, p, 30);
        }
        int pages = (all.size() + 29) / 30;
        int from = Math.min((p - 1) * 30, all.size());
        int to = p < pages ? Math.min(from + 31, all.size()) : all.size();
        return new ArrayList<>(all.subList(from, to));
    }

    private Object postComment(App a, Req r) {
        String body = r.form.getOrDefault("body", "").trim();
        if (body.isEmpty() && r.files.isEmpty()) {
            throw new Answer(400, "empty comment");
        }
        String dev = r.seg(5);
        Map<String, Object> u = user(a, dev);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", newId());
        c.put("module", r.seg(2));
        c.put("item_id", r.seg(3));
        c.put("parent_id", r.seg(4));
        c.put("device_id", dev);
        c.put("user_id", dev);
        c.put("nickname", u.get("nickname"));
        c.put("profile_image", u.get("profile_image"));
        c.put("body", body);
        c.put("created", now());
        String lat = r.form.getOrDefault("lat", ""), lon = r.form.getOrDefault("lon", "");
        if (!lat.isEmpty() && !lon.isEmpty()) {
            c.put("lat", lat);
            c.put("lon", lon);
            a.deviceLocation.put(dev, lat + "," + lon);
        }
        if (!r.files.isEmpty()) {
            String picture = keep(r, c.get("id"));
            c.put("imgpath", picture);
            c.put("thumbnail", picture);
            c.put("fullsize", picture);
        }
        synchronized (this) {
            rows(a, "comments").add(c);
        }
        Map<String, Object> m = ok("comment posted");
        m.put("id", c.get("id"));
        return m;
    }

    /** Keeps the request's uploaded picture and gives the address it is served at. */
    private String keep(Req r, Object id) {
        String name = "upload" + id + ".jpg";
        uploads.put(name, r.files.values().iterator().next());
        return "{host}/images/" + name;
    }

    private Object postPhoto(App a, Req r) {
        if (r.files.isEmpty()) {
            throw new Answer(400, "no image");
        }
        String show = r.seg(2);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", newId());
        p.put("guid", p.get("id"));
        p.put("show_id", show);
        p.put("category_id", r.seg(4).isEmpty() ? "0" : r.seg(4));
        p.put("device_id", r.seg(3));
        p.put("caption", r.form.getOrDefault("body", ""));
        p.put("thumbnail", keep(r, p.get("id")));
        p.put("fullsize", p.get("thumbnail"));
        p.put("size", String.valueOf(r.files.values().iterator().next().length));
        p.put("created", now());
        synchronized (this) {
            rows(a, "show_photos").add(p);
        }
        Map<String, Object> m = ok("photo posted");
        m.put("id", p.get("id"));
        return m;
    }

    /** Rows with lat and lon, nearest to the place first. */
    private static Comparator<Map<String, Object>> nearest(double lat, double lon) {
        return Comparator.comparingDouble(m -> Math.hypot(Double.parseDouble(s(m.get("lat"))) - lat,
                Double.parseDouble(s(m.get("lon"))) - lon));
    }

    private Object locations(App a, Req r) {
        // /band/dev[/lat/lon][/category]: with coordinates the rows come nearest first.
        String cat = r.seg.length == 4 || r.seg.length == 6 ? r.seg(r.seg.length - 1) : "";
        Map<String, Object> out = list(a, "locations", category(cat));
        if (r.seg.length >= 5) {
            double lat = Double.parseDouble(r.seg(3)), lon = Double.parseDouble(r.seg(4));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> rows = (List<Map<String, Object>>) out.get("items");
            rows.sort(nearest(lat, lon));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object venues(App a, Req r) {
        String lat = r.form.get("lat"), lon = r.form.get("lon");
        if (lat == null || lon == null) {
            throw new Answer(400, "lat and lon are required");
        }
        Map<String, Object> out = list(a, "venues", is("service_type", r.seg(3)));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) out.get("items");
        rows.sort(nearest(Double.parseDouble(lat), Double.parseDouble(lon)));
        out.put("items", page(rows, 1, Math.max(1, num(r.seg(4)))));
        return out;
    }

    private Object menus(App a, String type, String guid) {
        switch (type) {
            case "index":
                return list(a, "menus", row -> true);
            case "section":
                return list(a, "menus_items", is("menu_guid", guid));
            case "itemDetail":
                return detail(a, "menus_items", "guid", guid);
            default:
                throw new Answer(404, "unknown menus call " + type);
        }
    }

    /** Rows of every searchable feed whose title text holds the search text, grouped by feed. */
    private Object search(App a, String text) {
        String q = text.toLowerCase();
        String[][] feeds = {{"music", "music", "title", "MusicDetailViewController", "thumbnail"},
            {"news", "news", "title", "NewsDetailViewController", "thumbnail"},
            {"photos", "photos", "caption", "PhotoViewController", "thumbnail"},
            {"tours", "shows", "venue", "TourBusDetailViewController", "flyer_image"},
            {"videos", "videos", "title", "VideoDetailViewController", "thumbnail"},
            {"comments", "fanwall", "body", "CommentsRepliesViewController", "profile_image"}};
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> groups = new ArrayList<>();
        for (String[] f : feeds) {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> row : rows(a, f[0])) {
                if (!q.isEmpty() && s(row.get(f[2])).toLowerCase().contains(q)) {
                    Map<String, Object> hit = new LinkedHashMap<>();
                    hit.put("guid", s(row.getOrDefault("guid", row.get("id"))));
                    hit.put("id", s(row.get("id")));
                    hit.put("type", f[1]);
                    hit.put("controller", f[3]);
                    hit.put("imgurl", s(row.get(f[4])));
                    hit.put("body", s(row.get(f[2])));
                    found.add(hit);
                }
            }
            if (!found.isEmpty()) {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("name", f[1]);
                g.put("items", found);
                groups.add(g);
            }
        }
        out.put("groups", groups);
        return out;
    }

    /** Users ranked by points of the period: all counts every point, the others only points of the last days. */
    @SuppressWarnings("unchecked")
    private Object topUsers(App a, String period) {
        int days = period.equals("daily") ? 1 : period.equals("weekly") ? 7 : period.equals("monthly") ? 31 : -1;
        if (days == -1 && !period.equals("all")) {
            throw new Answer(404, "unknown period " + period);
        }
        Map<String, Object> out = list(a, "users", row -> true);
        List<Map<String, Object>> users = (List<Map<String, Object>>) out.get("items");
        for (Map<String, Object> u : users) {
            int total = 0;
            for (Object p : listOf(u, "points")) {
                Map<String, Object> pt = (Map<String, Object>) p;
                if (days == -1 || num(pt.get("days_ago")) < days) {
                    total += num(pt.get("points"));
                }
            }
            u.put("total", String.valueOf(total));
            u.remove("points");
        }
        users.removeIf(u -> num(u.get("total")) == 0);
        users.sort(Comparator.comparingInt((Map<String, Object> u) -> num(u.get("total"))).reversed());
        return out;
    }

    private Object account(App a, String dev, Req r) {
        Map<String, Object> u = user(a, dev);
        if ("POST".equals(r.method)) {
            u.putAll(r.form);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> items = new ArrayList<>();
        items.add(Plist.copy(u));
        out.put("items", items);
        return out;
    }

    private Object profile(App a, String userDev) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> items = new ArrayList<>();
        Map<String, Object> u = null;
        for (Map<String, Object> row : rows(a, "users")) {
            if (userDev.equals(row.get("device_id"))) {
                u = row;
            }
        }
        if (u == null) {
            throw new Answer(404, "no user " + userDev);
        }
        items.add(Plist.copy(u));
        out.put("items", items);
        return out;
    }

    private Object friends(App a, String dev, String relation) {
        List<Object> ids = listOf(user(a, dev), relation);
        return list(a, "users", row -> ids.contains(row.get("device_id")));
    }

    private synchronized Object relate(App a, String dev, String other, String relation, boolean add) {
        user(a, other);
        List<Object> ids = listOf(user(a, dev), relation);
        if (add && !ids.contains(other)) {
            ids.add(other);
        } else if (!add && !ids.remove(other)) {
            throw new Answer(404, other + " is not in " + relation);
        }
        return ok(relation + (add ? " added" : " removed"));
    }

    /** The inbox (threads sent to the device) for "", or one thread: the message and its replies. */
    private Object messages(App a, String dev, String parent) {
        if (parent.isEmpty() || parent.equals("0")) {
            Map<String, Object> out = list(a, "messages", row -> "0".equals(s(row.get("parent_id")))
                    && (dev.equals(row.get("to_device_id")) || dev.equals(row.get("from_device_id"))));
            for (Object o : (List<?>) out.get("items")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) o;
                m.put("reply_count", list(a, "messages", is("parent_id", s(m.get("id")))).get("total"));
            }
            return out;
        }
        return list(a, "messages", row -> parent.equals(row.get("id")) || parent.equals(row.get("parent_id")));
    }

    private Object postMessage(App a, String dev, Req r) {
        String body = r.form.getOrDefault("body", "").trim();
        if (body.isEmpty()) {
            throw new Answer(400, "empty message");
        }
        Map<String, Object> from = user(a, dev);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", newId());
        String parent = r.seg(4).isEmpty() ? "0" : r.seg(4);
        m.put("parent_id", parent);
        m.put("from_device_id", dev);
        m.put("to_device_id", r.seg(3));
        m.put("nickname", from.get("nickname"));
        m.put("profile_image", from.get("profile_image"));
        m.put("body", body);
        m.put("created", now());
        synchronized (this) {
            rows(a, "messages").add(m);
        }
        Map<String, Object> out = ok("message sent");
        out.put("id", m.get("id"));
        return out;
    }

    private Object going(App a, String showId) {
        return list(a, "going", is("show_id", showId));
    }

    /** A plain page of the rows of a feed (or one row), for the screens that show backend pages in a web view. */
    @SuppressWarnings("unchecked")
    private Object webPage(App a, String feed, String key, String value) {
        Map<String, Object> data = key == null ? list(a, feed, row -> true) : detail(a, feed, key, value);
        StringBuilder sb = new StringBuilder("<html><body>");
        for (Map<String, Object> row : (List<Map<String, Object>>) data.get("items")) {
            sb.append("<p>");
            for (Map.Entry<String, Object> e : row.entrySet()) {
                String v = s(e.getValue());
                if (e.getKey().equals("game_id")) {
                    sb.append("<a href=\"game-").append(v).append("\">game ").append(v).append("</a> ");
                } else if (!v.startsWith("{host}")) {
                    sb.append(v).append(' ');
                }
            }
            sb.append("</p>");
        }
        return sb.append("</body></html>").toString();
    }
}
