/*
 * Hands its byte array to i.bc and overrides b() with the result of i.a_2.a.
 */
package com.google.android.gms.common;

final class w extends i.bc {
    w(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
