/*
 * Subclass of i.bc that hands its bytes to the superclass; b() returns i.a_2.a("").
 */
package com.google.android.gms.common;

final class cq extends i.bc {
    cq(byte[] bytes) { super(bytes); }
    @Override
    protected final byte[] b() { return i.a_2.a(""); }

}
