/*
 * Static facade for the SDK's process-wide state: the configuration, app and session IDs set by
 * Start, console logging, error reporting, a shared video cache and analytics counters.
 * PayloadCrypto reads its key through GetCurrentConfiguration at each call, so a later Start
 * changes what it uses.
 */
package co.brivalix.sdk;

import co.brivalix.ads.VideoCache;
import co.brivalix.analytics.DataBlob;
import co.brivalix.errorhandling.SDKException;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BrivalixSDK {
    /**
     * A default config exists before Start, so readers get null only if Start is passed null.
     */
    private static SDKConfig configuration = new SDKConfig();
    private static String appID;
    private static String sessionID;
    private static long sessionStart;

    /**
     * Each call replaces the configuration and opens a new session with a fresh ID and start time;
     * no call ends a session.
     */
    public static void Start(String appID, SDKConfig configuration) {
        BrivalixSDK.appID = appID;
        BrivalixSDK.configuration = configuration;
        sessionID = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
        Log.info("Session " + sessionID + " opened for " + appID);
    }

    public static SDKConfig GetCurrentConfiguration() {
        return configuration;
    }

    public static String GetAppID() {
        return appID;
    }

    public static String GetSessionID() {
        return sessionID;
    }

    public static int GetSessionTime() {
        // Whole seconds since Start, truncated, e.g. 2500 ms gives 2; the result is 0 before any
        // Start.
        return sessionID == null ? 0 : (int) ((System.currentTimeMillis() - sessionStart) / 1000);
    }

    /**
     * This default path prints the stack trace as well as the log line.
     */
    public static void HandleError(SDKException e) {
        HandleError(e, true);
    }

    public static void HandleError(SDKException e, boolean printStackTrace) {
        // The cause is appended through its toString, e.g. "... caused by java.io.IOException:
        // disk full".
        Log.error(e.getMessage() + (e.getCause() == null ? "" : " caused by " + e.getCause()));
        if (printStackTrace) {
            e.printStackTrace();
        }
    }

    /**
     * Console logger: debug and info go to standard output, warning and error go to standard
     * error, and each line is prefixed with a level letter.
     */
    public static class Log {
        public static void debug(String message) {
            System.out.println("D/Brivalix: " + message);
        }

        public static void info(String message) {
            System.out.println("I/Brivalix: " + message);
        }

        public static void warning(String message) {
            System.err.println("W/Brivalix: " + message);
        }

        public static void error(String message) {
            System.err.println("E/Brivalix: " + message);
        }
    }

    public static class Ads {
        public static boolean limitAdTracking = false;
        /**
         * Created once, when Ads is first used, in the folder brivalix-video under the JVM temp
         * directory.
         */
        private static final VideoCache videoCache = new VideoCache(new File(System.getProperty("java.io.tmpdir"), "brivalix-video"));

        public static VideoCache GetVideoCache() {
            return videoCache;
        }

        public static boolean GetTrackingInfoisLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    public static class Analytics {
        /**
         * The first getNextMessageID returns 1, and the atomic increment keeps IDs unique across
         * threads.
         */
        private static final AtomicInteger messageID = new AtomicInteger();
        private static final Map<String, DataBlob> dataBlobs = new ConcurrentHashMap<>();

        public static int getNextMessageID() {
            return messageID.incrementAndGet();
        }

        public static void registerDataBlob(DataBlob dataBlob) {
            // Blobs are keyed by name, so registering another blob with the same name replaces the
            // earlier one; a null name throws because ConcurrentHashMap rejects null keys.
            dataBlobs.put(dataBlob.name, dataBlob);
        }

        public static DataBlob getDataBlob(String name) {
            // Returns null when no blob has that name.
            return dataBlobs.get(name);
        }
    }
}
