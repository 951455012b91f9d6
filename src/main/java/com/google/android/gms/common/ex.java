/*
 * Passes its bytes up to i.bc unchanged, and its b() override returns the result of i.a_2.a.
 */
package com.google.android.gms.common;

final class ex extends i.bc {

    ex(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }
}
