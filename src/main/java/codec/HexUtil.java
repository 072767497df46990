/*
 * Converts hex characters to digit values, keeps the digits as chars for encoding, and finds by
 * binary search which directory entry a byte position falls under.
 */
package codec;

import okio.SegmentedByteString;

public abstract class HexUtil {
    public static final char[] hexChars;

    public static final int hexDigitValue(char c) {
        int value;
        // The ranges are half-open, since ':' follows '9', 'g' follows 'f' and 'G' follows 'F'. So
        // 'b' gives 11, 'F' gives 15, and any other character, such as 'x', throws.
        if ('0' > c || c >= ':') {
            if ('a' <= c && c < 'g') {
                value = (c - 'a') + 10;
            } else {
                if (!('A' <= c && c < 'G')) {
                    throw new IllegalArgumentException("Unexpected hex digit: " + c);
                }
                value = (c - 'A') + 10;
            }
        } else {
            value = c - '0';
        }
        return value;
    }

    // Returns the index of the segment that holds the byte at pos.
    public static final int findSegment(SegmentedByteString byteString, int pos) {
        // Searches for pos + 1 among the first segment-count entries of the directory, which must
        // be ascending.
        // With entries [3, 7, 10], pos 2 matches 3 and returns 0, while pos 3 misses and returns
        // insertion point 1.
        int target = pos + 1;
        int segmentCount = byteString.getSegments$okio().length;
        int[] directory = byteString.getDirectory$okio();
        int high = segmentCount - 1;
        int low = 0;
        while (true) {
            if (low <= high) {
                int mid = (low + high) >>> 1;
                int value = directory[mid];
                if (value < target) {
                    low = mid + 1;
                } else if (value <= target) {
                    return mid;
                } else {
                    high = mid - 1;
                }
            } else {
                // Not found: the insertion point is the segment that holds pos.
                return low;
            }
        }
    }

    static {
        char[] charArray = "0123456789abcdef".toCharArray();
        hexChars = charArray;
    }
}
