/*
 * Reads the on-disk ad cache, which has one folder per place and names each file by the
 * millisecond time it was saved; findEntry uses those names to choose the newest entry.
 */
package co.brivalix.localstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class LocalAdCache {
    private final File folder;

    public LocalAdCache(File folder) {
        this.folder = folder;
    }

    File placeFolder(String placeId) {
        // URL-encoding keeps any place ID to one path segment, e.g. "a/b" becomes "place_a%2Fb".
        return new File(folder, "place_" + URLEncoder.encode(placeId, StandardCharsets.UTF_8));
    }

    public CachedAdEntry findEntry(String placeId) {
        CachedAdEntry newest = null;
        // listFiles returns null when the folder does not exist, which leads to a null result
        // below.
        File[] files = placeFolder(placeId).listFiles();
        if (files != null) {
            for (File file : files) {
                // Every file name here must parse as a long; otherwise NumberFormatException
                // escapes.
                long cachedAt = Long.parseLong(file.getName());
                // The comparison is strictly greater, so on equal times the file listed first
                // stays.
                if (newest == null || cachedAt > newest.cachedAt.getTime()) {
                    newest = new CachedAdEntry(file, new Date(cachedAt));
                }
            }
        }
        return newest;
    }

    /**
     * The caller must close the returned stream.
     */
    public InputStream openEntry(CachedAdEntry entry) throws IOException {
        return new FileInputStream(entry.file);
    }

    public void deleteEntry(CachedAdEntry entry) {
        entry.file.delete();
    }
}
