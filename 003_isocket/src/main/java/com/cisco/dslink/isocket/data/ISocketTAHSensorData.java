/*
 * Defines the sensor type with two float params, temperature in C under code "0002" and humidity
 * in % under code "0008".
 */
package com.cisco.dslink.isocket.data;

public class ISocketTAHSensorData extends ISocketSensorData {
	public ISocketTAHSensorData(String namespace) {
		super(namespace);
	}
	
	public ISocketTAHSensorData() {
	}
	
	public void initParams() {
		this.addParam("0002", "TEMPERATURE", "C");
		this.addParam("0008", "HUMIDITY", "%");
	}
	
	@Override
	public String getSensorTypeCode() {
		return ISocketConstants.TAHSensorTypeCode;
	}

	@Override
	public String getSensorType() {
		return ISocketConstants.TAHSensorTypeName;
	}
}
