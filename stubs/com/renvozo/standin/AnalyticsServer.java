// Stand-in for the analytics servers (gid.analytics.example, upload.analytics.example), which the
// SDK reaches over https. It listens on 127.0.0.1 as the JVM's https proxy (https.proxyHost/Port,
// set by start()), answers CONNECT itself and ends the TLS with a certificate keytool makes at
// start, which start() also makes the JVM's HttpsURLConnection trust (test and start setup only).
package com.renvozo.standin;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * POST /refresh_gid (GidRequest's packet: RSA-wrapped AES key, AES body {gid,old_info,current_info})
 * answers status 1 and {"gid"} AES-encrypted with the client's key and signed (SHA1withRSA) with
 * the private half of the app's teemo_rsa_key; the gid is derived from current_info, so one device
 * keeps one gid. POST /plain (RequestBuilder's packet) stores the decrypted, gunzipped event batch
 * and answers "T".
 */
public final class AnalyticsServer {
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBANWJDeTQDP8sf3eN8vxYsupB+yCDpyGBLoi03/DP3qv/pPsADKSod2g5EipjiC0kJQKkBBQdqyVi4x1YPqcLww+bZLUODPCalQ9njgK7tpf3ZPaZIUox/MbBZJ6suGX7sUE68rqLHGf2PsUkY865Cabu8NyDQI8R1dhE6YK3VdiHAgMBAAECgYEAnwc7ObVYeJIDPF6TICxO0vfgtw5VYjZ7GYTbYtTs2NvDWstmnxp4Ez6tsLP/rt7EUXslLnYKCAXlbu1Re8betVyPMODW1Z5wsMVjss+VS+6yahe6F2/P7+YIaWnF0l/fF31P/3fVqW4S2ykJtQ4KQ8M72Ya8he4Z22wmoCOhB0ECQQDt3BG1c+vhcXSZfwZOgOsiog/8iZQG/Gd8WjD1brucbBGS/RfExIIjQFXHgLxpmjdg+kZnZaGbtD0PZM4TTIArAkEA5dIVBDeNfHkqfLdJs0hptzAek1bjI7QhuXqiJ6la9A3NRyji5Bu4UdFHeueyeWYx7Y0H+cBtF01SKqPRVG5/FQJBALSKZaak5lWoGCiqEc9kaxVOjXPRuVnUG3h3vNGNyzlfjbdUA8aGoYDARFu5i0lclMw3K1kv+wqENBSLHx/m4SECQD91MrhnXnnwOvsU4RTP+eDLOKYWZ8GEC4vbgMrSyHp7FSOA9qVlwg9VahdVwsIipcaiGoGr0HOOthFwCmz11cECQHSkOGc8zdhqjMxOk7rdvFLduLBxhTv8no+HG3MKIh0IGKLzOAZa1F53oZ2eOOiUrnJEbb10N/JmT99ZbdZfZSY=";
    private static final char[] PASS = "standin".toCharArray();
    private static final List<byte[]> batches = new CopyOnWriteArrayList<>();
    private static ServerSocket proxy;
    private static byte[] certificate;

    /** Starts the proxy once and points the JVM's https proxy at it. */
    public static synchronized void start() throws Exception {
        if (proxy == null) {
            File store = new File(System.getProperty("java.io.tmpdir"), "analytics-standin-" + UUID.randomUUID() + ".p12");
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                    "-storetype", "PKCS12", "-storepass", "standin", "-alias", "server", "-keyalg", "RSA", "-validity", "2",
                    "-dname", "CN=Android Debug,O=Android,C=US", "-ext", "SAN=dns:gid.analytics.example,dns:upload.analytics.example")
                    .inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASS);
            }
            store.delete();
            certificate = keys.getCertificate("server").getEncoded();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, PASS);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = proxy.accept();
                        new Thread(() -> serve(socket, tls)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "AnalyticsServer");
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /** The self-signed certificate the server presents (subject CN=Android Debug). */
    public static byte[] certificate() {
        return certificate;
    }

    /** The event batches received so far (EventDataAssembler's bytes). */
    public static List<byte[]> batches() {
        return batches;
    }

    private static void serve(Socket plain, SSLContext tls) {
        try (Socket socket = plain) {
            String host = readHead(socket.getInputStream()).get(0).split("[ :]")[1];
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
            ssl.setUseClientMode(false);
            List<String> head = readHead(ssl.getInputStream());
            int length = 0;
            for (String line : head) {
                if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
            }
            byte[] body = readFully(ssl.getInputStream(), length);
            String path = head.get(0).split(" ")[1];
            byte[] answer = path.startsWith("/refresh_gid") ? gid(body) : path.startsWith("/plain") ? upload(body) : new byte[0];
            OutputStream out = ssl.getOutputStream();
            out.write(("HTTP/1.1 " + (answer.length > 0 ? "200 OK" : "404 Not Found") + "\r\nContent-Length: " + answer.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(answer);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c != '\n') {
                if (c != '\r') line.append((char) c);
            } else if (line.length() == 0) {
                break;
            } else {
                lines.add(line.toString());
                line.setLength(0);
            }
        }
        return lines;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int read = 0, n; read < length && (n = in.read(data, read, length - read)) != -1; read += n) ;
        return data;
    }

    /** Prefix (1+4+2, header length at 5), header (2+8+8+16, then the RSA block), body. */
    private static byte[] gid(byte[] request) throws Exception {
        int headerLen = ByteBuffer.wrap(request, 5, 2).getShort();
        byte[] aesKey = rsa(Arrays.copyOfRange(request, 41, 7 + headerLen));
        String json = new String(aes(Cipher.DECRYPT_MODE, aesKey, Arrays.copyOfRange(request, 7 + headerLen, request.length)), StandardCharsets.UTF_8);
        Object device = new Gson().fromJson(json, Map.class).get("current_info");
        String gid = UUID.nameUUIDFromBytes(String.valueOf(device).getBytes(StandardCharsets.UTF_8)).toString();
        byte[] body = aes(Cipher.ENCRYPT_MODE, aesKey, ("{\"gid\":\"" + gid + "\"}").getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey());
        signature.update(body);
        byte[] sign = signature.sign();
        int answerHeaderLen = 2 + sign.length;
        return ByteBuffer.allocate(6 + answerHeaderLen + body.length).putInt(6 + answerHeaderLen + body.length)
                .putShort((short) answerHeaderLen).putShort((short) 1).put(sign).put(body).array();
    }

    /** Frame head (1+1+4+2, header size with the frame at 6), header (40 bytes, then the RSA block), data. */
    private static byte[] upload(byte[] request) throws Exception {
        int headerSize = ByteBuffer.wrap(request, 6, 2).getShort();
        byte[] aesKey = rsa(Arrays.copyOfRange(request, 48, headerSize));
        byte[] gzipped = aes(Cipher.DECRYPT_MODE, aesKey, Arrays.copyOfRange(request, headerSize, request.length));
        ByteArrayOutputStream batch = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            in.transferTo(batch);
        }
        batches.add(batch.toByteArray());
        return "T".getBytes(StandardCharsets.US_ASCII);
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    private static byte[] rsa(byte[] wrapped) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey());
        return cipher.doFinal(wrapped);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher.doFinal(data);
    }
}
