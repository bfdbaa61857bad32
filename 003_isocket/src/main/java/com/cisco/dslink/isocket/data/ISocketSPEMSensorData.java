/*
 * Defines the sensor type with six float params for voltage, current, power, reactive power, power
 * factor and consumption, each keyed by its code.
 */
package com.cisco.dslink.isocket.data;

public class ISocketSPEMSensorData extends ISocketSensorData {
	public ISocketSPEMSensorData(String namespace) {
		super(namespace);
	}
	
	public ISocketSPEMSensorData() {
	}
	
	public void initParams() {
		this.addParam("0055", "VOLTAGE", "V");
		this.addParam("0060", "CURRENT", "A");
		this.addParam("0065", "POWER", "W");
		this.addParam("0066", "REACTIVE_POWER", "Var");
		this.addParam("0069", "POWER_FACTOR", "");
		this.addParam("0070", "CONSUMPTION", "KW.h");
	}
	
	@Override
	public String getSensorTypeCode() {
		return ISocketConstants.SPEMSensorTypeCode;
	}

	@Override
	public String getSensorType() {
		return ISocketConstants.SPEMSensorTypeName;
	}
}
