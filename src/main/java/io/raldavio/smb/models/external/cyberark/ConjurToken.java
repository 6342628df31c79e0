/*
 * Keeps a Conjur token's raw text next to its parsed body and turns the raw text into a header
 * value.
 */
package io.raldavio.smb.models.external.cyberark;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.codec.binary.Base64;

public class ConjurToken {

	/**
	 * Gson target for the token JSON; protected is a Java keyword, so that key is mapped onto
	 * protectedText.
	 */
	public static class Body {
		@SerializedName("protected")
		public String protectedText;
		@SerializedName("payload")
		public String payload;
		@SerializedName("signature")
		public String signature;
		@SerializedName("expiration")
		private String expiration;
	}

	private final String raw;
	private final Body body;

	public ConjurToken(String raw, Body body) {
		this.raw = raw;
		this.body = body;
	}

	/**
	 * Wraps the Base64 of the raw text in quotes: for example, raw "ab" gives Token token="YWI=".
	 */
	public String toHeader() {
		return "Token token=\"" + toBase64() + "\"";
	}

	private String toBase64() {
		return Base64.encodeBase64String(raw.getBytes());
	}
}
