/*
 * Parses a humidity reading of the form "humidity% @ temperature unit" into two float parameters:
 * relative humidity in percent and temperature. initParamsImpl declares temperature in Fahrenheit,
 * but parseCurrentReading replaces that unit with whichever degree unit the reading carries. main
 * runs a sample through parse and prints it.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PanduitHumidityData extends PanduitSensorData {

	public PanduitHumidityData(String namespace, String controllerId,
			long receiveTime) {
		super(namespace, controllerId, receiveTime);
	}

	public PanduitHumidityData() {
		super();
	}

	@Override
	public String getSensorType() {
		return HumidityType;
	}

	@Override
	public String getSensorTypeCode() {
		return HumidityTypeCode;
	}
	
	@Override
	protected void initParamsImpl() {

		addParam(HumidityType, FloatValueType, PercentUnit);
		addParam(TemperatureType, FloatValueType, TemperatureUnitFarenheit);
	}

	@Override
	protected void parseCurrentReading(String value, long lastUpdated) {

        // Needs exactly one "@": "36.51% @ 79.2° F" splits into "36.51% " and " 79.2° F", while
        // zero or two separators are rejected.
        String[] items = value.split("@");
        if (items.length == 2) {
        	String humidityStr = items[0].trim();
            int end = humidityStr.indexOf(PercentUnit);
            if (end < 0) {
                throw new IllegalArgumentException(String.format(
                        "miss humidity unit: %s", PercentUnit));
            }
            // Takes the text before the first "%", trimmed, for example "36.51".
            String humidity = humidityStr.substring(0, end).trim();
            // Humidity is stored before the temperature is checked, so a bad temperature still
            // leaves the new humidity in place.
            setParamValue(HumidityType, humidity, lastUpdated);
            
            String temperatureStr = items[1].trim();
            //value like "79.2° F"
            String regexe = String.format("(-?[0-9]*\\.?[0-9]*)(%s|%s)$",
            		TemperatureUnitFarenheit,TemperatureUnitCelsies);
            
            // The pattern must match the whole trimmed text: an optional minus, digits with an
            // optional decimal point, then one of the two units at the end. For "79.2° F" that
            // gives "79.2" and "° F".
            Pattern pattern = Pattern.compile(regexe);
            Matcher matcher = pattern.matcher(temperatureStr);
            if(matcher.matches()) {
            	String temperature = matcher.group(1);
            	setParamValue(TemperatureType, temperature, lastUpdated);
            	// The unit is taken from the match, so a Celsius reading relabels the parameter
            	// from its Fahrenheit default.
            	setParamUnit(TemperatureType, matcher.group(2));
            }else {
            	throw new IllegalArgumentException(
						String.format("Malformed temperature value: [%s]", temperatureStr));
            }            
            
        } else {
			throw new IllegalArgumentException(
					"invalid current reading format");
		}
	}

	public static void main(String[] args) {
		JSONObject json = new JSONObject();
		json.put("SensorID", 305267);
		json.put("MonnitApplicationID", 18);
		json.put("SensorName", "Humidity - 305267");
		json.put("Status", 1);
		json.put("LastCommunicationDate", "/Date(1505287497000)/");
		json.put("CurrentReading", "36.51% @ 79.2° F");
		json.put("BatteryLevel", 100);
		json.put("SignalStrength", 100);
		
		PanduitHumidityData data = new PanduitHumidityData();
		data.parse(json);
		System.out.println(data.toString(4));
	}

}
