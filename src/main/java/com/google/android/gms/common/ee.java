/*
 * Subclass of i.bc that passes its bytes to the superclass and overrides b() to return i.a_2.a's
 * result.
 */
package com.google.android.gms.common;

final class ee extends i.bc {
    ee(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a_2.a("");
    }


}
