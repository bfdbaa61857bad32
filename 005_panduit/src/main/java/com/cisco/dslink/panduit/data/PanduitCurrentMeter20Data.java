/*
 * Tags the 20 amp current meter with its own type name and code; parameters and parsing are
 * inherited from PanduitCurrentMeterData. main parses a sample entry and prints the result.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import org.json.JSONObject;

public class PanduitCurrentMeter20Data extends PanduitCurrentMeterData {

	public PanduitCurrentMeter20Data(String namespace, String controllerId,
			long receiveTime) {
		super(namespace, controllerId, receiveTime);
	}

	public PanduitCurrentMeter20Data() {
		super();
	}

	@Override
	public String getSensorType() {
		return CurrentMeter20Type;
	}

	@Override
	public String getSensorTypeCode() {
		return CurrentMeter20TypeCode;
	}

	public static void main(String[] args) {
		JSONObject json = new JSONObject();
		json.put("SensorID", 310095);
		json.put("MonnitApplicationID", 93);
		json.put("SensorName", "current 20Amp - 310095");
		json.put("Status", 1);
		json.put("LastCommunicationDate", "/Date(1505287497000)/");
		// The same "0.05 Ah" sample as the 150 amp meter; only the type name and code differ in
		// the output.
		json.put("CurrentReading", "0.05 Ah");
		json.put("BatteryLevel", 100);
		json.put("SignalStrength", 100);

		PanduitSensorData data = new PanduitCurrentMeter20Data();
		data.parse(json);
		
		System.out.println(data.toString(4));
	}

}
