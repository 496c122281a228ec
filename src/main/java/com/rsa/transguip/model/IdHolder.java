/*
 * Gson maps the JSON key "id" onto the single long field.
 */
package com.rsa.transguip.model;

import com.google.gson.annotations.SerializedName;

public final class IdHolder {
	@SerializedName("id") public long id;
}
