// Stand-in for a renamed Play-services internal helper: a string's bytes as ISO-8859-1.
package i;

import java.nio.charset.StandardCharsets;

public final class a_2 {
    private a_2() {
    }

    public static byte[] a(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
