/*
 * Stores downloaded video bytes in one folder, one file per URL, and fileFor gives the path that
 * both store and any reader use.
 */
package co.brivalix.ads;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCache {
    private final File folder;

    public VideoCache(File folder) {
        this.folder = folder;
    }

    /**
     * The name is the URL's hashCode as eight lowercase hex digits, e.g. a hash of -1 gives
     * "ffffffff", since negative hashes print as their unsigned bits.
     */
    public File fileFor(String url) {
        return new File(folder, String.format("%08x", url.hashCode()));
    }

    public void store(String url, byte[] data) {
        // Creates the folder on first use; an existing file for the same URL is overwritten.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            out.write(data);
        } catch (IOException e) {
            BrivalixSDK.HandleError(new SDKException("Could not cache video " + url, e), false);
        }
    }
}
