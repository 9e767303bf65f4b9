/*
 * Writes ad responses into the per-place folders of a LocalAdCache, naming each file by its save
 * time so findEntry can pick the newest.
 */
package co.brivalix.localstore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class AdCacheStore {
    private final LocalAdCache localAdCache;

    public AdCacheStore(File folder) {
        localAdCache = new LocalAdCache(folder);
    }

    public LocalAdCache getLocalAdCache() {
        return localAdCache;
    }

    /**
     * Synchronized so that two saves on this store never choose the same file name.
     */
    public synchronized void cacheResponse(String placeId, InputStream response) throws IOException {
        File placeFolder = localAdCache.placeFolder(placeId);
        placeFolder.mkdirs();
        long cachedAt = System.currentTimeMillis();
        // Advances past names already taken, e.g. two saves in the same millisecond get t and t+1.
        while (new File(placeFolder, Long.toString(cachedAt)).exists()) {
            cachedAt++;
        }
        // Files.copy reads the stream to its end and fails if the target already exists; the
        // caller closes the stream.
        Files.copy(response, new File(placeFolder, Long.toString(cachedAt)).toPath());
    }
}
