/*
 * Checks the video cache proxy, dispatch URL resolution and resumable file download against a
 * local VideoDispatchServer. Each test instance creates one server, and tearDown stops it and
 * clears the http proxy properties that the dispatch test sets. read opens a plain
 * HttpURLConnection with an optional open-ended Range and asserts the status code. appears polls
 * for files written in the background. Random contents use fixed seeds, so every run compares the
 * same bytes.
 */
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheDispatchTest {
    private final VideoDispatchServer server = newServer();

    /**
     * Wraps the constructor's checked exception so the field initializer can call it.
     */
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
        // The proxy properties are JVM-wide, so clearing them keeps the dispatch test's routing
        // from reaching connections in later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void proxyReadsRangesAcrossSlicesFromOriginThenServesFromCache() throws Exception {
        byte[] video = new byte[1_500_000];
        new Random(7).nextBytes(video);
        server.addFile("/v/a.mp4", video);
        ProxyCacheManager.init(RuntimeEnvironment.getApplication());
        String origin = "http://127.0.0.1:" + server.getPort() + "/v/a.mp4";
        // Every read below goes through this proxy URL, never straight to origin.
        String proxyUrl = ProxyCacheManager.getProxyUrl(origin);

        // The ranged read must answer 206 with exactly the last 600,000 bytes, from offset 900,000
        // to the end of the 1,500,000.
        assertArrayEquals(Arrays.copyOfRange(video, 900_000, video.length), read(proxyUrl, 900_000, 206));
        // the proxy saves the slice list once it has served the read; the full read completes the file
        String partial = ProxyCacheManager.getClient(origin).getCacheFile().getPath();
        // The incomplete cache file ends in .download, and its .slice sibling must appear once the
        // ranged read has been served.
        assertTrue(appears(new File(partial.replace(".download", ".slice"))));
        // A read without Range must answer 200 with the whole video, which also fills in the first
        // 900,000 bytes.
        assertArrayEquals(video, read(proxyUrl, -1, 200));
        // Dropping the .download suffix gives the name of the completed cache file.
        File cached = new File(partial.replace(".download", ""));
        assertTrue(appears(cached));
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
        assertEquals(PathUtil.Companion.getVideoCacheDir(), cached.getParentFile()); // the folder settings sizes and clears
        assertTrue(cached.delete()); // as settings clears it: the next read caches the video again
        // After the delete, the proxy must serve the full video again and write a fresh cached
        // file.
        assertArrayEquals(video, read(proxyUrl, -1, 200));
        assertTrue(appears(cached));
        // With origin stopped, this last read can only be answered from the cached file.
        server.stop();
        assertArrayEquals(video, read(proxyUrl, -1, 200));
    }

    @Test
    public void dispatchIsCachedUntilTtlAndA403RedirectsOnce() throws Exception {
        // Routing plain http through the local server lets the dispatch and cdn host names in the
        // URLs below reach it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Context context = RuntimeEnvironment.getApplication();
        ConnectionFactory factory = new DefaultConnectionFactory(context);
        String source = "http://cdn.pre.renvozo.com/v/b.mp4";
        // The play URL carries the source URL-encoded in its url parameter, and the dispatcher
        // must resolve it back to that source.
        String play = "http://dispatch.pre.renvozo.com/dispatch?url=" + Uri.encode(source);
        // With a one-second TTL, the second dispatch reuses the cached answer, so the server
        // counts only one hit.
        server.setTtl(1);

        assertEquals(source, new UrlDispatcher(context, play).dispatch(factory, null, new VideoQuality()).getUrl());
        assertEquals(source, new UrlDispatcher(context, play).dispatch(factory, null, new VideoQuality()).getUrl());
        assertEquals(1, server.hits("/dispatch"));
        // 1100 ms passes the one-second TTL, so the next dispatch asks the server again, raising
        // hits to 2.
        Thread.sleep(1100);
        new UrlDispatcher(context, play).dispatch(factory, null, new VideoQuality());
        assertEquals(2, server.hits("/dispatch"));

        String forbidden = "http://cdn.pre.renvozo.com/v/c.mp4";
        server.forbid(forbidden);
        // The redirector for the dispatch host builds a new dispatch URL for the same source with
        // token=1 added.
        RedirectorRegistry.getInstance().register("dispatch.pre.renvozo.com", request -> {
            RedirectResult result = new RedirectResult();
            result.setUrl("http://dispatch.pre.renvozo.com/dispatch?token=1&url=" + Uri.encode(request.getUrl()));
            return result;
        }, null);
        String forbiddenPlay = "http://dispatch.pre.renvozo.com/dispatch?url=" + Uri.encode(forbidden);
        assertEquals(forbidden, new UrlDispatcher(context, forbiddenPlay).dispatch(factory, null, new VideoQuality()).getUrl());
        // Hits go from 2 to 4: one for the forbidden request and one for the single redirected
        // retry.
        assertEquals(4, server.hits("/dispatch"));
    }

    @Test
    public void aDispatchAnswerWithNumericBitratesKeepsThemAsText() {
        String source = "http://cdn.pre.renvozo.com/v/d.mp4";
        // The bitrate map mixes a number, 1200, and a string, "2500"; both must come back as
        // strings.
        String answer = "{\"" + source + "\":{\"urls\":[{\"url\":\"" + source
                + "\",\"ttl\":600,\"host\":\"\",\"url_prefix\":\"\",\"bitrate\":{\"720\":1200,\"1080\":\"2500\"}}]}}";
        // parseJson looks the answer up under the source URL key, and only the first entry of urls
        // is checked.
        UrlBean bean = DispatchBean.parseJson(answer, source).getUrls()[0];
        assertEquals(source, bean.getUrl());
        assertEquals("1200", bean.getBitrates().get("720"));
        assertEquals("2500", bean.getBitrates().get("1080"));
    }

    @Test
    public void fileDownloadResumesWithARangeFromItsRecord() throws Exception {
        byte[] file = new byte[1000];
        new Random(3).nextBytes(file);
        server.addFile("/f/a.zip", file);
        String url = "http://127.0.0.1:" + server.getPort() + "/f/a.zip";
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.zip");
        // The first 400 of the 1000 bytes are written to disk, as an interrupted download would
        // leave them.
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(file, 0, 400);
        }
        // The download resumes from this saved record of 1000 total and 400 done.
        new DownloadRecordDb(RuntimeEnvironment.getApplication()).saveRecord(url, 1000, 400);
        ApiRequest request = new ApiRequest();
        request.setUrl(url);
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the callback hand contentLength back to the test thread.
        long[] sent = new long[1];
        HttpClient.getInstance().download(request, new FileDownloadCallback(target.getPath()) {
            @Override
            public void onStart(long fileSize, long contentLength) {
                sent[0] = contentLength;
            }

            @Override
            public void onProgress(long fileSize, long contentLength, long progress) {
            }

            @Override
            public void onFailure2(ApiRequest task, int code, Exception e) {
            }

            @Override
            public void onComplete(long fileSize, long contentLength, long progress) {
                done.countDown();
            }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Resuming at byte 400 requests only the remaining 1000 minus 400, that is 600 bytes.
        assertEquals(600, sent[0]);
        // The final file must equal the source, so the ranged bytes were appended after the
        // existing 400.
        assertArrayEquals(file, Files.readAllBytes(target.toPath()));
    }

    private static boolean appears(File file) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then reports whether the file
        // exists.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        return file.exists();
    }

    private static byte[] read(String url, int from, int expectedCode) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A negative from sends no Range header and asks for the whole body.
        if (from >= 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        // getResponseCode sends the request, so a wrong status fails before any body is read.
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
