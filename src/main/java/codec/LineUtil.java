/*
 * Holds helpers for reading text lines from a buffered source; readLine returns the text ending at
 * a known newline index and moves past its terminator.
 */
package codec;

import java.io.EOFException;

import java.nio.charset.StandardCharsets;

import okio.Buffer;

public abstract class LineUtil {
    public static final byte[] hexDigits;
    static {
        byte[] bytes = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        hexDigits = bytes;
    }

    // Reads the line that ends at the given newline index, dropping a preceding '\r', then skips the terminator.
    public static final String readLine(Buffer source, long newline) throws EOFException {
        // 13 is '\r'. With newline 5 and '\r' at index 4, the text stops at 4 and 2 is skipped
        // instead of 1. The newline > 0 test keeps index -1 from being read.
        if (newline > 0 && source.getByte(newline - 1) == 13) {
            String line = source.readString(newline - 1, StandardCharsets.UTF_8);
            source.skip(2L);
            return line;
        }
        String line = source.readString(newline, StandardCharsets.UTF_8);
        source.skip(1L);
        return line;
    }
}
