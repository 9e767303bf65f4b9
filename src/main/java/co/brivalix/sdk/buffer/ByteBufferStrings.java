/*
 * Reads a string stored as a varint byte count followed by that many UTF-8 bytes, leaving the
 * buffer positioned just after the string.
 */
package co.brivalix.sdk.buffer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteBufferStrings {
    public static String readString(ByteBuffer buffer) {
        int length = readVarint(buffer);
        byte[] data = new byte[length];
        buffer.get(data);
        String s = null;
        try {
            s = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return s;
    }

    // Reads a 7-bit variable-length integer, low groups first.
    private static int readVarint(ByteBuffer buffer) {

        int value = 0;
        int shift = 0;
        while (true) {
            byte b = buffer.get();
            // Each byte adds its low seven bits at the next shift: bytes 0xAC 0x02 give 44 + (2 <<
            // 7) = 300.
            value |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
            shift += 7;
        }
        return value;
    }
}
