/*
 * Passes a byte array up to i.bc; b() returns i.a_2.a's result.
 */
package com.google.android.gms.common;

final class gq extends i.bc {
    gq(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
