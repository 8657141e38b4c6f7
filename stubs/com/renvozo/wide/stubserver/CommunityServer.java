// Stand-in for the community API server (api./preapi./betaapi.service.example).
package com.renvozo.wide.stubserver;

import com.google.gson.Gson;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import unnamed.PlaceUtils;

/**
 * Stands in for the community API server (api./preapi./betaapi.service.example). It listens on
 * 127.0.0.1 and is reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort, set by start()):
 * the app on the alpha channel calls the plain-http "pre" host, and each request is served by its
 * Host and path. Answers come in the {meta:{code,msg,error,request_uri,sig},response} envelope and
 * are computed from the data kept in memory: users, videos, comments, likes, messages, reports,
 * feedback and voiceovers, seeded with a few of each. The Access-Token header names the signed-in
 * user; a token it does not know gets 10109, as does a call that needs a user and has none.
 */
public final class CommunityServer {
    static final int TOKEN_INVALID = 10109;
    static final int BAD_PARAM = 10001;
    static final int NOT_FOUND = 10404;
    static final int FORBIDDEN = 10403;
    private static final String HOST_SUFFIX = "service.example";
    /** The account SDK's profile update (users/update.json) is kept on the same users. */
    private static final String ACCOUNT_HOST_SUFFIX = "account.example";
    private static final String VOICEOVER_RES = "http://preapi.service.example/voiceover/resource/";
    private static final Gson GSON = new Gson();
    /** The account's profile fields and the community user's names for them. */
    private static final String[][] PROFILE_FIELDS = {{"screen_name", "nickname"}, {"gender", "gender"}, {"birthday", "birthday"}, {"avatar", "avatar"}};
    /** The account stand-in that the account hosts are handed to, once the program's start sets it. */
    public static standin.AccountServer account;

    private static HttpServer server;
    private static CommunityServer data;
    /** Serves the media files of the seed data (videos, covers, avatars), with Range. */
    private static com.renvozo.standin.VideoDispatchServer cdn;

    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new LinkedHashMap<>();
    private final List<Map<String, Object>> videos = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final Map<Long, List<Long>> likes = new LinkedHashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final List<Map<String, Object>> voiceovers = new ArrayList<>();
    private long nextId = 100;
    /** The last feedback id: feedback ids are the message's time in milliseconds, one apart at least. */
    private long lastMsgId;
    private Map<String, String> lastParams = Collections.emptyMap();

    /**
     * Starts the server on a free port once, seeds fresh data on every call (each test starts from
     * the seed), points the JVM's HTTP proxy at it and returns the port.
     */
    public static synchronized int start() throws IOException {
        data = new CommunityServer();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                try {
                    if (account != null && standin.AccountServer.serves(exchange.getRequestURI().getHost())) account.handle(exchange);
                    else data.handle(exchange);
                } finally {
                    exchange.close();
                }
            });
            server.start();
            cdn = new com.renvozo.standin.VideoDispatchServer();
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The Access-Token of a seeded user (1001, 1002, 1003). */
    public static synchronized String tokenFor(long uid) {
        for (Map.Entry<String, Long> e : data.tokens.entrySet()) {
            if (e.getValue() == uid) return e.getKey();
        }
        return null;
    }

    /** The query or form values of the last community request served (the account SDK's own calls run on their own time). */
    public static synchronized Map<String, String> lastParams() {
        return data.lastParams;
    }

    private CommunityServer() {
        long now = System.currentTimeMillis() / 1000;
        String[][] people = {{"1001", "Ada", "f", "Zhejiang", "Hangzhou"}, {"1002", "Bo", "m", "Guangdong", "Shenzhen"},
                {"1003", "Chen", "m", "Sichuan", "Chengdu"}};
        for (String[] p : people) {
            long uid = Long.parseLong(p[0]);
            users.put(uid, map("uid", uid, "nickname", p[1], "avatar", "http://img.service.example/avatar/" + uid + ".jpg",
                    "gender", p[2], "birthday", "1995-0" + (uid % 10) + "-15", "location", map("province", p[3], "city", p[4])));
            tokens.put("token-" + uid + "-" + Long.toHexString(uid * 7919), uid);
        }
        String[] categoryNames = {"Daily", "Poems", "Movies"};
        for (int i = 0; i < categoryNames.length; i++) {
            categories.add(map("id", i + 1, "name", categoryNames[i]));
        }
        String[][] lines = {{"Good morning", "A new day begins"}, {"Moonlight", "Before my bed the moon is bright"},
                {"Farewell", "Here's looking at you"}, {"Rain", "It rains on the quiet street"}};
        for (int i = 0; i < lines.length; i++) {
            long id = 11 + i;
            voiceovers.add(map("id", id, "parent_id", i % categoryNames.length + 1, "name", lines[i][0],
                    "resource_url", VOICEOVER_RES + id + ".zip", "cover_url", "http://img.service.example/voiceover/" + id + ".jpg",
                    "voiceover_img_url", "http://img.service.example/voiceover/" + id + "_text.jpg",
                    "resource_file_md5", md5(zip(lines[i][1], 4)), "resource_file_time", 4, "author", users.get(1001L).get("nickname"),
                    "lang", "en", "is_hot", i == 0 ? 1 : 0, "filter", null, "text", lines[i][1]));
        }
        for (int i = 0; i < 7; i++) {
            long owner = 1001 + i % 3;
            Map<String, Object> voiceover = voiceovers.get(i % voiceovers.size());
            addVideo(owner, "Video " + (i + 1), 720, 1280, 8 + i, voiceover.get("id"), now - 3600L * (7 - i));
        }
        addComment(1002, (String) videos.get(0).get("id"), "Lovely!", 0, now - 600);
        addComment(1003, (String) videos.get(0).get("id"), "Where is this?", 0, now - 500);
        addComment(1001, (String) videos.get(0).get("id"), "Thanks :)", (Long) comments.get(0).get("id"), now - 400);
        toggleLike(1001, (Long) comments.get(1).get("id"));
        messages.add(map("id", ++nextId, "to", 1001L, "type", 1, "content", "Welcome to Wide!", "extra", null,
                "from_user", users.get(1003L), "is_readed", 0, "is_official", 1, "created_at", now - 7200));
        feedback.add(map("msg_id", msgId(now * 1000 - 9_000_000), "uid", 1001L, "flow", 2, "content", "Hello, how can we help?", "created_at", now - 9000));
    }

    private Map<String, Object> addVideo(long owner, String title, int width, int height, int duration, Object voiceoverId, long createdAt) {
        String id = String.valueOf(++nextId);
        Map<String, Object> voiceover = find(voiceovers, "id", voiceoverId);
        Map<String, Object> video = map("id", id, "title", title, "width", width, "height", height,
                "cover_url", "http://video.service.example/" + id + ".jpg", "video_url", "http://video.service.example/" + id + ".mp4",
                "duration", duration, "play_counter", 0, "share_counter", 0, "comment_counter", 0, "created_at", String.valueOf(createdAt),
                "user", users.get(owner), "voiceover", voiceover == null ? map("id", 0, "name", null, "type", 0, "status", 0)
                        : map("id", voiceover.get("id"), "name", voiceover.get("name"), "type", 1, "status", 2));
        videos.add(0, video);
        return video;
    }

    private Map<String, Object> addComment(long uid, String videoId, String content, long parentId, long createdAt) {
        Map<String, Object> video = find(videos, "id", videoId);
        Map<String, Object> parent = find(comments, "id", parentId);
        Map<String, Object> comment = map("id", ++nextId, "video_id", videoId, "uid", uid, "content", content,
                "parent_id", parent == null ? 0L : parentId, "created_at", createdAt);
        comments.add(comment);
        likes.put((Long) comment.get("id"), new ArrayList<>());
        video.put("comment_counter", (Integer) video.get("comment_counter") + 1);
        long to = parent != null ? (Long) parent.get("uid") : (Long) ((Map<?, ?>) video.get("user")).get("uid");
        notify(to, uid, 2, comment, video, createdAt);
        return comment;
    }

    /** Likes the comment for uid, or takes the like back; returns whether it is now liked. */
    private boolean toggleLike(long uid, long commentId) {
        List<Long> likers = likes.get(commentId);
        if (likers.remove(uid)) {
            return false;
        }
        likers.add(uid);
        Map<String, Object> comment = find(comments, "id", commentId);
        notify((Long) comment.get("uid"), uid, 3, comment, find(videos, "id", comment.get("video_id")), System.currentTimeMillis() / 1000);
        return true;
    }

    private void notify(long to, long from, int type, Map<String, Object> comment, Map<String, Object> video, long at) {
        if (to == from) return;
        Map<String, Object> videoMsg = map("user", video.get("user"), "video_id", video.get("id"), "cover_url", video.get("cover_url"));
        messages.add(0, map("id", ++nextId, "to", to, "type", type, "content", map("comment", commentView(comment, to), "video", videoMsg),
                "extra", map("cover_url", video.get("cover_url"), "video_id", video.get("id"), "uid", String.valueOf(from),
                        "video_url", video.get("video_url"), "schema", null),
                "from_user", users.get(from), "is_readed", 0, "is_official", 0, "created_at", at));
    }

    private Map<String, Object> commentView(Map<String, Object> c, Long viewer) {
        if (c == null) return null;
        Map<String, Object> user = users.get((Long) c.get("uid"));
        List<Long> likers = likes.get((Long) c.get("id"));
        return map("id", c.get("id"), "content", c.get("content"),
                "user", map("uid", String.valueOf(user.get("uid")), "nickname", user.get("nickname"), "avatar", user.get("avatar")),
                "likes", likers.size(), "is_like", viewer != null && likers.contains(viewer) ? 1 : 0,
                "parent", commentView(find(comments, "id", c.get("parent_id")), viewer), "created_at", c.get("created_at"));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
        if (com.renvozo.standin.UploadServer.serve(host, ex)) return;
        if (host.equals("video." + HOST_SUFFIX) || host.equals("img." + HOST_SUFFIX)) {
            serveMedia(ex, "http://" + host + uri.getPath());
            return;
        }
        String path = uri.getPath().replaceFirst("^/+", "");
        if (!host.endsWith(HOST_SUFFIX) && !host.endsWith(ACCOUNT_HOST_SUFFIX)) {
            send(ex, 404, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("voiceover/resource/") && path.endsWith(".zip")) {
            Map<String, Object> v = find(voiceovers, "resource_url", VOICEOVER_RES + path.substring(19));
            if (v == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "application/zip", zip((String) v.get("text"), (Integer) v.get("resource_file_time")));
            return;
        }
        Map<String, String> p = new LinkedHashMap<>();
        parse(uri.getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        if (host.endsWith(HOST_SUFFIX)) lastParams = p;
        String token = ex.getRequestHeaders().getFirst("Access-Token");
        Long me = token == null ? null : tokens.containsKey(token) ? tokens.get(token) : accountUser(token);
        Object[] answer;
        if (token != null && me == null) {
            answer = fail(TOKEN_INVALID, "login token invalid");
        } else {
            try {
                answer = route(path, p, me, token);
            } catch (NumberFormatException | NullPointerException e) {
                answer = fail(BAD_PARAM, "bad parameter");
            }
        }
        Map<String, Object> meta = map("code", answer[0], "msg", answer[1], "error", answer[0].equals(0) ? "" : answer[1],
                "request_uri", "/" + path, "sig", p.containsKey("sig"));
        send(ex, 200, "application/json; charset=utf-8",
                GSON.toJson(map("meta", meta, "response", answer[2])).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A media URL that the data hands out: a video is made as an MP4 of its length and size (the
     * media stand-ins read it), a cover or avatar as a JPEG; the CDN stand-in serves it (whole or a
     * Range). Any other URL gets 404.
     */
    private void serveMedia(HttpExchange ex, String url) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (Map<String, Object> v : videos) {
            int width = Integer.parseInt(String.valueOf(v.get("width"))), height = Integer.parseInt(String.valueOf(v.get("height")));
            if (url.equals(v.get("video_url"))) {
                java.io.File file = java.io.File.createTempFile("video", ".mp4");
                com.renvozo.media.tools.filter.MediaEditJNI.writeMp4(file, Integer.parseInt(String.valueOf(v.get("duration"))) * 1000, width, height);
                cdn.addFile(path, java.nio.file.Files.readAllBytes(file.toPath()));
                file.delete();
            } else if (url.equals(v.get("cover_url"))) {
                cdn.addFile(path, jpeg(width / 4, height / 4, url));
            }
        }
        for (Map<String, Object> u : users.values()) {
            if (url.equals(u.get("avatar"))) cdn.addFile(path, jpeg(120, 120, url));
        }
        for (Map<String, Object> v : voiceovers) {
            if (url.equals(v.get("cover_url")) || url.equals(v.get("voiceover_img_url"))) cdn.addFile(path, jpeg(200, 200, url));
        }
        cdn.handle(ex);
    }

    /** A JPEG of one colour, taken from the URL. */
    private static byte[] jpeg(int width, int height, String url) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x404040 | url.hashCode() & 0xbfbfbf));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private Object[] route(String path, Map<String, String> p, Long me, String token) {
        switch (path) {
            case "feed/recommend":
                return ok(page(videos, p.get("cursor"), 5, "list"));
            case "video/get_works":
                return ok(page(where(videos, v -> String.valueOf(((Map<?, ?>) v.get("user")).get("uid")).equals(p.get("uid"))),
                        p.get("cursor"), 5, "list"));
            case "video/detail.json": {
                Map<String, Object> v = find(videos, "id", p.get("video_id"));
                return v == null ? fail(NOT_FOUND, "video not found") : ok(v);
            }
            case "video/action": {
                Map<String, Object> v = find(videos, "id", p.get("video_id"));
                if (v == null) return fail(NOT_FOUND, "video not found");
                String counter = "share".equals(p.get("type")) ? "share_counter" : "play_counter";
                v.put(counter, (Integer) v.get(counter) + 1);
                return ok(map());
            }
            case "user/show.json": {
                Map<String, Object> u = users.get(Long.parseLong(p.get("uid")));
                return u == null ? fail(NOT_FOUND, "user not found") : ok(u);
            }
            case "comment/get_list.json":
                return comments(p, me);
            case "report/reasons": {
                String[] reasons = "1".equals(p.get("report_type")) ? new String[]{"Fake profile", "Offensive name", "Spam"}
                        : new String[]{"Pornography", "Violence", "Spam", "Other"};
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < reasons.length; i++) list.add(map("code", i + 1, "reason", reasons[i]));
                return ok(list);
            }
            case "voiceover/get_category":
                return ok(categories);
            case "voiceover/get_list": {
                List<Map<String, Object>> list = where(voiceovers, v -> String.valueOf(v.get("parent_id")).equals(p.get("category_id")));
                int from = (Integer.parseInt(p.get("page")) - 1) * 25;
                return ok(from < 0 || from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + 25)));
            }
            default:
                break;
        }
        if (me == null) {
            return fail(TOKEN_INVALID, "please sign in");
        }
        switch (path) {
            case "user/unread_count":
                return ok(map("message", where(messages, m -> me.equals(m.get("to")) && m.get("is_readed").equals(0)).size()));
            case "user/update": {
                // takes the profile that the account host keeps for this user
                Map<String, Object> u = users.get(me), a = account == null ? null : account.userFor(token);
                for (String[] f : PROFILE_FIELDS) {
                    if (a != null && a.get(f[0]) != null) u.put(f[1], a.get(f[0]));
                }
                if (a != null && a.get("city") != null) {
                    List<AccountSdkPlace.Country> places = PlaceUtils.getCountryList(unnamed.AppContext.getApplication(), 0);
                    u.put("location", map("province", placeName(places, a.get("province")), "city", placeName(places, a.get("city"))));
                }
                return ok(u);
            }
            case "users/update.json": {
                Map<String, Object> u = users.get(me);
                for (String[] f : PROFILE_FIELDS) {
                    if (p.containsKey(f[0])) u.put(f[1], p.get(f[0]));
                }
                return ok(map("user", u));
            }
            case "video/destroy": {
                Map<String, Object> v = find(videos, "id", p.get("video_id"));
                if (v == null) return fail(NOT_FOUND, "video not found");
                if (!me.equals(((Map<?, ?>) v.get("user")).get("uid"))) return fail(FORBIDDEN, "not your video");
                videos.remove(v);
                return ok(map());
            }
            case "video/create": {
                Map<String, Object> v = addVideo(me, p.get("title"), Integer.parseInt(p.get("width")), Integer.parseInt(p.get("height")),
                        Integer.parseInt(p.get("duration")), Long.parseLong(p.get("voiceover_id")), System.currentTimeMillis() / 1000);
                v.put("video_url", p.get("video_url"));
                v.put("cover_url", p.get("cover_url"));
                return ok(map("id", v.get("id"), "title", v.get("title"), "user", v.get("user")));
            }
            case "comment/like.json": {
                long id = Long.parseLong(p.get("comment_id"));
                if (!likes.containsKey(id)) return fail(NOT_FOUND, "comment not found");
                boolean liked = likes.get(id).contains(me);
                if (liked == "1".equals(p.get("is_cancel"))) toggleLike(me, id);
                return ok(map("is_like", likes.get(id).contains(me) ? 1 : 0, "likes", likes.get(id).size()));
            }
            case "comment/create.json": {
                // a reply may name its parent comment only: then the video is the parent's
                Map<String, Object> parent = p.get("parent_id").isEmpty() ? null : find(comments, "id", Long.parseLong(p.get("parent_id")));
                String videoId = p.get("video_id").isEmpty() && parent != null ? (String) parent.get("video_id") : p.get("video_id");
                if (find(videos, "id", videoId) == null) return fail(NOT_FOUND, "video not found");
                String content = p.get("content").trim();
                if (content.isEmpty()) return fail(BAD_PARAM, "empty comment");
                Map<String, Object> c = addComment(me, videoId, content, p.get("parent_id").isEmpty() ? 0 : Long.parseLong(p.get("parent_id")),
                        System.currentTimeMillis() / 1000);
                return ok(map("comment_id", String.valueOf(c.get("id"))));
            }
            case "comment/destroy.json": {
                Map<String, Object> c = find(comments, "id", Long.parseLong(p.get("comment_id")));
                if (c == null) return fail(NOT_FOUND, "comment not found");
                if (!me.equals(c.get("uid"))) return fail(FORBIDDEN, "not your comment");
                comments.remove(c);
                Map<String, Object> v = find(videos, "id", c.get("video_id"));
                if (v != null) v.put("comment_counter", (Integer) v.get("comment_counter") - 1);
                return ok(map());
            }
            case "message/get_list.json": {
                List<Map<String, Object>> mine = where(messages, m -> me.equals(m.get("to")));
                Map<String, Object> page = page(mine, p.get("cursor"), 20, "messages");
                List<Map<String, Object>> shown = new ArrayList<>();
                for (Object o : (List<?>) page.get("messages")) {
                    Map<String, Object> m = new LinkedHashMap<>(cast(o));
                    cast(o).put("is_readed", 1);
                    m.remove("to");
                    shown.add(m);
                }
                page.put("messages", shown);
                return ok(page);
            }
            case "feedback/conversation": {
                List<Map<String, Object>> mine = where(feedback, f -> me.equals(f.get("uid")));
                Collections.reverse(mine);
                int count = Integer.parseInt(p.getOrDefault("count", "20"));
                int from = (Integer.parseInt(p.get("page")) - 1) * count;
                return ok(map("msg_list", from < 0 || from >= mine.size() ? new ArrayList<>()
                        : mine.subList(from, Math.min(mine.size(), from + count))));
            }
            case "feedback/create": {
                String content = p.get("content").trim();
                if (content.isEmpty()) return fail(BAD_PARAM, "empty feedback");
                Map<String, Object> msg = map("msg_id", msgId(System.currentTimeMillis()), "uid", me, "flow", 1, "content", content,
                        "created_at", System.currentTimeMillis() / 1000);
                feedback.add(msg);
                return ok(msg);
            }
            case "report/create": {
                int type = Integer.parseInt(p.get("type"));
                String extra = p.get("extra_id");
                boolean exists = type == 1 ? users.containsKey(Long.parseLong(extra)) : type == 2 ? find(videos, "id", extra) != null
                        : type == 3 && find(comments, "id", Long.parseLong(extra)) != null;
                if (!exists) return fail(NOT_FOUND, "nothing to report");
                if (Integer.parseInt(p.get("reason_code")) < 1) return fail(BAD_PARAM, "no reason picked");
                Map<String, Object> report = map("id", ++nextId, "uid", me, "type", type, "extra_id", extra,
                        "reason_code", Integer.parseInt(p.get("reason_code")));
                reports.add(report);
                return ok(map("id", report.get("id")));
            }
            default:
                return fail(NOT_FOUND, "no such path: " + path);
        }
    }

    private Object[] comments(Map<String, String> p, Long me) {
        String videoId = p.get("video_id");
        String reply = p.getOrDefault("reply_comment_id", "");
        long replyTo = reply.isEmpty() ? 0 : Long.parseLong(reply);
        if (find(videos, "id", videoId) == null && replyTo == 0) return fail(NOT_FOUND, "video not found");
        List<Map<String, Object>> list = where(comments, c -> replyTo == 0 ? videoId.equals(c.get("video_id"))
                : c.get("id").equals(replyTo) || c.get("parent_id").equals(replyTo));
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> c : list) views.add(commentView(c, me));
        Map<String, Object> page = page(views, p.get("cursor"), 15, "comments");
        List<Map<String, Object>> hot = new ArrayList<>();
        if (p.getOrDefault("cursor", "").isEmpty() && replyTo == 0) {
            hot = where(views, c -> (Integer) c.get("likes") >= 1);
        }
        return ok(map("top", new ArrayList<>(), "hot", hot, "comments", page.get("comments"), "total", (long) views.size(),
                "cursor", page.get("cursor")));
    }

    /** One page of list from the index held in cursor; the next cursor is "" after the last page. */
    private static Map<String, Object> page(List<Map<String, Object>> list, String cursor, int size, String key) {
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(list.size(), from + size);
        return map(key, new ArrayList<>(list.subList(Math.min(from, to), to)), "cursor", to < list.size() ? String.valueOf(to) : "");
    }

    private static List<Map<String, Object>> where(List<Map<String, Object>> list, java.util.function.Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : list) if (test.test(item)) found.add(item);
        return found;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> item : list) if (String.valueOf(item.get(key)).equals(String.valueOf(value))) return item;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    /** The name of a province or city id that the account keeps, from the region list that the app reads (PlaceUtils). */
    private static String placeName(List<AccountSdkPlace.Country> places, Object id) {
        for (AccountSdkPlace.Country country : places) {
            for (AccountSdkPlace.Province province : country.provinceArrayList) {
                if (String.valueOf(province.id).equals(String.valueOf(id))) return province.name;
                for (AccountSdkPlace.City city : province.cityArrayList) {
                    if (String.valueOf(city.id).equals(String.valueOf(id))) return city.name;
                }
            }
        }
        return "";
    }

    private long msgId(long millis) {
        return lastMsgId = Math.max(millis, lastMsgId + 1);
    }

    private static Object[] ok(Object response) {
        return new Object[]{0, "", response};
    }

    private static Object[] fail(int code, String msg) {
        return new Object[]{code, msg, null};
    }

    /** A user signed in at the account stand-in is known here by the account's id and name, with its token. */
    private Long accountUser(String token) {
        Map<String, Object> u = account == null ? null : account.userFor(token);
        if (u == null) return null;
        long uid = ((Number) u.get("id")).longValue();
        users.putIfAbsent(uid, map("uid", uid, "nickname", u.get("screen_name"), "avatar", u.get("avatar"), "gender", "",
                "birthday", "", "location", map("province", "", "city", "")));
        tokens.put(token, uid);
        return uid;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * A voiceover resource: aside.mp3, seconds of silent MPEG frames, and aside.json, the text as one
     * subtitle line over the whole time.
     */
    private static byte[] zip(String text, int seconds) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry mp3 = new ZipEntry("aside.mp3");
            mp3.setTime(0);
            zip.putNextEntry(mp3);
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            for (int i = 0; i < seconds * 44100 / 1152; i++) zip.write(frame);
            ZipEntry json = new ZipEntry("aside.json");
            json.setTime(0);
            zip.putNextEntry(json);
            zip.write(GSON.toJson(Collections.singletonList(map("startTime", 0f, "endTime", (float) seconds, "content", text,
                    "content_en", text))).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
