/*
 * Stores the given bytes through the ByteData constructor; getBytes is answered by
 * ByteDecoder.decode.
 */
package com.google.android.gms.common;

final class fm extends data.ByteData {

    fm(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getBytes() {
        return data.ByteDecoder.decode("");
    }
}
