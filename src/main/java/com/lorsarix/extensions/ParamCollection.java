/*
 * Parses "key:value,key:value" text into a map that replaces the previous contents.
 */
package com.lorsarix.extensions;

import java.util.HashMap;

/**
 * Parameters in the engine's "key:value,key:value" form.
 */
public class ParamCollection {
	private HashMap<String, String> values = new HashMap<String, String>();

	public void fromString(String params) {
		values.clear();
		for (String pair : params.split(",")) {
			int colon = pair.indexOf(':');
			// Pairs with no colon, or starting with one, are skipped; "a:b:c" maps a to "b:c", and
			// a repeated key keeps its last value.
			if (colon > 0) {
				values.put(pair.substring(0, colon), pair.substring(colon + 1));
			}
		}
	}

	public String value(String key) {
		return values.get(key);
	}
}
