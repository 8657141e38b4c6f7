package unnamed;

import android.content.Context;
import android.net.Uri;

import com.renvozo.standin.VideoDispatchServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheDispatchTest {
    private final VideoDispatchServer server = newServer();

    private static VideoDispatchServer newServer() {
        try {
            return new VideoDispatchServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void proxyReadsRangesAcrossSlicesFromOriginThenServesFromCache() throws Exception {
        byte[] video = new byte[1_500_000];
        new Random(7).nextBytes(video);
        server.addFile("/v/a.mp4", video);
        ProxyCacheManager.init(RuntimeEnvironment.getApplication());
        String proxyUrl = ProxyCacheManager.getProxyUrl("http://127.0.0.1:" + server.getPort() + "/v/a.mp4");

        assertArrayEquals(Arrays.copyOfRange(video, 900_000, video.length), read(proxyUrl, 900_000, 206));
        assertArrayEquals(video, read(proxyUrl, -1, 200));
        server.stop();
        assertArrayEquals(video, read(proxyUrl, -1, 200));
    }

    @Test
    public void dispatchIsCachedUntilTtlAndA403RedirectsOnce() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Context context = RuntimeEnvironment.getApplication();
        ConnectionFactory factory = new DefaultConnectionFactory(context);
        String source = "http://cdn.pre.renvozo.com/v/b.mp4";
        String play = "http://dispatch.pre.renvozo.com/dispatch?url=" + Uri.encode(source);
        server.setTtl(1);

        assertEquals(source, new UrlDispatcher(context, play).dispatch(factory, null, new VideoQuality()).getUrl());
        assertEquals(source, new UrlDispatcher(context, play).dispatch(factory, null, new VideoQuality()).getUrl());
        assertEquals(1, server.hits("/dispatch"));
        Thread.sleep(1100);
        new UrlDispatcher(context, play).dispatch(factory, null, new VideoQuality());
        assertEquals(2, server.hits("/dispatch"));

        String forbidden = "http://cdn.pre.renvozo.com/v/c.mp4";
        server.forbid(forbidden);
        RedirectorRegistry.getInstance().register("dispatch.pre.renvozo.com", request -> {
            RedirectResult result = new RedirectResult();
            result.setUrl("http://dispatch.pre.renvozo.com/dispatch?token=1&url=" + Uri.encode(request.getUrl()));
            return result;
        }, null);
        String forbiddenPlay = "http://dispatch.pre.renvozo.com/dispatch?url=" + Uri.encode(forbidden);
        assertEquals(forbidden, new UrlDispatcher(context, forbiddenPlay).dispatch(factory, null, new VideoQuality()).getUrl());
        assertEquals(4, server.hits("/dispatch"));
    }

    private static byte[] read(String url, int from, int expectedCode) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (from >= 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        assertEquals(expectedCode, connection.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
