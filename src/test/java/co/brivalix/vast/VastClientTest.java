/*
 * Tests VastClient.fetchAds against a local AdServer that serves the files under the stubs folder.
 * The tests check the parsed inline and wrapper ads, the gzipped and encrypted POST body, the VAST
 * error codes with the failing ad's id, and the ad cache. setUp starts the SDK with this test's
 * config and a fresh server on a free port, and tearDown stops that server. Most tests go through
 * fetch or assertFailure, which fill in the placement "lobby", a new AdRequestContext and an
 * exclusion list. One test instead runs vast-main.sh as a separate process and reads its output.
 */
package co.brivalix.vast;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import co.brivalix.ads.AdRequestContext;
import co.brivalix.analytics.DataBlob;
import co.brivalix.localstore.AdCacheStore;
import co.brivalix.localstore.CachedAdEntry;
import co.brivalix.localstore.LocalAdCache;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;
import co.brivalix.vast.creative.LinearCreative;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.AdServer;

public class VastClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AdServer adServer;
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh SDKConfig. Tests change
     * its fields after Start and expect later fetches to follow them.
     */
    private SDKConfig config = new SDKConfig();

    @Before
    public void setUp() throws Exception {
        BrivalixSDK.Start("battlegun", config);
        // Port 0 lets the system pick a free port, which url() reads back. Files are looked up
        // under the relative folder stubs, so the tests must run from the directory that holds it.
        adServer = new AdServer(0, new File("stubs"), false);
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    @Test
    public void fetchesInlineAndWrappedAds() throws Exception {
        VastResponse response = fetch(adServer.url("/vast/Ads.txt"), null);

        assertEquals(2, response.ads.size());
        LinearCreative inline = (LinearCreative) response.ads.get(0).creatives.get(0);
        assertEquals("00:00:30", inline.duration);
        // The server replaces {base} with its own scheme and Host header, which is why the media
        // URL equals url(...).
        assertEquals(adServer.url("/media/blaster.mp4"), inline.mediaFiles.get(0).url);
        assertEquals("{\"projection\":\"180\"}", inline.findExtensionByType("vr").content);
        assertNull(inline.wrapper);
        VastAd wrapped = response.ads.get(1);
        assertEquals("inline-1", wrapped.adId);
        // The second ad is reached through wrapper w0: the ad keeps the inline ad's id, and its
        // creative records the wrapper.
        assertEquals("w0", wrapped.creatives.get(0).wrapper.adId);
    }

    @Test
    public void postsDataBlobsCompressedAndEncrypted() throws Exception {
        DataBlob device = new DataBlob("device");
        device.values.put("headset", "Cardboard");
        BrivalixSDK.Analytics.registerDataBlob(device);
        config.adRequestDataBlobs.add("device");
        config.compressionEnabled = true;
        config.encryptionMode = SDKConfig.EncryptionMode.AES;
        config.encryptionKey = "0123456789abcdef".getBytes(UTF_8);

        fetch(adServer.url("/vast/Inline.txt"), null);

        assertEquals("POST", adServer.lastMethod);
        byte[] body = adServer.lastBody;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes of the body are the GCM nonce, and the rest is ciphertext with a
        // 128-bit tag. The 16-byte key gives AES-128.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(config.encryptionKey, "AES"), new GCMParameterSpec(128, body, 0, 12));
        byte[] json = new GZIPInputStream(new ByteArrayInputStream(cipher.doFinal(body, 12, body.length - 12))).readAllBytes();
        // Once decrypted and unzipped, the body is a JSON array with one object per blob named in
        // adRequestDataBlobs, holding the blob's name followed by its values.
        assertEquals("[{\"name\":\"device\",\"headset\":\"Cardboard\"}]", new String(json, UTF_8));
    }

    @Test
    public void failuresCarryVastCodesAndAdIds() {
        // With the ids a1 and w0 excluded, the fetch is expected to end in 303, no ad after
        // wrappers.
        assertFailure(303, null, adServer.url("/vast/Ads.txt"), "a1", "w0");
        // Nothing listens on port 1 of the loopback address, so the connection fails and the code
        // is 301.
        assertFailure(301, null, "http://127.0.0.1:1/vast/Ads.txt");
        assertFailure(100, null, adServer.url("/vast/Broken.txt"));
        assertFailure(303, "w-empty", adServer.url("/vast/Wrapper3.txt"));
        assertFailure(300, "dangling", adServer.url("/vast/Dangling.txt"));
        // 302 is the VAST wrapper-limit code, which Loop.txt is expected to reach.
        assertFailure(302, null, adServer.url("/vast/Loop.txt"));
        // 403 means that no usable media file was found, and the error names the ad "bare".
        assertFailure(403, "bare", adServer.url("/vast/NoMedia.txt"));
    }

    @Test
    public void servesTheNextRequestFromTheAdCache() throws Exception {
        AdCacheStore store = new AdCacheStore(folder.getRoot());
        LocalAdCache cache = store.getLocalAdCache();
        String url = adServer.url("/vast/Inline.txt");
        fetch(url, store);
        // Caching is off by default, so the first fetch stores no entry.
        assertNull(cache.findEntry("lobby"));

        config.adCachingEnabled = true;
        fetch(url, store);
        CachedAdEntry stored = cache.findEntry("lobby");
        store.cacheResponse("lobby", new ByteArrayInputStream("<html>Busy</html>".getBytes(UTF_8)));
        // With the server stopped, the next fetch can only succeed from the cache.
        adServer.stop();

        AdRequestContext ctx = new AdRequestContext("lobby");
        VastResponse cached = VastClient.fetchAds(url, "lobby", new ArrayList<>(), ctx, store);
        assertTrue(ctx.loadedFromCache);
        assertEquals(stored.cachedAt, ctx.cachedAt);
        assertEquals("inline-1", cached.ads.get(0).adId);
        // The entry still points at the file stored by the second fetch, both after the Busy page
        // was given to cacheResponse and after the cached read.
        assertEquals(stored.file, cache.findEntry("lobby").file);

        config.excludedAdIDs.add("inline-1");
        // Once the cached ad's id is excluded, the fetch fails with 301 and the entry is removed.
        assertEquals(301, assertThrows(VASTException.class, () -> fetch(url, store)).errorCode);
        assertNull(cache.findEntry("lobby"));
    }

    @Test
    public void mainRetriesWithoutTheFailedWrapper() throws Exception {
        Process main = new ProcessBuilder("bash", "vast-main.sh").redirectErrorStream(true).start();
        String out = new String(main.getInputStream().readAllBytes(), UTF_8);
        // The output is read to its end before waitFor, so the script cannot block on a full pipe.
        // The output also serves as the message of each assertion that fails.
        assertEquals(out, 0, main.waitFor());
        assertTrue(out, out.contains("VAST error 303"));
        assertTrue(out, out.contains("excludeAds=(w-empty)"));
        // These strings must match the program's output exactly, spelling included.
        assertTrue(out, out.contains("VAST Reqeust OK"));
    }

    private static VastResponse fetch(String url, AdCacheStore store) throws VASTException {
        return VastClient.fetchAds(url, "lobby", new ArrayList<>(), new AdRequestContext("lobby"), store);
    }

    private static void assertFailure(int code, String adId, String url, String... excluded) {
        VASTException e = assertThrows(VASTException.class,
                () -> VastClient.fetchAds(url, "lobby", new ArrayList<>(Arrays.asList(excluded)), new AdRequestContext("lobby"), null));
        assertEquals(e.getMessage(), code, e.errorCode);
        if (adId != null) {
            // Whenever an adId is expected, this cast requires the error to be a VastAdError.
            assertEquals(adId, ((VastClient.VastAdError) e).adId);
        }
    }
}
