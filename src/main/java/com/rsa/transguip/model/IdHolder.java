package com.rsa.transguip.model;

public final class IdHolder {
	/**
	 * JSON field name for id.
	 */
	@com.a.b.a.a_2(a = "id") public long id;
}
