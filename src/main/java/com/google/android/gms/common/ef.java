/*
 * Passes the given bytes to i.bc's constructor and overrides b to return what i.a_2.a produces.
 */
package com.google.android.gms.common;

final class ef extends i.bc {
	ef(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] b() {
		return i.a_2.a("");
	}
}
