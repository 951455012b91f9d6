/*
 * Stores a byte array through i.bc and supplies b() as i.a_2.a("").
 */
package com.google.android.gms.common;

final class cv extends i.bc {
    cv(byte[] bytes) { super(bytes); }
    @Override
    protected final byte[] b() { return i.a_2.a(""); }
}
