/*
 * Forwards the given bytes to i.bc, and overrides b() to return the array produced by i.a_2.a.
 */
package com.google.android.gms.common;

final class ey extends i.bc {

    ey(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
