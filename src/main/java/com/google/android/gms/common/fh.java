/*
 * Hands its constructor bytes to internal.BytesHolder; getBytes converts a string literal through
 * internal.ByteStrings.
 */
package com.google.android.gms.common;

final class fh extends internal.BytesHolder {

    fh(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getBytes() {
        return internal.ByteStrings.toBytes("");
    }
}
