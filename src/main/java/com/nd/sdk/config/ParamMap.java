package com.nd.sdk.config;

import java.util.HashMap;


public final class ParamMap extends HashMap {

	// Ignores null names and stores null values as empty strings.
	public final Object putNonNull(Object name, Object value) {
		if (name == null) {
			return null;
		}
		if (value == null) {
			return put(name, EMPTY_VALUE);
		}
		else {
			return put(name, value);
		}
	}

	private static final Object EMPTY_VALUE = "";
}
