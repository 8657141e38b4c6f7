// Stand-in for the account sign-in server (the *.account.example hosts).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account sign-in server (the *.account.example hosts of ApiConstants), on
 * 127.0.0.1. The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort); it serves by
 * path, and serves(host) tells whether a request's Host header is one of its hosts, so one proxy
 * entry point can hand it the account requests. It keeps users, verify codes and tokens in
 * memory, replies {meta:{code,msg,error},response}, reads the Access-Token header and accepts any
 * signature.
 */
public class AccountServer implements HttpHandler {
    private static final long DAY = 24 * 60 * 60;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> byAccess = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> byRefresh = new ConcurrentHashMap<>();
    /** The avatar storage: upload tokens and the key each was issued for; the images by key. */
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private HttpServer server;

    public static boolean serves(String host) {
        return host != null && host.split(":")[0].endsWith(".account.example");
    }

    /** Starts listening on a free loopback port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verify code sent to a phone (the server also logs it). */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The profile of the user an access token was issued to, or null (the community stand-in asks). */
    public Map<String, Object> userFor(String accessToken) {
        Map<String, Object> account = byAccess.get(String.valueOf(accessToken));
        return account == null ? null : (Map<String, Object>) account.get("user");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/storage/upload")) {
            upload(exchange);
            return;
        } else if (images.containsKey(path.substring(1))) {
            send(exchange, 200, "image/jpeg", images.get(path.substring(1)));
            return;
        }
        Map<String, String> p = params(exchange);
        String accessToken = String.valueOf(exchange.getRequestHeaders().getFirst("Access-Token"));
        Map<String, Object> caller = byAccess.get(accessToken);
        Map<String, Object> meta = new HashMap<>();
        Object response = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/common/login_verify_code.json":
            case "/common/text_verify_code.json":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("phone"), code);
                System.out.println("AccountServer: verify code for " + p.get("phone") + " is " + code);
                response = new HashMap<>();
                break;
            case "/common/is_phone_registered.json":
                if (codeMatches(p, meta)) {
                    Map<String, Object> owner = users.get("phone:" + p.get("phone"));
                    response = owner == null ? Map.of("is_registered", 0) : Map.of("is_registered", 1, "user", owner.get("user"));
                }
                break;
            case "/account/bind_phone.json":
            case "/account/assoc_phone.json":
                response = bindPhone(exchange.getRequestURI().getPath().contains("assoc"), caller, p, meta);
                break;
            case "/oauth/access_token.json":
                response = signIn(p, meta);
                break;
            case "/oauth/refresh_token.json":
                Map<String, Object> user = byRefresh.remove(String.valueOf(p.get("refresh_token")));
                if (user == null) {
                    fail(meta, 10109, "refresh_token is invalid");
                } else {
                    byAccess.remove(accessToken, user);
                    response = issueTokens(user);
                }
                break;
            case "/oauth/grant_by_client.json":
            case "/api/oauth/access_token.json":
                if (caller == null) {
                    fail(meta, 10110, "access_token is invalid");
                } else {
                    response = issueTokens(caller);
                }
                break;
            case "/storage/get_upload_token.json":
                // an upload of one file: its key, a token for it, where to send it and its address
                if (caller == null) {
                    fail(meta, 10110, "access_token is invalid");
                } else {
                    String key = p.get("type") + "/" + UUID.randomUUID() + "." + p.get("ext");
                    String token = UUID.randomUUID().toString();
                    uploadTokens.put(token, key);
                    String base = "http://" + host(exchange) + "/";
                    response = Map.of("main", Map.of("key", key, "token", token, "upload_host", base + "storage/upload", "url", base + key));
                }
                break;
            case "/api/web_view_auth/auth_list.json":
                response = Map.of("data", new Object[0]);
                break;
            case "/users/update.json":
                if (caller == null) {
                    fail(meta, 10110, "access_token is invalid");
                } else {
                    for (String key : new String[]{"screen_name", "gender", "birthday", "description", "country", "province", "city", "avatar"}) {
                        if (p.containsKey(key)) {
                            ((Map<String, Object>) caller.get("user")).put(key, p.get(key));
                        }
                    }
                    response = Map.of("user", caller.get("user"));
                }
                break;
            default:
                fail(meta, 404, "no such api");
        }
        meta.putIfAbsent("code", 0);
        meta.putIfAbsent("msg", "");
        Map<String, Object> body = new HashMap<>();
        body.put("meta", meta);
        body.put("response", response);
        send(exchange, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestURI().getHost();
        return host != null ? host : exchange.getRequestHeaders().getFirst("Host");
    }

    /**
     * The storage's upload (multipart form: token, key, file): the file is kept under the key that
     * the token was issued for and served at its address; the answer is {url, url_sig}.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the split
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int name = part.indexOf("name=\"");
            int content = part.indexOf("\r\n\r\n");
            if (name >= 0 && content > name && part.endsWith("\r\n")) {
                form.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(content + 4, part.length() - 2));
            }
        }
        String key = form.get("key");
        if (key == null || !key.equals(uploadTokens.remove(String.valueOf(form.get("token")))) || form.get("file") == null) {
            send(exchange, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] file = form.get("file").getBytes(StandardCharsets.ISO_8859_1);
        images.put(key, file);
        String url = "http://" + host(exchange) + "/" + key;
        String sig = UUID.nameUUIDFromBytes((url + file.length).getBytes(StandardCharsets.UTF_8)).toString();
        send(exchange, 200, "application/json", gson.toJson(Map.of("url", url, "url_sig", sig)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * grant_type phone_login_by_login_verify_code (phone, verify_code), email (email, password) or
     * external_token (platform, external_token: a third-party sign-in the H5 page hands on).
     */
    private Object signIn(Map<String, String> p, Map<String, Object> meta) {
        String login;
        if ("email".equals(p.get("grant_type"))) {
            login = "email:" + p.get("email");
            Map<String, Object> known = users.get(login);
            if (known != null && !String.valueOf(p.get("password")).equals(known.get("password"))) {
                fail(meta, 20161, "wrong password");
                return null;
            }
        } else if ("external_token".equals(p.get("grant_type"))) {
            login = p.get("platform") + ":" + p.get("external_token");
        } else {
            if (!codeMatches(p, meta)) {
                return null;
            }
            codes.remove(p.get("phone"));
            login = "phone:" + p.get("phone");
        }
        boolean register = !users.containsKey(login);
        Map<String, Object> account = users.computeIfAbsent(login, key -> {
            Map<String, Object> u = new HashMap<>();
            Map<String, Object> profile = new HashMap<>();
            profile.put("id", 10000 + users.size());
            profile.put("screen_name", "user" + (10000 + users.size()));
            profile.put("avatar", "");
            profile.put("phone", p.get("phone"));
            profile.put("phone_cc", p.getOrDefault("phone_cc", "86"));
            u.put("user", profile);
            u.put("password", p.get("password"));
            return u;
        });
        Map<String, Object> reply = issueTokens(account);
        reply.put("user", account.get("user"));
        reply.put("id_ex", String.valueOf(((Map<String, Object>) account.get("user")).get("id")));
        reply.put("user_ex", gson.toJson(account.get("user")));
        reply.put("is_register", register ? 1 : 0);
        return reply;
    }

    private boolean codeMatches(Map<String, String> p, Map<String, Object> meta) {
        if (!String.valueOf(codes.get(String.valueOf(p.get("phone")))).equals(p.get("verify_code"))) {
            fail(meta, 20162, "wrong verify code");
            return false;
        }
        return true;
    }

    /**
     * Binds the verified phone to the caller as its sign-in phone (bind_phone, for a phone no account
     * has), or associates it (assoc_phone). A phone belongs to one account: taking it from another
     * needs allow_update=1, else 40801.
     */
    private Object bindPhone(boolean assoc, Map<String, Object> caller, Map<String, String> p, Map<String, Object> meta) {
        String phone = p.get("phone");
        Map<String, Object> owner = users.get("phone:" + phone);
        if (caller == null) {
            fail(meta, 10110, "access_token is invalid");
        } else if (!codeMatches(p, meta)) {
            return null;
        } else if (owner != null && owner != caller && !(assoc && "1".equals(p.get("allow_update")))) {
            fail(meta, 40801, "the phone is bound to another account");
        } else {
            codes.remove(phone);
            users.put("phone:" + phone, caller);
            Map<String, Object> user = (Map<String, Object>) caller.get("user");
            user.put(assoc ? "assoc_phone" : "phone", phone);
            user.put(assoc ? "assoc_phone_cc" : "phone_cc", p.getOrDefault("phone_cc", "86"));
            Map<String, Object> reply = issueTokens(caller);
            reply.put("user", user);
            reply.put("assoc_phone", phone);
            reply.put("assoc_phone_cc", user.get("assoc_phone_cc"));
            reply.put("assoc_uid", String.valueOf(user.get("id")));
            return reply;
        }
        return null;
    }

    /**
     * New access and refresh tokens for a user. Tokens issued before keep working (a client's
     * grant or the web's fuzzy token does not revoke the app's); a refresh retires its own pair.
     */
    private Map<String, Object> issueTokens(Map<String, Object> user) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        byAccess.put(access, user);
        byRefresh.put(refresh, user);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> tokens = new HashMap<>();
        tokens.put("access_token", access);
        tokens.put("refresh_token", refresh);
        tokens.put("expires_at", now + 30 * DAY);
        tokens.put("refresh_expires_at", now + 90 * DAY);
        tokens.put("refresh_time", now + DAY);
        return tokens;
    }

    private static void fail(Map<String, Object> meta, int code, String msg) {
        meta.put("code", code);
        meta.put("msg", msg);
        meta.put("error", msg);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
