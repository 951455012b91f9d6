/*
 * Like its neighbours, passes constructor bytes to ByteData; getBytes returns whatever
 * ByteDecoder.decode yields.
 */
package com.google.android.gms.common;

final class fl extends data.ByteData {

    fl(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getBytes() {
        return data.ByteDecoder.decode("");
    }
}
