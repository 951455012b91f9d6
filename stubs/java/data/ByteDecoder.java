// Stand-in for a renamed Play-services internal helper: a string's bytes as ISO-8859-1.
package data;

import java.nio.charset.StandardCharsets;

public final class ByteDecoder {
    private ByteDecoder() {
    }

    public static byte[] decode(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
