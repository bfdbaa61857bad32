/*
 * Parses an accelerometer reading of six comma-separated axis items into six float parameters, max
 * and average velocity in mm/s for each axis. initParamsImpl declares the parameters and
 * parseCurrentReading fills them. The key derived from each item must match one declared there.
 * main runs a sample reading through parse and prints the result.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import org.json.JSONObject;

public class PanduitAccelerometerData extends PanduitSensorData {

	public PanduitAccelerometerData(String namespace, String controllerId,
			long receiveTime) {
		super(namespace, controllerId, receiveTime);
	}

	public PanduitAccelerometerData() {
		super();
	}

	@Override
	public String getSensorType() {
		return AccelerometerType;
	}

	@Override
	public String getSensorTypeCode() {
		return AccelerometerTypeCode;
	}
	
	@Override
	protected void initParamsImpl() {
		
		addParam(XAXisVelocityMaxParam, FloatValueType, AxisVelocityUnit);
		addParam(XAXisVelocityAvgParam, FloatValueType, AxisVelocityUnit);
		
		addParam(YAXisVelocityMaxParam, FloatValueType, AxisVelocityUnit);
		addParam(YAXisVelocityAvgParam, FloatValueType, AxisVelocityUnit);

		addParam(ZAXisVelocityMaxParam, FloatValueType, AxisVelocityUnit);
		addParam(ZAXisVelocityAvgParam, FloatValueType, AxisVelocityUnit);

	}

	@Override
	protected void parseCurrentReading(String value, long lastUpdated) {
		
        // Exactly six items are required; any other count is rejected before any value is set.
        String[] items = value.split(CommaSeparator);
        
        if (items.length == 6) {
	        for (String item : items) {
	        	// Splits on a single space, so "X-Axis Max 0.5 mm/s" gives four tokens, while
	        	// doubled spaces add empty tokens and fail the length check.
	        	String[] subItems = item.trim().split(" ");
	        	if (subItems.length != 4) {
					throw new IllegalArgumentException(String.format(
							"invalid Accelerometer axis data: %s", item));
	        	}
	        	
	       		// Tokens "X-Axis" and "Max" become "X_AXIS_VELOCITY_MAX", which matches the
	       		// constant declared above.
	       		String key = String.format("%s_VELOCITY_%s",
        				subItems[0].replaceAll("-", "_"),subItems[1]).toUpperCase();
	        	if (!getParams().containsKey(key)) {
					throw new IllegalArgumentException(String.format(
							"unknown axis velocity type: %s %s",
							subItems[0], subItems[1]));
	        	}
	        	
	        	// A non-numeric value throws NumberFormatException here, and the unit is checked
	        	// only after this parse.
	        	float axisVelocity = Float.parseFloat(subItems[2]);
	        	
	        	if (!subItems[3].equalsIgnoreCase(AxisVelocityUnit)) {
					throw new IllegalArgumentException(String.format(
							"invalid axis velocity unit: %s", subItems[3]));
	        	}
	        	
	        	// Items are stored as they pass, so a failure on a later item leaves earlier ones
	        	// already updated.
	        	setParamValue(key, axisVelocity, lastUpdated);
			}
        } else {
			throw new IllegalArgumentException(
					"invalid Accelerometer current reading format");
		}
	}

	public static void main(String[] args) {
		JSONObject json = new JSONObject();
		json.put("SensorID", 305267);
		json.put("MonnitApplicationID", 20);
		json.put("SensorName", "Accelerometer - 305267");
		json.put("Status", 1);
		json.put("LastCommunicationDate", "/Date(1505287497000)/");
		json.put("CurrentReading", "X-Axis Max 0.5 mm/s, Y-Axis Max 0.3 mm/s, Z-Axis Max 0.2 mm/s, X-Axis Avg 0.4 mm/s, Y-Axis Avg 0.25 mm/s, Z-Axis Avg 0.18 mm/s");
		json.put("BatteryLevel", 100);
		json.put("SignalStrength", 100);
		
		PanduitAccelerometerData data = new PanduitAccelerometerData();
		data.parse(json);
		
		System.out.println(data.toString(4));

	}

}
