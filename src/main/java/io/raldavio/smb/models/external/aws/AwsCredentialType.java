/*
 * Maps stored lowercase keys to the two AWS credential modes, and each constant overrides toString
 * to give a display name.
 */
package io.raldavio.smb.models.external.aws;

import org.apache.commons.lang.NotImplementedException;

public enum AwsCredentialType {

	EXPLICIT("explicit") {
		@Override
		public String toString() {
			return "Explicit";
		}
	},
	IMPLICIT("implicit") {
		@Override
		public String toString() {
			return "Implicit";
		}
	};

	private final String key;

	AwsCredentialType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The match is exact and case-sensitive: "explicit" returns EXPLICIT, but "Explicit", null or
	 * any other string throws NotImplementedException.
	 */
	public static AwsCredentialType fromKey(String key) {
		if (key == null) {
			throw new NotImplementedException();
		}
		switch (key) {
			case "explicit":
				return EXPLICIT;
			case "implicit":
				return IMPLICIT;
			default:
				throw new NotImplementedException();
		}
	}
}
