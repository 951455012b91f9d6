/*
 * Forwards a byte array to ByteArrayBase; its getBytes override returns ByteArrayHelper's bytes
 * for a constant string.
 */
package com.google.android.gms.common;

import bytes.ByteArrayBase;
import bytes.ByteArrayHelper;

final class q extends ByteArrayBase {
    q(byte[] hash) {
        super(hash);
    }

    @Override
    protected final byte[] getBytes() {
        return ByteArrayHelper.toBytes("");
    }
}
