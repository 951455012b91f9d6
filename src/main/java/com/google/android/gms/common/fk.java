/*
 * Hands the constructor's bytes to ByteData and overrides getBytes to return a ByteDecoder.decode
 * result.
 */
package com.google.android.gms.common;

final class fk extends data.ByteData {

    fk(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getBytes() {
        return data.ByteDecoder.decode("");
    }
}
