/*
 * Wraps one subscribed DSA update as a path, a Value and a millisecond timestamp, so subscriber
 * modules can queue it and worker threads can read it through the generic module-data accessors,
 * with the path serving as the label.
 */
package com.cisco.dslink.module;

import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

/**
 * value container of DSA subscriber module, 
 * which packages path and value which are subscribed.
 *
 */
public class DSLinkNodeValue implements IDSLinkModuleData {
	String path;
	
	Value value;
	
	long timestamp;
	
	public DSLinkNodeValue(String path, Value value) {
		// Stamps the wall-clock time when the update is wrapped, not when it was sent.
		this(path, value, System.currentTimeMillis());
	}

	public DSLinkNodeValue(String path, Value value, long timestamp) {
		this.path = path;
		this.value = value;
		this.timestamp = timestamp;
	}

	@Override
	public String getLabel() {
		return this.path;
	}

	@Override
	public void setLabel(String label) {
		this.path = label;
	}

	@Override
	public Value get() {
		return this.value;
	}
	
	@Override
	public String toString() {
		// STRING values give their raw text rather than Value's own formatting; a null value
		// throws here.
		if (this.value.getType() == ValueType.STRING) {
			return this.value.getString();
		}
		return this.value.toString();
	}
	
	@Override
	public void set(Object value) {
		if (value instanceof Value) {
			this.value = (Value)value;
		} else {
			throw new IllegalArgumentException("invalid DSA value type");			
		}
	}

	@Override
	public Long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public void setTimestamp(Object timestamp) {
		if (timestamp instanceof Long) {
			// Only Long matches, so an Integer such as 5 falls to the exception branch.
			this.timestamp = (Long)timestamp;
		} else if (timestamp instanceof String) {
			// A non-numeric string such as "abc" throws NumberFormatException, itself an
			// IllegalArgumentException.
			this.timestamp = Long.parseLong((String)timestamp);
		} else {
			throw new IllegalArgumentException("invalid timestamp value type");			
		}
	}
}
