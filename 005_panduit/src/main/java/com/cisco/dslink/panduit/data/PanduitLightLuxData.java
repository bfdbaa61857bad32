/*
 * Parses a light sensor reading such as "20 lux" into one float LUX parameter. initParamsImpl
 * declares the parameter and parseCurrentReading fills it from the text before the unit. main
 * parses a sample entry and prints the result.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import org.json.JSONObject;

public class PanduitLightLuxData extends PanduitSensorData {

	public PanduitLightLuxData(String namespace, String controllerId,
			long receiveTime) {
		super(namespace, controllerId, receiveTime);
	}

	public PanduitLightLuxData() {
		super();
	}

	@Override
	public String getSensorType() {
		return LightLuxType;
	}

	@Override
	public String getSensorTypeCode() {
		return LightLuxTypeCode;
	}
	
	@Override
	protected void initParamsImpl() {

		addParam(LuxParam, FloatValueType, LuxUnit);
	}

	@Override
	protected void parseCurrentReading(String value, long lastUpdated) {

        // The search is case-sensitive, so "20 LUX" is rejected; for "20 lux" the stored text is
        // "20 " with its trailing space.
        int end = value.indexOf(LuxUnit);
        if (end >= 0) {
        	setParamValue(LuxParam, value.substring(0, end), lastUpdated);
        } else {
			throw new IllegalArgumentException(String.format("miss lux unit: %s",
					LuxUnit));
        }
	}

	public static void main(String[] args) {
		JSONObject json = new JSONObject();
		json.put("SensorID", 310095);
		json.put("MonnitApplicationID", 21);
		json.put("SensorName", "Lux - 310095");
		json.put("Status", 1);
		json.put("LastCommunicationDate", "/Date(1505287497000)/");
		json.put("CurrentReading", "20 lux");
		json.put("BatteryLevel", 100);
		json.put("SignalStrength", 100);
		
		PanduitLightLuxData data = new PanduitLightLuxData();
		data.parse(json);
		
		System.out.println(data.toString(4));
		
	}

}
