/*
 * Hands its byte array to the parent constructor unchanged and overrides one byte-returning
 * method.
 */
package com.google.android.gms.common;

final class cm extends i.bc {
  cm(byte[] keyBytes) {
    super(keyBytes);
  }
  
  @Override
  protected final byte[] b() {
    return i.a_2.a("");
  }
}
