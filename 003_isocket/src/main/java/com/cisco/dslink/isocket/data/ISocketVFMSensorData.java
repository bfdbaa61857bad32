/*
 * Defines one sensor type on the shared sensor-data base: four parameter codes, each with a name
 * and unit, and the type code and name from ISocketConstants.
 */
package com.cisco.dslink.isocket.data;

public class ISocketVFMSensorData extends ISocketSensorData {

	public ISocketVFMSensorData(final String namespace) {
		super(namespace);
	}

	public ISocketVFMSensorData() {
		super();
	}

	public void initParams() {
		addParam("0001", "FLOW", "Nm3/h");
		// Code 0002 is also registered by the WS sensor type, with the same name and unit.
		addParam("0002", "TEMPERATURE", "C");
		addParam("0003", "PRESSURE", "KPa");
		addParam("0005", "FLOW_ACCUMULATIVE", "Nm3");
	}

	@Override
	public String getSensorTypeCode() {
		return ISocketConstants.VFMSensorTypeCode;
	}

	@Override
	public String getSensorType() {
		return ISocketConstants.VFMSensorTypeName;
	}

}
