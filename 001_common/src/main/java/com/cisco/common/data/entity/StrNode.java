/*
 * A string schema node: values are taken from any object via toString, checked against an exact
 * length or a maximum length, and generated from the valid-value list or from random UUID text
 * fitted to those limits. init reads the length settings from JSON after the base class init. set
 * and setDefaultValue both go through parse, so a default must obey the length rules in force when
 * it is set.
 */
package com.cisco.common.data.entity;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class StrNode extends Node {
	private String value = null;
	private String defaultValue = null;
	private Integer length = null;
	private Integer maxLength = null;

	private static final String lengthKey = "length";
	private static final String maxLengthKey = "maxLength";

	public StrNode(String key) {
		super(key);
	}

	@Override
	public void init(JSONObject json) {
		// initialize base class first
		super.init(json);

		try {
			// When both keys are present only "length" is applied.
			if (json.has(lengthKey)) {
				setLength(json.getInt(lengthKey));
			} else if (json.has(maxLengthKey)) {
				setMaxLength(json.getInt(maxLengthKey));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(String.format("init string schema: %s", e.getMessage()));
		}
	}

	@Override
	public void set(Object data) {
		this.value = parse(data);
	}

	@Override
	public String get() {
		return value;
	}

	@Override
	public String parse(Object rawData) {
		String value = null;
		if (rawData instanceof String) {
			value = (String) rawData;
		} else if (rawData == null) {
			value = getDefaultValue();
		} else {
			value = rawData.toString();
		}

		// A null input with no default gives null, which is accepted only when the node is not
		// required.
		if (value == null) {
			if (this.isRequired()) {
				throw new IllegalArgumentException("value cannot be null");
			}
		} else {
			if (length != null && value.length() != length) {
				throw new IllegalArgumentException(String.format("value length is not %d", length));
			}
			if (maxLength != null && value.length() > maxLength) {
				throw new IllegalArgumentException(String.format("value length > max %d", maxLength));
			}
		}

		return value;
	}

	@Override
	public String generate() {
		String result = null;
		if (getValidValues().isEmpty()) {
			// no valid value list, generate a UUID string, repeated or cut to the node's length
			StringBuilder builder = new StringBuilder(UUID.randomUUID().toString());
			// A UUID string has 36 characters: for length 50 a second UUID is appended, giving 72,
			// and the text is cut to 50. With only maxLength 10 the first 10 characters are kept,
			// and with no limit all 36 are kept.
			while (length != null && builder.length() < length) {
				builder.append(UUID.randomUUID());
			}
			Integer size = length != null ? length : maxLength;
			if (size != null && builder.length() > size) {
				builder.setLength(size);
			}
			result = builder.toString();
		} else {
			// generate a value in valid value list randomly
			int index = getRandom().nextInt(getValidValues().size());

			Iterator<Object> iter = getValidValues().iterator();
			for (int i = 0; i < index; i++) {
				iter.next();
			}
			Object value = iter.next();

			// A non-String entry falls back to the default, or to null when none is set.
			if (value instanceof String) {
				result = (String) value;
			} else {
				if (getDefaultValue() != null) {
					result = getDefaultValue();
				}
			}
		}

		this.value = result;

		return result;
	}

	@Override
	public void setDefaultValue(Object rawData) {
		// parse(null) returns the current default, so passing null keeps the existing default, or
		// throws if the node is required and has none.
		this.defaultValue = parse(rawData);
	}

	@Override
	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setLength(int length) {
		if (length > 0) {
			this.length = length;
		} else {
			throw new IllegalArgumentException("invalid length value");
		}
	}

	public Integer getLength() {
		return this.length;
	}

	public void setMaxLength(int length) {
		if (length > 0) {
			this.maxLength = length;
		} else {
			throw new IllegalArgumentException("invalid max length value");
		}
	}

	public Integer getMaxLength() {
		return this.maxLength;
	}
}
