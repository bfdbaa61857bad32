/*
 * Holds one typed parameter reading: a code, a value, an accuracy and a last-update time. Values
 * are converted to the declared value type on every set. The constructor starts every param at
 * zero with the current time, so a param that never appears in parsed data still has a value.
 * toRawJSON writes the param out as strings under the keys the subclass supplies, then lets
 * toRawJSONImpl add or replace keys.
 */
package com.cisco.dslink.isocket.data;

import com.cisco.common.data.sensor.SensorParam;

import org.json.JSONObject;

public abstract class ISocketParam extends SensorParam implements IISocketParam {
	private String code;
	private Object value;
	private Object accuracy;
	private Long lastUpdatedTime;
	
	protected abstract void toRawJSONImpl(JSONObject json);
	
	public ISocketParam(String code, String name, String valueType, String unit) {
		super(name, valueType, unit);
		this.code = code;
		
		this.value = null;
		this.accuracy = null;
		this.lastUpdatedTime = null;
		// "0" is converted through parseValue according to the value type: 0.0f for float, 0 for
		// int, and the text "0" for string.
		this.setValue("0");
		this.setAccuracy("0");
		this.setLastUpdatedTime(System.currentTimeMillis());
	}
	
	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public void setCode(String value) {
		if (value == null || value.isEmpty())
			throw new IllegalArgumentException("code value is null");
		this.code = value;
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * Conversion uses the value type in force at call time, so the type must be set before the
	 * value.
	 */
	public void setValue(Object rawData) {
		this.value = this.parseValue(rawData);
	}
	
	@Override
	public void setValueType(String value) {
		if (value == null || value.isEmpty())
			throw new IllegalArgumentException("value type is null");
		
		// The type name is compared ignoring case against float, int and string; any other type
		// throws.
		if (!value.equalsIgnoreCase(ISocketConstants.floatValueType) && !value.equalsIgnoreCase(ISocketConstants.intValueType) && 
				!value.equalsIgnoreCase(ISocketConstants.stringValueType)) {
			throw new IllegalArgumentException(String.format("unknown value type of '%s': '%s'", 
					this.getName(), value));
		}
		
		super.setValueType(value);
	}

	public Object getAccuracy() {
		return this.accuracy;
	}
	
	public void setAccuracy(Object value) {
		this.accuracy = this.parseValue(value);
	}
	
	@Override
	public Long getLastUpdatedTime() {
		return this.lastUpdatedTime;
	}
	
	public void setLastUpdatedTime(Object value) {
		this.lastUpdatedTime = ISocketConstants.parseTimestamp(value);
	}

	public void parse(String value) {
		JSONObject json = null;
		try {
			json = new JSONObject(value);
		} catch (Exception e) {
			throw new IllegalArgumentException("invalid JSON string");
		}
		
		this.parse(json);
	}
	
	@Override
	public JSONObject toRawJSON() {
		JSONObject json = new JSONObject();
		json.put(this.getRawNameKey(), this.getCode());
		// The value is always written as a string, so a float 220.5 becomes "220.5" and a null
		// value becomes "null".
		json.put(this.getRawValueKey(), String.valueOf(this.getValue()));
		if (this.getRawValueTypeKey() != null && this.getValueType() != null)
			json.put(this.getRawValueTypeKey(), this.getValueType());
		// An empty unit string is still written; only a null unit is left out.
		if (this.getUnit() != null)
			json.put(this.getRawUnitKey(), this.getUnit());
		if (this.getRawAccuracyKey() != null && this.getAccuracy() != null)
			json.put(this.getRawAccuracyKey(), String.valueOf(this.getAccuracy()));
		json.put(this.getRawLastUpdatedTimeKey(), String.valueOf(this.getLastUpdatedTime()));
		this.toRawJSONImpl(json);
		
		return json;
	}
	
	protected Object parseValue(Object value) {
		return parseValue(this.getName(), this.getValueType(), value);
	}
	
	/**
	 * Floats accept numeric strings or any Number, so "220.5" gives 220.5f and Integer 3 gives
	 * 3.0f. Ints accept numeric strings or any Number, truncating so that Double 12.7 gives 12.
	 * Strings accept only String values.
	 */
	protected static Object parseValue(String name, String valueType, Object value) {
		Object data = null;
		
		if (valueType.equalsIgnoreCase(ISocketConstants.floatValueType)) {
			if (value instanceof String) {
				data = Float.parseFloat((String)value);
			} else if (value instanceof Float) {
				data = (Float)value;
			} else if (value instanceof Number) {
				data = ((Number)value).floatValue();
			} else {
				throw new IllegalArgumentException(String.format("value type of '%s' is not '%s'", 
						name, valueType));
			}
		} else if (valueType.equalsIgnoreCase(ISocketConstants.stringValueType)) {
			if (value instanceof String) {
				data = (String)value;
			} else {
				throw new IllegalArgumentException(String.format("value type of '%s' is not '%s'", 
						name, valueType));
			}
		} else if (valueType.equalsIgnoreCase(ISocketConstants.intValueType)) {
			if (value instanceof String) {
				// A non-integer string such as "12.7" makes Integer.parseInt throw
				// NumberFormatException, which is an IllegalArgumentException.
				data = Integer.parseInt((String)value);
			} else if (value instanceof Integer) {
				data = (Integer)value;
			} else if (value instanceof Number) {
				data = ((Number)value).intValue();
			} else {
				throw new IllegalArgumentException(String.format("value type of '%s' is not '%s'", 
						name, valueType));
			}
		}
		
		// Returns null when the value type matches none of the three names.
		return data;
	}
}
