/*
 * Subclasses ByteSource, handing the constructor's array to the superclass and overriding
 * createBytes with a fixed literal.
 */
package com.google.android.gms.common;

import util.ByteSource;
import util.StringBytes;

final class fr extends ByteSource {
    fr(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] createBytes() {
        return StringBytes.toBytes("");
    }
}
