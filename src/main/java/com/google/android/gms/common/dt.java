/*
 * Forwards its bytes to i.bc and answers b() with the array from i.a_2.a.
 */
package com.google.android.gms.common;

final class dt extends i.bc {
    dt(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
