// Stand-in for a renamed Play-services internal base class: holds a certificate's bytes
// for the package-private holders in com.google.android.gms.common (nothing calls them).
package data;

public abstract class ByteData {
    private final byte[] bytes;

    protected ByteData(byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] getBytes();
}
