/*
 * Accepts loopback connections on a free port with one thread per connection, and answers each GET
 * by finding the ProxyClient for the decoded path and streaming its bytes after a header built
 * here.
 */
package unnamed;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local HTTP server on 127.0.0.1 that the player reads videos from: GET with an optional
 * Range, answered 200 or 206 from ProxyClient.
 */
public class ProxyCacheServer {
    /**
     * Only the start of a Range is captured; any end is ignored, so a reply always runs to the
     * last byte.
     */
    private static final Pattern RANGE = Pattern.compile("[Rr]ange: ?bytes=(\\d+)-");
    private final ServerSocket serverSocket;

    public ProxyCacheServer() throws IOException {
        // Port 0 lets the system choose a free port, the backlog is 8, and the socket is bound to
        // loopback so only the same device can connect.
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::acceptLoop, "VideoCache: server");
        // The thread is a daemon, so the accept loop does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> handle(socket), "VideoCache: client").start();
            } catch (IOException e) {
                Logger7.verboseThrowable("proxy accept failed", e);
            }
        }
    }

    private void handle(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // From a request line such as GET /<encoded url> HTTP/1.1, this takes the path, drops
            // its leading slash and decodes it back to the source url.
            String url = Uri.decode(in.readLine().split(" ")[1].substring(1));
            int offset = -1;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                Matcher matcher = RANGE.matcher(line);
                if (matcher.find()) {
                    offset = Integer.parseInt(matcher.group(1));
                }
            }
            ProxyClient client = ProxyCacheManager.getClient(url);
            int length = client.getLength();
            String mime = client.getMime();
            // Example: length 1000 and Range bytes=200- give 206 with Content-Length 800 and
            // Content-Range bytes 200-999/1000; with no Range the reply is 200 with Content-Length
            // 1000.
            StringBuilder head = new StringBuilder(offset >= 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n")
                    .append("Accept-Ranges: bytes\r\nContent-Length: ").append(length - Math.max(offset, 0)).append("\r\n");
            if (offset >= 0) {
                head.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
            }
            if (mime != null) {
                head.append("Content-Type: ").append(mime).append("\r\n");
            }
            // The header goes through the same sink as the body, so it is written before the first
            // data byte.
            SocketSink sink = new SocketSink(socket);
            byte[] bytes = head.append("\r\n").toString().getBytes("UTF-8");
            sink.write(bytes, 0, bytes.length);
            client.serve(Math.max(offset, 0), sink);
        } catch (Exception e) {
            Logger7.verboseThrowable("proxy request failed", e);
        } finally {
            SourceUtils.close(socket);
        }
    }
}
