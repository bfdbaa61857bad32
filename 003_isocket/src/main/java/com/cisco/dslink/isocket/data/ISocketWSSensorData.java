/*
 * Defines one sensor type on the shared sensor-data base: six parameter codes, each with a name
 * and unit, and the type code and name from ISocketConstants.
 */
package com.cisco.dslink.isocket.data;

public class ISocketWSSensorData extends ISocketSensorData {

	public ISocketWSSensorData(final String namespace) {
		super(namespace);
	}

	public ISocketWSSensorData() {
		super();
	}

	public void initParams() {
		// Code 0002 matches the VFM sensor type in both name and unit.
		addParam("0002", "TEMPERATURE", "C");
		addParam("0008", "HUMIDITY", "%");
		addParam("0015", "DEW_POINT", "C");
		addParam("0016", "WIND_ANGLE", "deg");
		addParam("0017", "WIND_SPEED", "KTS");
		addParam("0018", "AIR_PRESSURE", "B");
	}

	@Override
	public String getSensorTypeCode() {
		return ISocketConstants.WSSensorTypeCode;
	}

	@Override
	public String getSensorType() {
		return ISocketConstants.WSSensorTypeName;
	}

}
