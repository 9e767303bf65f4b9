/*
 * Exercises ProxyServer end to end against local HTTP hosts. The proxy must become ready, answer
 * full and ranged GETs from a raw socket with the right bytes, fire complete, record the length
 * and leave a copy in the video cache. Two failure cases check that a missing file or a body cut
 * short fires failed instead of ready or complete, and that nothing is cached for a cut body.
 */
package co.brivalix.sdk.proxy;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.brivalix.ads.AdRequestContext;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.AdServer;

public class ProxyServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AdServer mediaHost;
    private byte[] media = new byte[300 * 1024];

    @Before
    public void setUp() throws Exception {
        // Settings are installed globally through Start, so each test also opens a new session.
        SDKConfig config = new SDKConfig();
        config.prefetchBytes = 64 * 1024;
        config.playbackThreshold = 40;
        config.videoCacheEnabled = true;
        BrivalixSDK.Start("battlegun", config);
        for (int i = 0; i < media.length; i++) {
            // The i / 251 term shifts the pattern every 251 bytes, so a slice read at an offset
            // off by any multiple of 256 still differs.
            media[i] = (byte) (i + i / 251);
        }
        // 300 KiB (307200 bytes) is placed under media/ in the temporary root given to the stub
        // host, matching the /media/clip.mp4 path.
        Files.write(folder.newFolder("media").toPath().resolve("clip.mp4"), media);
        mediaHost = new AdServer(0, folder.getRoot(), false);
    }

    @After
    public void tearDown() {
        mediaHost.stop();
    }

    @Test
    public void servesTheDownloadingMediaToAPlayerAndCachesIt() throws Exception {
        AdRequestContext ctx = new AdRequestContext("lobby");
        String mediaUrl = mediaHost.url("/media/clip.mp4");
        ProxyServer proxy = new ProxyServer(mediaUrl, ctx);
        CountDownLatch ready = new CountDownLatch(1);
        CountDownLatch complete = new CountDownLatch(1);
        // Latches let the test wait on events that may fire on other threads.
        proxy.getReadyEvent().addListener(ready::countDown);
        proxy.getCompleteEvent().addListener(complete::countDown);
        proxy.start();
        assertTrue(ready.await(10, SECONDS));

        // Without Range, the proxy must answer 200 with the whole file and nothing extra.
        assertArrayEquals(media, read(proxy.getUrl(), null, 200));
        // The Range end is inclusive: bytes 1000 to 1512 are 513 bytes, hence the exclusive 1513
        // in copyOfRange.
        assertArrayEquals(Arrays.copyOfRange(media, 1000, 1513), read(proxy.getUrl(), "bytes=1000-1512", 206));
        // An open-ended range from 307100 must return just the last 100 bytes.
        int tail = media.length - 100;
        assertArrayEquals(Arrays.copyOfRange(media, tail, media.length), read(proxy.getUrl(), "bytes=" + tail + "-", 206));

        assertTrue(complete.await(10, SECONDS));
        // The proxy must record the full length, 307200, into the request context.
        assertEquals(media.length, ctx.mediaLength);
        // The cache file is looked up by the same URL the proxy was given.
        assertArrayEquals(media, Files.readAllBytes(BrivalixSDK.Ads.GetVideoCache().fileFor(mediaUrl).toPath()));

        proxy.stop();
        // After stop, the listening port must refuse connections.
        assertTrue(closes(new URL(proxy.getUrl()).getPort()));
    }

    @Test
    public void missingMediaFiresFailedAndNeverReady() throws Exception {
        // This file does not exist on the stub host.
        ProxyServer proxy = new ProxyServer(mediaHost.url("/media/gone.mp4"), new AdRequestContext("lobby"));
        AtomicBoolean ready = new AtomicBoolean();
        CountDownLatch failed = new CountDownLatch(1);
        proxy.getReadyEvent().addListener(() -> ready.set(true));
        proxy.getFailedEvent().addListener(failed::countDown);
        proxy.start();
        assertTrue(failed.await(10, SECONDS));
        // Ready must not have fired by the time failed is seen.
        assertFalse(ready.get());
        proxy.stop();
    }

    @Test
    public void mediaCutShortFiresFailedAndIsNotCached() throws Exception {
        HttpServer cutHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cutHost.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (exchange.getRequestMethod().equals("HEAD")) {
                // HEAD advertises the full length.
                exchange.getResponseHeaders().set("Content-Length", Integer.toString(media.length));
                exchange.sendResponseHeaders(200, -1);
            } else if (range != null) {
                // Takes the start offset from the header, e.g. "bytes=1000-" gives 1000; any end
                // is ignored and the rest of the file is sent.
                int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
                exchange.sendResponseHeaders(206, media.length - start);
                exchange.getResponseBody().write(media, start, media.length - start);
            } else {
                // Length 0 makes HttpServer use chunked encoding, so the client sees a well-formed
                // response of 153600 bytes that is only shorter than the HEAD length.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(media, 0, media.length / 2);
            }
            exchange.close();
        });
        cutHost.start();
        String mediaUrl = "http://127.0.0.1:" + cutHost.getAddress().getPort() + "/cut.mp4";
        ProxyServer proxy = new ProxyServer(mediaUrl, new AdRequestContext("lobby"));
        AtomicBoolean complete = new AtomicBoolean();
        CountDownLatch failed = new CountDownLatch(1);
        proxy.getCompleteEvent().addListener(() -> complete.set(true));
        proxy.getFailedEvent().addListener(failed::countDown);
        proxy.start();
        assertTrue(failed.await(10, SECONDS));
        // Complete must not have fired by the time failed is seen.
        assertFalse(complete.get());
        // A short download must leave no cache file for this URL.
        assertFalse(BrivalixSDK.Ads.GetVideoCache().fileFor(mediaUrl).exists());
        proxy.stop();
        cutHost.stop(0);
    }

    private static boolean closes(int port) throws InterruptedException {
        // Up to 100 attempts 20 ms apart, about two seconds in all; the first refused connection
        // counts as closed.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
            } catch (IOException e) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    // Reads the raw answer to its end, so bytes sent past the announced length count too.
    private static byte[] read(String url, String range, int expectedCode) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", new URL(url).getPort())) {
            // The path is always "/", and only the port from url is used; no Connection header is
            // sent, so the read ends only when the proxy closes the socket.
            socket.getOutputStream().write(("GET / HTTP/1.1\r\n" + (range == null ? "" : "Range: " + range + "\r\n") + "\r\n").getBytes(ISO_8859_1));
            byte[] answer = socket.getInputStream().readAllBytes();
            String head = new String(answer, ISO_8859_1);
            // The head doubles as the assertion message, so a failure shows the whole raw answer.
            assertTrue(head, head.startsWith("HTTP/1.1 " + expectedCode));
            // The body starts after the first blank line, which ends the headers.
            return Arrays.copyOfRange(answer, head.indexOf("\r\n\r\n") + 4, answer.length);
        }
    }
}
