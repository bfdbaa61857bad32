/*
 * Reads and writes one sensor parameter record using the param key constants. parse checks the
 * fields in a fixed order: code, value type, value, the optional accuracy, then the update time.
 * The value type is set before the value so that the value is converted to the type given in the
 * same record.
 */
package com.cisco.dslink.isocket.data;

import org.json.JSONObject;

public class ISocketSensorParam extends ISocketParam {
	public ISocketSensorParam(String code, String name, String valueType, String unit) {
		super(code, name, valueType, unit);
	}

	@Override
	public String getRawNameKey() {
		return ISocketConstants.paramTypeKey;
	}

	@Override
	public String getRawValueKey() {
		return ISocketConstants.paramValueKey;
	}

	@Override
	public String getRawValueTypeKey() {
		return ISocketConstants.paramValueTypeKey;
	}

	@Override
	public String getRawUnitKey() {
		return ISocketConstants.paramUnitKey;
	}

	@Override
	public String getRawAccuracyKey() {
		return ISocketConstants.paramPreKey;
	}

	@Override
	public String getRawLastUpdatedTimeKey() {
		return ISocketConstants.paramTimeKey;
	}

	@Override
	public void parse(JSONObject json) {
		if (json.has(this.getRawNameKey())) {
			String code = json.getString(this.getRawNameKey());
			// The code must match the one this param was registered under exactly.
			if (!code.equals(this.getCode()))
				throw new IllegalArgumentException(String.format("code of '%s' not matched: %s", 
						this.getName(), code));
			
			if (json.has(this.getRawValueTypeKey())) {
				// setValueType runs first, so the value and accuracy below are converted using
				// this record's type.
				this.setValueType(json.getString(this.getRawValueTypeKey()));
				if (json.has(this.getRawValueKey())) {
					this.setValue(json.get(this.getRawValueKey()));
					if (this.getRawAccuracyKey() != null) {
						if (json.has(this.getRawAccuracyKey()))
							this.setAccuracy(json.get(this.getRawAccuracyKey()));
					}
					
					// The update time is required. Because it is checked last, a record that lacks
					// it throws after the value type, value and accuracy have already been
					// changed.
					if (json.has(this.getRawLastUpdatedTimeKey())) {
						this.setLastUpdatedTime(json.get(this.getRawLastUpdatedTimeKey()));
						return;
					}
					
					throw new IllegalArgumentException(String.format("miss '%s' in the parameter data", 
							this.getRawLastUpdatedTimeKey()));		
				}
				
				throw new IllegalArgumentException(String.format("miss '%s' in the parameter data", 
						this.getRawValueKey()));
			}
			
			throw new IllegalArgumentException(String.format("miss '%s' in the sensor parameter", 
					this.getRawValueTypeKey()));
		}
		
		throw new IllegalArgumentException(String.format("miss '%s' in the sensor parameter", 
				this.getRawNameKey()));
	}
	
	@Override
	protected void toRawJSONImpl(JSONObject json) {
	}
	
	protected void toJSONImpl(JSONObject json) {
	}
}
