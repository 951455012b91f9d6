/*
 * Subclasses ByteSource, forwarding its byte array unchanged to super and building createBytes
 * from one constant literal.
 */
package com.google.android.gms.common;

import util.ByteSource;
import util.StringBytes;

final class gk extends ByteSource {
    gk(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] createBytes() {
        return StringBytes.toBytes("");
    }
}
