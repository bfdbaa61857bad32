/*
 * Base for a schema field: reads the common flags, default and allowed values from a field's JSON
 * and keeps them for subclasses that hold typed values. Numeric flags use -1 for unset, and their
 * is-methods test for 0 or more; setting a primary index also makes the field required. Parsing
 * and storing the default is left to subclasses, which draw random values through getRandom and
 * pick from copies returned by getValidValues.
 */
package com.cisco.common.data.entity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Node extends RootObject {
	private static final String requiredKey = "required";
	private static final String primaryKey = "primary";
	private static final String indexKey = "index";
	private static final String dimensionKey = "dimension";
	private static final String distributedKey = "distributed";
	private static final String partitionedKey = "partitioned";
	private static final String defaultKey = "default";
	private static final String validValuesKey = "values";

	/**
	 * One unseeded generator per node, used by all of its random draws.
	 */
	private Random random = new Random();

	private boolean required = false;
	/**
	 * -1 marks these positions as unset; isPrimary, isDistributed and isPartitioned test for 0 or
	 * more.
	 */
	private int primary = -1;
	private int distributed = -1;
	private int partitioned = -1;
	private int indexType = -1;

	private boolean isDimension = false;

	private Set<Object> validValues = new HashSet<Object>();

	public Node(String key) {
		super(key);
	}

	public abstract void setDefaultValue(Object rawData);

	public abstract Object getDefaultValue();

	@Override
	public void init(JSONObject json) {
		if (json == null) {
			throw new IllegalArgumentException("schema json to load is null");
		}
		try {
			// Keys absent from the JSON leave current settings; any exception, including one from
			// a subclass's setDefaultValue, is rethrown as IllegalArgumentException with only its
			// message.
			if (json.has(indexKey)) {
				this.setIndexType(json.getInt(indexKey));
			}
			if (json.has(dimensionKey)) {
				this.isDimension = json.getBoolean(dimensionKey);
			}

			if (json.has(requiredKey)) {
				this.required = json.getBoolean(requiredKey);
			}
			if (json.has(primaryKey)) {
				this.setPrimary(json.getInt(primaryKey));
			}
			if (json.has(partitionedKey)) {
				this.setPartitioned(json.getInt(partitionedKey));
			}
			if (json.has(distributedKey)) {
				this.setDistributed(json.getInt(distributedKey));
			}

			// Read after required and primary, so parsing the default sees the final required
			// flag.
			if (json.has(defaultKey)) {
				this.setDefaultValue(json.get(defaultKey));
			}
			if (json.has(validValuesKey)) {
				this.setValidValues(json.getJSONArray(validValuesKey));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(String.format("init schema: %s", e.getMessage()));
		}
	}

	public void setValidValues(Object rawData) {
		Iterator<Object> iterator = null;
		// Accepts a JSONArray, List or Set and replaces the whole set; null leaves it unchanged
		// and any other type throws.
		if (rawData instanceof JSONArray) {
			iterator = ((JSONArray) rawData).iterator();
		} else if (rawData instanceof List<?>) {
			iterator = ((List<Object>) rawData).iterator();
		} else if (rawData instanceof Set<?>){
			iterator = ((Set<Object>) rawData).iterator();
		}

		if (iterator != null) {
			this.validValues.clear();

			while(iterator.hasNext()) {
				this.validValues.add(iterator.next());
			}
		} else if (rawData != null) {
			throw new IllegalArgumentException(String.format("valid values is not array: %s", rawData));
		}
	}

	public void setIndexType(int value) {
		this.indexType = value;
	}

	public int getIndexType() {
		return this.indexType;
	}

	public void setDimension(boolean value) {
		this.isDimension = value;
	}

	public boolean isDimension() {
		return this.isDimension;
	}

	public void setRequired(boolean value) {
		this.required = value;
	}

	public boolean isRequired() {
		return this.required;
	}

	public void setPrimary(int value) {
		this.primary = value;
		// A primary index of 0 or more forces required; setting -1 later does not clear it.
		if (this.primary >= 0) {
			this.required = true;
		}
	}

	public int getPrimary() {
		return this.primary;
	}

	public boolean isPrimary() {
		return this.primary >= 0;
	}

	/**
	 * Text of the current value from get, or null when there is none.
	 */
	public String getPrimaryCode() {
		String code = null;
		Object value = this.get();
		if (value != null) {
			code = String.valueOf(value);
		}
		return code;
	}

	public void setPartitioned(int value) {
		this.partitioned = value;
	}

	public int getPartitioned() {
		return this.partitioned;
	}

	public boolean isPartitioned() {
		return this.partitioned >= 0;
	}

	public void setDistributed(int value) {
		this.distributed = value;
	}

	public int getDistributed() {
		return this.distributed;
	}

	public boolean isDistributed() {
		return this.distributed >= 0;
	}

	/**
	 * A call with a Set-typed argument binds to this overload and throws on null, unlike the
	 * Object form, which ignores null.
	 */
	public void setValidValues(Set<Object> values) {
		if (values == null) {
			throw new IllegalArgumentException("valid values to set is null");
		}
		this.validValues.clear();
		this.validValues.addAll(values);
	}

	public Set<Object> getValidValues() {
		// Returns a copy, so callers cannot change the node's set.
		return new HashSet<Object>(validValues);
	}

	protected Random getRandom() {
		return this.random;
	}
}
