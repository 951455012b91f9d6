/*
 * Hands its constructor bytes to the superclass and overrides b() to return the bytes that i.a_2.a
 * produces.
 */
package com.google.android.gms.common;

final class ch extends i.bc {
   ch(byte[] bytes) {
      super(bytes);
   }

   @Override
   protected final byte[] b() {
      return i.a_2.a("");
   }
}
