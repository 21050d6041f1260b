// Test stand-in backend (stubs/server): a small working replacement for the app's servers and the
// Weibo follow call, on the JDK's HTTP server. All hosts the app names land here (the app's net
// layer swaps scheme, host and port for the system property beidanci.server), told apart by path.
// Answers are computed from the request and the data folder stubs/server/data (README.txt there).
package com.valbelix.beidanci.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every backend path the app calls from one local JDK HttpServer. handle picks a builder by
 * path; each builder reads the data folder and answers JSON, HTML or file bytes, and the finally
 * block closes each exchange. start binds the server, starts it and puts its address in the
 * beidanci.server property; stop undoes both. Follow calls are kept only in the in-memory follows
 * map, guarded by this object's lock.
 */
public final class BackendServer {
    public static final String PROPERTY = "beidanci.server";

    private final File data = new File("stubs/server/data");
    private final Lexicon lexicon = new Lexicon(data, new File("src/main/assets"));
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String address;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        address = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and sets the system property beidanci.server. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        System.setProperty(PROPERTY, server.address);
        return server;
    }

    /** "http://127.0.0.1:PORT". */
    public String address() {
        return address;
    }

    /** Stops the server and clears beidanci.server if it still names this server. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (address.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** Whether a follow of uid with this access token has been recorded. */
    public synchronized boolean isFollowing(String accessToken, String uid) {
        Set<String> uids = follows.get(accessToken);
        return uids != null && uids.contains(uid);
    }

    /** Start command: java ... com.valbelix.beidanci.server.BackendServer [port], run from the project base dir. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8421);
        System.out.println("backend stand-in at " + server.address() + " (data: " + server.data.getAbsolutePath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            switch (path) {
                case "/api/lexicon/list":
                    json(ex, 200, lexicon.catalogue(address));
                    return;
                case "/api/lexicon/amend":
                    json(ex, 200, amendments(p));
                    return;
                case "/api/data/splash_screen":
                    json(ex, 200, splash(p));
                    return;
                case "/api/data/weibo_list":
                    json(ex, 200, accounts());
                    return;
                case "/api/wallpaper/list":
                    json(ex, 200, wallpapers(p));
                    return;
                case "/app/rec_apps":
                    json(ex, 200, apps(p));
                    return;
                case "/article/list":
                    send(ex, 200, "text/html; charset=utf-8", news(null).getBytes(StandardCharsets.UTF_8));
                    return;
                case "/article/view":
                    String page = news(p.get("id"));
                    send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                            (page == null ? "<html><body>not found</body></html>" : page).getBytes(StandardCharsets.UTF_8));
                    return;
                case "/2/friendships/create.json":
                    follow(ex, p);
                    return;
                default:
                    byte[] body = null;
                    String type = "application/zip";
                    if (path.startsWith("/download/lexicon/") && path.endsWith(".zip")) {
                        body = lexicon.wordListZip(between(path, "/download/lexicon/", ".zip"));
                    } else if (path.startsWith("/download/audio/") && path.endsWith("_audio.zip")) {
                        body = lexicon.audioZip(between(path, "/download/audio/", "_audio.zip"));
                    } else if (path.startsWith("/files/")) {
                        File f = dataFile(path.substring("/files/".length()));
                        if (f != null) {
                            body = Files.readAllBytes(f.toPath());
                            type = contentType(f.getName());
                        }
                    }
                    if (body != null) {
                        send(ex, 200, type, body);
                    } else {
                        json(ex, 404, Json.obj("code", 404, "msg", "not found: " + path).json);
                    }
            }
        } catch (Exception e) {
            json(ex, 500, Json.obj("code", 500, "msg", String.valueOf(e)).json);
        } finally {
            ex.close();
        }
    }

    /** Corrections of data/amend.tsv newer than last_modify_time (s); time = now (s). */
    private String amendments(Map<String, String> p) throws IOException {
        long since = Tsv.number(p.get("last_modify_time"));
        long time = java.time.Instant.now().getEpochSecond();
        List<Object> changes = new ArrayList<Object>();
        for (Map<String, String> row : Tsv.read(new File(data, "amend.tsv"))) {
            long at = Tsv.number(row.get("time"));
            if (at <= since || row.get("ciku") == null || row.get("_id") == null) {
                continue;
            }
            time = Math.max(time, at);
            List<Object> fields = new ArrayList<Object>();
            for (Map.Entry<String, String> e : row.entrySet()) {
                if (!Arrays.asList("time", "ciku", "_id").contains(e.getKey())) {
                    fields.add(e.getKey());
                    fields.add(e.getValue());
                }
            }
            changes.add(Json.obj("ciku", row.get("ciku"), "_id", row.get("_id"), "fields", Json.obj(fields.toArray())));
        }
        return Json.obj("code", 0, "data", Json.obj("changes", changes, "time", time)).json;
    }

    /** Images of data/splash/ added (file mtime, s) after last_request_time (s); shown for 10 years. */
    private String splash(Map<String, String> p) {
        long since = Tsv.number(p.get("last_request_time"));
        List<Object> pics = new ArrayList<Object>();
        for (File f : files("splash")) {
            long added = f.lastModified() / 1000;
            if (added > since) {
                pics.add(Json.obj("add_time", added, "begin_time", added,
                        "end_time", Math.min(Integer.MAX_VALUE, added + 3650L * 86400),
                        "url", absolute("splash/" + f.getName()),
                        "id", f.getName().hashCode() & 0x7fffffff));
            }
        }
        return Json.obj("code", 0, "data", Json.obj("pics", pics)).json;
    }

    /** Images of data/wallpaper/ (id = file name without extension), paged by start and count. */
    private String wallpapers(Map<String, String> p) {
        File[] all = files("wallpaper");
        long start = Math.max(0, Tsv.number(p.get("start")));
        long count = p.containsKey("count") ? Tsv.number(p.get("count")) : all.length;
        List<Object> items = new ArrayList<Object>();
        for (int i = (int) Math.min(start, all.length); i < all.length && items.size() < count; i++) {
            String name = all[i].getName();
            String url = absolute("wallpaper/" + name);
            boolean thumb = new File(data, "wallpaper/thumb/" + name).isFile();
            items.add(Json.obj("id", name.replaceFirst("\\.[^.]*$", ""), "url", url,
                    "thumb_url", thumb ? absolute("wallpaper/thumb/" + name) : url));
        }
        return Json.obj("code", 0, "data", Json.obj("wallpapers", items)).json;
    }

    /** Apps of data/apps.tsv by order, less the requesting app (param app). */
    private String apps(Map<String, String> p) throws IOException {
        List<Map<String, String>> rows = Tsv.read(new File(data, "apps.tsv"));
        rows.sort(Comparator.comparingLong(r -> Tsv.number(r.get("order"))));
        List<Object> items = new ArrayList<Object>();
        for (Map<String, String> r : rows) {
            if (text(r, "identifier").equals(p.get("app"))) {
                continue;
            }
            items.add(Json.obj("app_id", text(r, "app_id"), "type", Tsv.number(r.get("type")),
                    "source", Tsv.number(r.get("source")), "name", text(r, "name"),
                    "identifier", text(r, "identifier"), "icon", absolute(r.get("icon")),
                    "download_url", absolute(r.get("download_url")), "brief_intro", text(r, "brief_intro"),
                    "intro", text(r, "intro"), "order", Tsv.number(r.get("order"))));
        }
        return Json.obj("code", 0, "data", items).json;
    }

    /** Accounts of data/weibo.tsv. */
    private String accounts() throws IOException {
        List<Object> items = new ArrayList<Object>();
        for (Map<String, String> r : Tsv.read(new File(data, "weibo.tsv"))) {
            items.add(Json.obj("uid", text(r, "uid"), "name", text(r, "name"),
                    "avatar", absolute(r.get("avatar")), "desc", text(r, "desc")));
        }
        return Json.obj("code", 0, "data", items).json;
    }

    /** The news list page (id null), newest first, or one article page (null if unknown). */
    private String news(String id) throws IOException {
        List<Map<String, String>> rows = Tsv.read(new File(data, "news.tsv"));
        rows.sort((a, b) -> text(b, "date").compareTo(text(a, "date")));
        StringBuilder b = new StringBuilder();
        for (Map<String, String> r : rows) {
            if (id == null) {
                b.append("<li><a href=\"").append(address).append("/article/view?id=").append(html(text(r, "id")))
                        .append("\">").append(html(text(r, "title"))).append("</a><p>").append(html(text(r, "date")))
                        .append(" · ").append(html(text(r, "summary"))).append("</p></li>\n");
            } else if (id.equals(r.get("id"))) {
                return page(text(r, "title"), "<h1>" + html(text(r, "title")) + "</h1><p>" + html(text(r, "date"))
                        + "</p><p>" + html(text(r, "body")) + "</p>");
            }
        }
        return id == null ? page("资讯", "<ul>\n" + b + "</ul>") : null;
    }

    /** friendships/create: POST source, access_token, uid; a second follow of a uid is HTTP 403, error_code 20506. */
    private void follow(HttpExchange ex, Map<String, String> p) throws IOException {
        String token = p.get("access_token");
        String uid = p.get("uid");
        if (!"POST".equals(ex.getRequestMethod())) {
            weiboError(ex, 405, 10021, "HTTP method is not suported for this request");
        } else if (token == null || token.isEmpty()) {
            weiboError(ex, 401, 21301, "auth faild!");
        } else if (uid == null || !uid.matches("[0-9]{1,18}")) {
            weiboError(ex, 400, 10016, "miss required parameter (uid)");
        } else {
            synchronized (this) {
                if (!follows.computeIfAbsent(token, k -> new HashSet<String>()).add(uid)) {
                    weiboError(ex, 403, 20506, "already followed");
                    return;
                }
            }
            // Unlike Weibo, the profile returned is built from data/weibo.tsv. A uid missing from
            // that file still follows successfully and is named "user" plus the uid, with an empty
            // description and avatar.
            Map<String, String> account = new HashMap<String, String>();
            for (Map<String, String> r : Tsv.read(new File(data, "weibo.tsv"))) {
                if (uid.equals(r.get("uid"))) {
                    account = r;
                }
            }
            String name = account.getOrDefault("name", "user" + uid);
            json(ex, 200, Json.obj("id", Long.parseLong(uid), "idstr", uid, "screen_name", name, "name", name,
                    "description", text(account, "desc"), "profile_image_url", absolute(account.get("avatar")),
                    "following", true).json);
        }
    }

    private void weiboError(HttpExchange ex, int status, int code, String error) throws IOException {
        json(ex, status, Json.obj("request", "/2/friendships/create.json", "error_code", code, "error", error).json);
    }

    /** Files of a data subfolder, by name, hidden ones left out. */
    private File[] files(String folder) {
        File[] files = new File(data, folder).listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** A file inside the data folder, or null. */
    private File dataFile(String relative) throws IOException {
        File root = data.getCanonicalFile();
        File f = new File(root, relative).getCanonicalFile();
        return f.isFile() && f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
    }

    /** A data-folder path becomes a URL on this server; absolute URLs stay. */
    private String absolute(String value) {
        if (value == null) {
            return "";
        }
        return value.matches("^[a-z]+://.*") ? value : address + "/files/" + value;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static String between(String s, String prefix, String suffix) {
        return s.substring(prefix.length(), s.length() - suffix.length());
    }

    private static String text(Map<String, String> row, String key) {
        String v = row.get(key);
        return v == null ? "" : v;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(title) + "</title></head><body>\n" + body + "\n</body></html>\n";
    }
}
