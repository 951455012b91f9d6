/*
 * Hands its constructor's byte array to ByteArrayBase and answers getBytes by converting a
 * constant string.
 */
package com.google.android.gms.common;

import bytes.ByteArrayBase;
import bytes.ByteArrayHelper;

final class p extends ByteArrayBase {
    p(byte[] hash) {
        super(hash);
    }

    @Override
    protected final byte[] getBytes() {
        return ByteArrayHelper.toBytes("");
    }
}
