/*
 * Hands its constructor bytes to internal.BytesHolder; getBytes converts a string literal through
 * internal.ByteStrings.
 */
package com.google.android.gms.common;

final class fi extends internal.BytesHolder {

    fi(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getBytes() {
        return internal.ByteStrings.toBytes("");
    }
}
