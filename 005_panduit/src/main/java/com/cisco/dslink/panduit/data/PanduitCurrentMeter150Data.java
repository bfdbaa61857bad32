/*
 * Tags the 150 amp current meter with its own type name and code; reading parsing comes from
 * PanduitCurrentMeterData. main parses a sample entry and prints it.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import org.json.JSONObject;

public class PanduitCurrentMeter150Data extends PanduitCurrentMeterData {

	public PanduitCurrentMeter150Data(String namespace, String controllerId,
			long receiveTime) {
		super(namespace, controllerId, receiveTime);
	}

	public PanduitCurrentMeter150Data() {
		super();
	}

	@Override
	public String getSensorType() {
		return CurrentMeter150Type;
	}

	@Override
	public String getSensorTypeCode() {
		return CurrentMeter150TypeCode;
	}

	public static void main(String[] args) {
		JSONObject json = new JSONObject();
		json.put("SensorID", 310095);
		json.put("MonnitApplicationID", 94);
		json.put("SensorName", "current 150Amp - 310095");
		json.put("Status", 1);
		json.put("LastCommunicationDate", "/Date(1505287497000)/");
		// Parsing "0.05 Ah" stores the text before the unit, "0.05 " with its trailing space, as
		// CURRENT.
		json.put("CurrentReading", "0.05 Ah");
		json.put("BatteryLevel", 100);
		json.put("SignalStrength", 100);

		PanduitSensorData data = new PanduitCurrentMeter150Data();
		data.parse(json);
		
		System.out.println(data.toString(4));
	}

}
