/*
 * Passes its byte array to i.bc and supplies b() through i.a_2.a.
 */
package com.google.android.gms.common;

final class da extends i.bc {

	da(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] b() {
		// The result does not depend on the bytes given to the constructor.
		return i.a_2.a("");
	}
}
