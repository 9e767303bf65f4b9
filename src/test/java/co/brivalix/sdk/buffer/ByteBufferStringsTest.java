/*
 * Checks that ByteBufferStrings.readString reads consecutive length-prefixed UTF-8 strings and
 * leaves the buffer positioned right after each one.
 */
package co.brivalix.sdk.buffer;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ByteBufferStringsTest {

    @Test
    public void readsLengthPrefixedStringsBackToBack() {
        String longText = "player-".repeat(30);
        String accented = "Gün über 東京";
        byte[] first = longText.getBytes(StandardCharsets.UTF_8);
        byte[] second = accented.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(64 + first.length + second.length);
        // The 210-byte string gets a two-byte prefix: its low seven bits with the 0x80
        // continuation bit (0xD2), then 210 >> 7 = 1.
        buffer.put((byte) (0x80 | (first.length & 0x7f))).put((byte) (first.length >> 7)).put(first);
        // The 17 UTF-8 bytes fit in one prefix byte; the trailing 42 shows that nothing past the
        // second string was consumed.
        buffer.put((byte) second.length).put(second).put((byte) 42).flip();

        assertEquals(longText, ByteBufferStrings.readString(buffer));
        assertEquals(accented, ByteBufferStrings.readString(buffer));
        assertEquals(42, buffer.get());
    }
}
