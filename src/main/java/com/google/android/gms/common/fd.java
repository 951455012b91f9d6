/*
 * Hands its constructor bytes up to the parent, and overrides b to return what a_2.a gives.
 */
package com.google.android.gms.common;

final class fd extends i.bc {
    fd(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
