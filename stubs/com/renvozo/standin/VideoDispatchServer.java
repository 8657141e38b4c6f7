// Stand-in for the video dispatch server and the video CDN: a JDK HttpServer on 127.0.0.1.
// The app reaches it as an http proxy (JVM settings http.proxyHost/http.proxyPort), or directly.
package com.renvozo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /dispatch?url=&lt;source&gt; answers {"&lt;source&gt;":{"urls":[{"url":source,"ttl",...}]}},
 * or 403 when the source is forbidden and the request carries no token. Any other path is a CDN
 * file, served whole (200) or from a Range (206 with Content-Range).
 */
public class VideoDispatchServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> forbidden = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private volatile int ttl = 600;

    public VideoDispatchServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void addFile(String path, byte[] data) {
        files.put(path, data);
    }

    public void forbid(String source) {
        forbidden.add(source);
    }

    public void setTtl(int seconds) {
        ttl = seconds;
    }

    /** Requests seen for a path ("/dispatch" or a file path). */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers one request; also called by the community stand-in for the media hosts it hands out. */
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        if (path.equals("/dispatch")) {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String source = query.get("url");
            if (source == null || (forbidden.contains(source) && !query.containsKey("token"))) {
                send(exchange, 403, null, "forbidden".getBytes("UTF-8"));
                return;
            }
            String body = "{\"" + source + "\":{\"urls\":[{\"url\":\"" + source + "\",\"ttl\":" + ttl
                    + ",\"host\":\"\",\"url_prefix\":\"\",\"bitrate\":{}}]}}";
            send(exchange, 200, null, body.getBytes("UTF-8"));
            return;
        }
        byte[] data = files.get(path);
        if (data == null || forbidden.contains(path)) {
            send(exchange, data == null ? 404 : 403, null, new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher == null || !matcher.find()) {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "video/mp4");
            send(exchange, 200, null, data);
            return;
        }
        int start = Integer.parseInt(matcher.group(1));
        int end = matcher.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(matcher.group(2)), data.length - 1);
        byte[] part = java.util.Arrays.copyOfRange(data, start, end + 1);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "video/mp4");
        send(exchange, 206, "bytes " + start + "-" + end + "/" + data.length, part);
    }

    private static void send(HttpExchange exchange, int code, String contentRange, byte[] body) throws IOException {
        if (contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", contentRange);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } catch (IOException ignored) {
            // the client stopped reading
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new ConcurrentHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
