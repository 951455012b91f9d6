/*
 * Passes a byte array to ByteArrayBase; getBytes returns ByteArrayHelper's conversion of a
 * constant string.
 */
package com.google.android.gms.common;

import bytes.ByteArrayBase;
import bytes.ByteArrayHelper;

final class m extends ByteArrayBase {
    m(byte[] hash) {
        super(hash);
    }

    @Override
    protected final byte[] getBytes() {
        return ByteArrayHelper.toBytes("");
    }
}
