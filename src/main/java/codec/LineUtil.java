/*
 * Holds helpers for reading text lines from a buffered source; readLine returns the text ending at
 * a known newline index and moves past its terminator.
 */
package codec;

import java.io.EOFException;

import x.g_2;

public abstract class LineUtil {
    public static final byte[] hexDigits;
    static {
        byte[] bytes = "0123456789abcdef".getBytes(j.a_2.a);
        hexDigits = bytes;
    }

    // Reads the line that ends at the given newline index, dropping a preceding '\r', then skips the terminator.
    public static final String readLine(g_2 source, long newline) throws EOFException {
        // 13 is '\r'. With newline 5 and '\r' at index 4, the text stops at 4 and 2 is skipped
        // instead of 1. The newline > 0 test keeps index -1 from being read.
        if (newline > 0 && source.g(newline - 1) == 13) {
            String line = source.n(newline - 1, j.a_2.a);
            source.o(2L);
            return line;
        }
        String line = source.n(newline, j.a_2.a);
        source.o(1L);
        return line;
    }
}
