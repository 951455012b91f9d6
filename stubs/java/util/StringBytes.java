// Stand-in for a renamed Play-services internal helper: a string's bytes as ISO-8859-1.
package util;

import java.nio.charset.StandardCharsets;

public final class StringBytes {
    private StringBytes() {
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
