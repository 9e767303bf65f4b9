/*
 * Pairs a cached ad file with the time encoded in its name.
 */
package co.brivalix.localstore;

import java.io.File;
import java.util.Date;

public class CachedAdEntry {
    public final File file;
    public final Date cachedAt;

    public CachedAdEntry(File file, Date cachedAt) {
        this.file = file;
        this.cachedAt = cachedAt;
    }
}
