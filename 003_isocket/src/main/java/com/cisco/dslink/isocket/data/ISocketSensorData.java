/*
 * Shared behaviour for every sensor-reading data type: it turns on the sensor and sample time
 * blocks in the base parser and supplies the sensor-side raw keys. Each entry in the param array
 * is matched by its type code to a param already registered through addParam, and that param is
 * updated in place.
 */
package com.cisco.dslink.isocket.data;

import com.cisco.common.data.sensor.ISensorParam;

import org.json.JSONObject;

public abstract class ISocketSensorData extends ISocketData {
	public ISocketSensorData(String namespace) {
		super(namespace);
	}
	
	public ISocketSensorData() {
	}

	@Override
	public String getType() {
		return ISocketConstants.sensorParamOptName;
	}
	
	@Override
	public String getRawTypeCode() {
		return ISocketConstants.sensorParamOptCode;
	}
	
	@Override
	public String getRawSensorIdKey() {
		return ISocketConstants.senIdKey;
	}
	
	@Override
	public String getRawSensorTypeKey() {
		return ISocketConstants.senTypeKey;
	}
	
	@Override
	public String getRawParamArrayKey() {
		return ISocketConstants.paramArrayKey;
	}
	
	@Override
	public boolean hasSampleTime() {
		return true;
	}
	
	@Override
	public boolean hasSensorInfo() {
		return true;
	}
	
	@Override
	protected void parseParam(JSONObject json) {
		if (json.has(ISocketConstants.paramTypeKey)) {
			String code = json.getString(ISocketConstants.paramTypeKey);
			// A code that has no registered param throws, so the params map must already hold
			// every code the data can carry.
			if (this.getParams().containsKey(code)) {
				ISensorParam iParam = this.getParams().get(code);
				iParam.parse(json);
			} else {
				throw new IllegalArgumentException(String.format(
						"iSocket '%s' data doesn't have parameter '%s'", 
						this.getSensorType(), code));
			}
		} else {
			throw new IllegalArgumentException(String.format(
					"miss '%s' in the iSocket '%s' parameter", ISocketConstants.paramTypeKey, this.getSensorType()));
		}
	}
	
	@Override
	protected void parseImpl(JSONObject json) {
	}

	@Override
	protected void toRawJSONImpl(JSONObject json) {
	}
	
	/**
	 * Stores the param under its code, so adding the same code again replaces the earlier param.
	 */
	protected void addParam(String code, String name, String valueType, String unit) {
		ISocketSensorParam param = new ISocketSensorParam(code, name, valueType, unit);
		this.getParams().put(code, param);
	}
	
	/**
	 * The three-argument form always makes a float param.
	 */
	protected void addParam(String code, String name, String unit) {
		ISocketSensorParam param = new ISocketSensorParam(code, name, ISocketConstants.floatValueType, unit);
		this.getParams().put(code, param);
	}
}
