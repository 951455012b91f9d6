/*
 * Passes its byte array to i.bc and supplies b() through i.a_2.a.
 */
package com.google.android.gms.common;

final class db extends i.bc {

	db(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] b() {
		// The result does not depend on the bytes given to the constructor.
		return i.a_2.a("");
	}
}
