/*
 * Passes its byte array to the superclass, and overrides b() to return what i.a_2.a gives for an
 * empty string.
 */
package com.google.android.gms.common;

final class ev extends i.bc {
    ev(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
