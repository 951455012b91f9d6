/*
 * Passes its constructor bytes to i.bc and answers b through i.a_2.a.
 */
package com.google.android.gms.common;

final class dk extends i.bc {
  
  dk(final byte[] bytes) {
    super(bytes);
    
  }
  
  @Override
  protected final byte[] b() {
    return i.a_2.a("");
    
  }
  
}
