/*
 * Serializable pair of string key and value, read through getters.
 */
package cynotor.immnavigator;

import java.io.Serializable;

public final class LabelPair implements Serializable {

	private String key, value;

	public LabelPair() {
		super();
	}

	public final String getValue() {
		return value;
	}

	public final String getKey() {
		return key;
	}

}
