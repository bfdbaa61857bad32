/*
 * Holds a nullable Boolean value and default, both filled through parse, which takes a Boolean or
 * String and falls back to the default on null; generate overwrites the value with a random
 * boolean.
 */
package com.cisco.common.data.entity;

public class BoolNode extends Node {
	
	private Boolean value = null;
	private Boolean defaultValue = null;

	public BoolNode(String key) {
		super(key);
	}

	@Override
	public void set(Object data) {
		value = parse(data);
	}

	@Override
	public Boolean get() {
		return value;
	}

	@Override
	public Boolean generate() {
		value = this.getRandom().nextBoolean();
		return value;
	}

	@Override
	public Boolean parse(Object rawData) {
		if (rawData instanceof Boolean) {
			return (Boolean) rawData;
		} else if (rawData instanceof String) {
			// Only "true", in any case, yields true; any other string, such as "yes", gives false.
			return Boolean.parseBoolean((String) rawData);
		} else {
			if (null == rawData) {
				return getDefaultValue();
			}
			
			throw new IllegalArgumentException("invalid string value to parse");
		}
	}

	@Override
	public void setDefaultValue(Object rawData) {
		// A null argument returns the current default, leaving it unchanged.
		defaultValue = parse(rawData);
	}

	@Override
	public Boolean getDefaultValue() {
		return this.defaultValue;
	}
}
