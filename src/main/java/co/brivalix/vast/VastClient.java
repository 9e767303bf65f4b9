/*
 * Requests VAST ads for a placement and returns them as a validated VastResponse. fetchAds first
 * tries the local ad cache when caching is enabled and a cache store is given. Only if that yields
 * no ads does it build an optional request body and the query URL, then fetch and parse the ads
 * over HTTP; fetchAndParse may also store the raw response for later use. Failures are logged
 * through reportError and rethrown as VASTException, and an empty result becomes a VastAdError
 * with code 303.
 */
package co.brivalix.vast;

import android.net.Uri;
import android.util.JsonWriter;

import co.brivalix.ads.AdRequestContext;
import co.brivalix.analytics.DataBlob;
import co.brivalix.crypto.PayloadCrypto;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.AdCacheStore;
import co.brivalix.localstore.CachedAdEntry;
import co.brivalix.localstore.LocalAdCache;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VastClient {

    private static final String requestFormat = "%s?placeid=%s&ignoreList=%s&applicationID=%s&sessionID=%s&messageID=%d&sessionTime=%d&transactionID=%s&O1=%d&ic=%d&ie=%d";

    /**
     * Returns cached ads when loadCachedAds yields a non-empty list, and network ads otherwise. A
     * null cacheStore skips both reading and writing the cache. requestContext must not be null on
     * the network path, since its transactionID goes into the URL.
     */
    public static VastResponse fetchAds(String baseUrl, String placeId, List<String> ignoreList, AdRequestContext requestContext, AdCacheStore cacheStore) throws VASTException {
        List<VastAd> ret = null;

        if (BrivalixSDK.GetCurrentConfiguration().isAdCachingEnabled() && cacheStore != null) {
            ret = loadCachedAds(placeId, requestContext, cacheStore);
        }

        if (ret == null || ret.size() == 0) {

            // Build payload
            final byte[] payload = buildPayload();

            // buildPayload returns null when no data blobs are configured or encoding failed, and
            // openPostStream then sends no body. The three boolean flags become the optOut, ic and
            // ie query parameters as 1 or 0.
            String requestUrl = buildRequestUrl(baseUrl, placeId, ignoreList, BrivalixSDK.GetAppID(), BrivalixSDK.Analytics.getNextMessageID(), BrivalixSDK.GetSessionID(), BrivalixSDK.GetSessionTime(),
                    requestContext.transactionID, BrivalixSDK.Ads.GetTrackingInfoisLimitAdTrackingEnabled(), BrivalixSDK.GetCurrentConfiguration().isCompressionEnabled(), PayloadCrypto.isEncryptionSupported());

            BrivalixSDK.Log.debug("VAST Request:" + requestUrl);
            try {
                ret = fetchAndParse(requestUrl, payload, placeId, cacheStore);
            } catch (VASTException e) {
                e.printStackTrace();
                // Network and parse failures are logged, passed to the SDK error handler and
                // rethrown, so the caller still sees the original exception.
                reportError(e);
                BrivalixSDK.HandleError(e);
                throw e;
            }
        } else {
            // This branch relies on loadCachedAds having set cachedAt on the context when it
            // accepted an entry.
            BrivalixSDK.Log.info("Loading cached VASTResponse. Cached at " + requestContext.cachedAt.toString());
        }

        // A cached entry that parsed to zero ads still sends the request to the network through
        // the check above, so only an empty network result reaches this error.
        if (ret.size() == 0) {
            VastAdError error = new VastAdError("No Ad", 303);
            reportError(error);
            throw error;
        }

        // Validate each returned ad
        for (VastAd ad : ret) {
            try {
                ad.validate();
            } catch (VASTException e) {
                e.printStackTrace();
                reportError(e);
                throw e;
            }
        }

        return new VastResponse(ret, placeId, requestContext);
    }

    /**
     * Sends body as an octet-stream POST when it is non-empty. With a null or empty body the
     * connection keeps HttpURLConnection's default GET. Any failure, including an error status
     * that makes getInputStream throw, is wrapped as a VASTException with code 301.
     */
    private static InputStream openPostStream(String urlString, byte[] body) throws VASTException {
        try {

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (body != null && body.length > 0) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            InputStream in = conn.getInputStream();
            return new BufferedInputStream(in);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new VASTException("Malformed VAST server URL:" + urlString, e, 301);
        } catch (IOException e) {
            e.printStackTrace();
            throw new VASTException("VAST IOException: " + e.getMessage() + " URL:" + urlString, e, 301);
        }

    }

    /**
     * Each value is appended through Uri.Builder as a query parameter. Booleans become 1 or 0, so
     * optOut true and ic false give optOut=1 and ic=0.
     */
    private static String buildRequestUrl(String baseUrl, String placeId, List<String> ignoreList, String appId, int messageID, String sessionId, int sessionTime, String transactionID, boolean optOut, boolean ic, boolean ie) {
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        uriBuilder.appendQueryParameter("placeid", placeId);
        uriBuilder.appendQueryParameter("excludeAds", buildExcludeParam(ignoreList));
        uriBuilder.appendQueryParameter("applicationID", appId);
        uriBuilder.appendQueryParameter("sessionID", sessionId);
        uriBuilder.appendQueryParameter("messageID", Integer.toString(messageID));
        uriBuilder.appendQueryParameter("sessionTime", Integer.toString(sessionTime));
        uriBuilder.appendQueryParameter("transactionID", transactionID);
        uriBuilder.appendQueryParameter("optOut", optOut ? "1" : "0");
        uriBuilder.appendQueryParameter("ic", ic ? "1" : "0");
        uriBuilder.appendQueryParameter("ie", ie ? "1" : "0");

        return uriBuilder.build().toString();
    }

    /**
     * Wraps each ad id in parentheses and concatenates them, so [a, b] becomes (a)(b) and an empty
     * list gives an empty string. The list must not be null, since the loop iterates it directly.
     */
    private static String buildExcludeParam(List<String> ignoreList) {
        StringBuilder sb = new StringBuilder();
        for (String adId : ignoreList) {
            sb.append("(").append(adId).append(")");
        }
        return sb.toString();
    }

    public static final String wrapperUrl = "https://ads.example/vast/Wrapper3.txt";

    /**
     * Walks the cache entries for placeId until one parses and contains no ad id from the
     * configured exclude list. Each rejected entry is deleted and the lookup repeated, so the loop
     * ends on an accepted entry or when none remain, and null is returned in the latter case. On
     * success it marks the context as loaded from cache with the entry's timestamp. Errors outside
     * the per-entry handling are reported and also give null.
     */
    public static List<VastAd> loadCachedAds(String placeId, AdRequestContext requestContext, AdCacheStore cacheStore) {

        CachedAdEntry entry = null;
        InputStream is = null;
        List<VastAd> ret = null;
        LocalAdCache localAdCache = cacheStore.getLocalAdCache();

        HashSet<String> excludeList = new HashSet<>(BrivalixSDK.GetCurrentConfiguration().getExcludedAdIDs());

        try {
            entry = localAdCache.findEntry(placeId);

            while (entry != null) {
                try {
                    is = localAdCache.openEntry(entry);
                    ret = VastParser.parse(is);

                    for (VastAd ad : ret) {
                        if (excludeList.contains(ad.adId)) {
                            // Throwing here routes the entry into the catch below, so cached
                            // excluded ads are deleted the same way as unreadable entries.
                            throw new Exception("Excluded AdID found in cache; throwing Exception to trigger deletion");
                        }
                    }

                    requestContext.cachedAt = entry.cachedAt;
                    requestContext.loadedFromCache = true;
                    break;

                } catch (Exception ee) {
                    // Drop the unusable entry and try the next one
                    ret = null;
                    if (is != null) {
                        is.close();
                    }
                    localAdCache.deleteEntry(entry);
                    entry = localAdCache.findEntry(placeId);
                }
            }
        } catch (Exception e) {
            BrivalixSDK.HandleError(new SDKException("Error loading ad from LocalAdCache", e));
            return null;
        } finally {
            // The last opened stream is closed here; those of rejected entries are closed as
            // they are dropped.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return ret;

    }

    /**
     * When caching is enabled, the whole response is first read into memory so it can be both
     * stored and parsed. Each consumer gets its own ByteArrayInputStream over the same bytes, so
     * both read from the start. An IOException while caching only logs a warning, and parsing
     * still goes ahead.
     */
    public static List<VastAd> fetchAndParse(String requestUrl, byte[] payload, String placeId, AdCacheStore cacheStore) throws VASTException {
        InputStream is = openPostStream(requestUrl, payload);

        if (BrivalixSDK.GetCurrentConfiguration().isAdCachingEnabled() && cacheStore != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int byteRead;
                byte data[] = new byte[1024];
                // read returns -1 only at end of stream, so the loop copies the body in chunks of
                // up to 1024 bytes until then.
                while ((byteRead = is.read(data)) >= 0) {
                    baos.write(data, 0, byteRead);
                }
                is.close();

                byte[] buffer = baos.toByteArray();
                is = new ByteArrayInputStream(buffer);

                cacheStore.cacheResponse(placeId, new ByteArrayInputStream(buffer));
            } catch (IOException e) {
                BrivalixSDK.Log.warning("Error caching VASTResponse: " + e.getMessage());
            }
        }
        return VastParser.parse(is);
    }

    private static void reportError(VASTException e) {
        BrivalixSDK.Log.error("VAST error " + e.errorCode + ": " + e.getMessage());
    }

    /**
     * Retries on VastAdError codes 303 and 300 while retries is above zero. Before each retry it
     * adds the failing ad id, when set, to the ignore list. With retries 10 there are at most 11
     * requests. Other errors, and the failure once retries reaches zero, are rethrown. It passes
     * an empty placement and no cache store, so the cache is never consulted.
     */
    private static void fetchWithRetry(ArrayList<String> ignoreList, int retries) throws VASTException {
        VastResponse resp = null;
        AdRequestContext context = new AdRequestContext("");

        if (ignoreList == null) {
            ignoreList = new ArrayList<>();
        }

        try {
            resp = fetchAds(wrapperUrl, "", ignoreList, context, null);
        } catch (VastAdError error) {
            if ((error.errorCode == 303 || error.errorCode == 300) && retries > 0) {
                if (error.adId != null) {
                    ignoreList.add(error.adId);
                }
                fetchWithRetry(ignoreList, retries - 1);
            } else {
                throw error;
            }
        }

        if (resp != null) {
            BrivalixSDK.Log.info("VAST Reqeust OK");
        }
    }

    public static void main(String args[]) {
        try {
            fetchWithRetry(null, 10);
        } catch (VASTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes each configured data blob into one JSON array, encodes it as UTF-8 and passes it
     * through PayloadCrypto.encode with the configured compression and encryption mode. Returns
     * null when no blobs are configured or on any exception. An unknown blob name is reported and
     * skipped, and the array is written without it.
     */
    private static byte[] buildPayload() {
        byte[] payload = null;

        try {
            SDKConfig config = BrivalixSDK.GetCurrentConfiguration();
            List<String> dataBlobs = config.getAdRequestDataBlobs();

            if (dataBlobs != null && dataBlobs.size() > 0) {

                StringWriter stringWriter = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(stringWriter);

                jsonWriter.beginArray();

                for (String blobName : dataBlobs) {
                    DataBlob db = BrivalixSDK.Analytics.getDataBlob(blobName);
                    if (db != null) {
                        db.writeTo(jsonWriter);
                    } else {
                        BrivalixSDK.HandleError(new SDKException("Unknown data blob: " + blobName));
                    }
                }

                jsonWriter.endArray();
                jsonWriter.flush();

                byte[] bytes = stringWriter.toString().getBytes("utf-8");

                BrivalixSDK.Log.info("Encoding ad payload: " + config.isCompressionEnabled() + " " + config.getEncryptionMode());
                payload = PayloadCrypto.encode(bytes, config.isCompressionEnabled(), config.getEncryptionMode());
            }
        } catch (Exception e) {
            BrivalixSDK.HandleError(new SDKException("Error generating ad request body", e));
            payload = null;
        }
        return payload;
    }

    /**
     * Carries an ad-level error code with no cause. adId, when set by the thrower, is what
     * fetchWithRetry adds to the ignore list before retrying.
     */
    public static class VastAdError extends VASTException {

        private static final long serialVersionUID = -2050063322639354892L;
        public String adId = null;
        public String details = null;

        public VastAdError(String msg, int errorCode) {
            super(msg, null, errorCode);
        }
    }
}
