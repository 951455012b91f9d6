/*
 * Passes a byte array to i.bc and overrides b() to return i.a_2.a("").
 */
package com.google.android.gms.common;

final class cp extends i.bc {
    cp(byte[] bytes) { super(bytes); }
    @Override
    protected final byte[] b() { return i.a_2.a(""); }
}
