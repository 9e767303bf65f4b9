/*
 * Mutable settings bag passed to BrivalixSDK.Start; the public fields and the getters expose the
 * same values.
 */
package co.brivalix.sdk;

import java.util.ArrayList;
import java.util.List;

public class SDKConfig {

    public enum EncryptionMode {
        NONE, AES
    }

    /**
     * The default is 256 * 1024 = 262144 bytes.
     */
    public int prefetchBytes = 256 * 1024;
    public int playbackThreshold = 25;
    public boolean videoCacheEnabled = false;
    public boolean adCachingEnabled = false;
    /**
     * The getters return these list objects themselves, so edits made through them change the
     * configuration.
     */
    public List<String> excludedAdIDs = new ArrayList<>();
    public boolean compressionEnabled = false;
    public List<String> adRequestDataBlobs = new ArrayList<>();
    public EncryptionMode encryptionMode = EncryptionMode.NONE;
    /**
     * Null by default; AES mode in PayloadCrypto needs it set to a 16, 24 or 32 byte key first.
     */
    public byte[] encryptionKey;

    public int getPrefetchBytes() {
        return prefetchBytes;
    }

    public int getPlaybackThreshold() {
        return playbackThreshold;
    }

    public boolean isVideoCacheEnabled() {
        return videoCacheEnabled;
    }

    public boolean isAdCachingEnabled() {
        return adCachingEnabled;
    }

    public List<String> getExcludedAdIDs() {
        return excludedAdIDs;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public List<String> getAdRequestDataBlobs() {
        return adRequestDataBlobs;
    }

    public EncryptionMode getEncryptionMode() {
        return encryptionMode;
    }
}
