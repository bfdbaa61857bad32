/*
 * Defines a sensor type with one int param, the relay state under code "0050", which has an empty
 * unit.
 */
package com.cisco.dslink.isocket.data;

public class ISocketROERSensorData extends ISocketSensorData {
	public ISocketROERSensorData(String namespace) {
		super(namespace);
	}
	
	public ISocketROERSensorData() {
	}
	
	public void initParams() {
		this.addParam("0050", "ELECTRIC_RELAY", ISocketConstants.intValueType, "");
	}

	@Override
	public String getSensorTypeCode() {
		return ISocketConstants.ROERSensorTypeCode;
	}

	@Override
	public String getSensorType() {
		return ISocketConstants.ROERSensorTypeName;
	}
}
