/*
 * Hands its byte array to the i.bc constructor and supplies b() from i.a_2.a.
 */
package com.google.android.gms.common;

final class ds extends i.bc {
    ds(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
