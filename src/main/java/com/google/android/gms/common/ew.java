/*
 * Hands its byte array to the i.bc constructor and answers b() with whatever i.a_2.a returns for
 * its argument.
 */
package com.google.android.gms.common;

final class ew extends i.bc {

    ew(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
