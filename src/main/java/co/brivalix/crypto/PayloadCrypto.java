/*
 * Prepares a byte payload for sending: it optionally gzips it, then optionally encrypts it with
 * AES-GCM using the key from the current SDK configuration, and returns the transformed bytes.
 */
package co.brivalix.crypto;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayloadCrypto {
    private static final String AES_GCM = "AES/GCM/NoPadding";

    /**
     * Reports whether this runtime provides AES/GCM/NoPadding; getInstance throws a
     * GeneralSecurityException subtype when it does not.
     */
    public static boolean isEncryptionSupported() {
        try {
            Cipher.getInstance(AES_GCM);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public static byte[] encode(byte[] data, boolean compress, SDKConfig.EncryptionMode mode) throws IOException, GeneralSecurityException {
        // Compression comes before encryption because ciphertext does not compress.
        if (compress) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            data = out.toByteArray();
        }
        if (mode == SDKConfig.EncryptionMode.AES) {
            // Each call gets a fresh random 12-byte IV, since GCM needs a distinct IV for every
            // message under one key.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_GCM);
            // The key length picks the AES variant (16, 24 or 32 bytes), and doFinal appends the
            // 128-bit tag.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BrivalixSDK.GetCurrentConfiguration().encryptionKey, "AES"), new GCMParameterSpec(128, iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The output is the IV followed by ciphertext plus tag, e.g. 100 input bytes give 12 +
            // 100 + 16 = 128; a decoder takes the first 12 bytes as the IV.
            out.write(iv);
            out.write(cipher.doFinal(data));
            data = out.toByteArray();
        }
        return data;
    }
}
