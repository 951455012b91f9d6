/*
 * Hands its byte array to i.bc and overrides b() with the result of i.a_2.a.
 */
package com.google.android.gms.common;

final class z extends i.bc {
    z(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
