/*
 * Abstract base for keyed schema nodes: each carries a non-empty key checked by setKey, and
 * subclasses supply parsing, generation and JSON initialization. init(String) parses the text and
 * hands the JSONObject to the subclass init, reporting bad JSON as IllegalArgumentException.
 */
package com.cisco.common.data.entity;

import org.json.JSONObject;

public abstract class RootObject {
	private String key;

	public RootObject(String key) {
		setKey(key);
	}

	abstract public void init(JSONObject json);

	abstract public void set(Object data);

	abstract public Object get();

	abstract public Object parse(Object rawData);

	abstract public Object generate();

	public void init(String jsonStr) {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
		} catch (Exception e) {
			throw new IllegalArgumentException(String.format("load schema data: %s", e.getMessage()));
		}

		init(json);
	}

	public void setKey(String key) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("key to set is null");
		} else {
			this.key = key;
		}
	}

	public String getKey() {
		return key;
	}
}
