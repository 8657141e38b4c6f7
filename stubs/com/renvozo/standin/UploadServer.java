// Stand-in for the upload token server and its storage channels (qiniu/mtyun-like), served for
// the hosts ending in token-service.example. CommunityServer (the JVM's http proxy on 127.0.0.1)
// hands those hosts to serve(); files are kept in memory.
package com.renvozo.standin;

import com.google.gson.Gson;
import com.renvozo.secret.SigEntity;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /upload/policy?app,type,count,sig,sigTime,sigVersion,suffix with the Access-Token header
 * answers [{order,qiniu:{token,key,url},mtyun:{...}}], or {err_code,err_msg} when the token is
 * missing or the sig does not match the parameters. POST /upload/&lt;channel&gt;?token&amp;key with the
 * file as body stores it under key and answers {"data":"http://&lt;host&gt;/files/&lt;key&gt;"};
 * GET /files/&lt;key&gt; gives the stored bytes back.
 */
public final class UploadServer {
    private static final Gson GSON = new Gson();
    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static int failing;

    /** The next n uploads answer 500. */
    public static synchronized void failNext(int n) {
        failing = n;
    }

    /** The bytes stored under a URL this server answered, or null. */
    public static byte[] file(String url) {
        return files.get(url.substring(url.indexOf("/files/") + 7));
    }

    public static synchronized boolean serve(String host, HttpExchange ex) throws IOException {
        if (!host.endsWith("token-service.example")) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String path = ex.getRequestURI().getPath();
        String token = ex.getRequestHeaders().getFirst("Access-Token");
        Object answer;
        int status = 200;
        if (path.equals("/upload/policy")) {
            String[] signed = {p.get("app"), p.get("type"), p.get("count"), token, p.get("suffix")};
            if (token == null || token.isEmpty()) {
                answer = error(10109, "access token missing");
            } else if (Arrays.asList(signed).contains(null) || !"1".equals(p.get("count"))
                    || !SigEntity.generatorSig("upload/policy", signed, "YOUR_APP_ID").sig.equals(p.get("sig"))) {
                answer = error(10001, "bad parameters");
            } else {
                String key = p.get("app") + "/" + UUID.randomUUID() + ("video".equals(p.get("type")) ? ".mp4" : ".jpg");
                Map<String, Object> bean = new HashMap<>();
                bean.put("order", Arrays.asList("qiniu", "mtyun"));
                for (String channel : new String[]{"qiniu", "mtyun"}) {
                    String channelToken = UUID.randomUUID().toString();
                    keys.put(channelToken, key);
                    bean.put(channel, map("token", channelToken, "key", key, "url", "http://" + host + "/upload/" + channel));
                }
                answer = Arrays.asList(bean);
            }
        } else if (path.startsWith("/upload/") && "POST".equals(ex.getRequestMethod())) {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (failing > 0) {
                failing--;
                status = 500;
                answer = error(500, "storage unavailable");
            } else if (p.get("key") == null || !p.get("key").equals(keys.get(p.get("token")))) {
                status = 403;
                answer = error(403, "bad upload token");
            } else {
                files.put(p.get("key"), body);
                answer = map("data", "http://" + host + "/files/" + p.get("key"));
            }
        } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            byte[] body = files.get(path.substring(7));
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            return true;
        } else {
            status = 404;
            answer = error(404, "not found");
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        return true;
    }

    private static Map<String, Object> error(int code, String msg) {
        return map("err_code", code, "err_msg", msg);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
