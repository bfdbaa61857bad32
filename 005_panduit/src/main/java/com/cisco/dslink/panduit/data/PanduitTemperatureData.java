/*
 * Handles temperature records. It registers one float param named by the type constant, and turns
 * a reading made of a number followed by a unit into that param's value and unit. Both
 * constructors only forward to the base class.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The implementation for the sensor data of Panduit Temperature.
 *
 */
public class PanduitTemperatureData extends PanduitSensorData {

    public PanduitTemperatureData(String namespace, String controllerId, long receiveTime) {
        super(namespace, controllerId, receiveTime);
    }

    public PanduitTemperatureData() {
        super();
    }

    @Override
    public String getSensorType() {
        return TemperatureType;
    }

    @Override
    public String getSensorTypeCode() {
        return TemperatureTypeCode;
    }

    @Override
    protected void initParamsImpl() {
        // Registered with the Fahrenheit unit; parseCurrentReading replaces it with whichever unit
        // the reading carries.
        addParam(TemperatureType, FloatValueType, TemperatureUnitFarenheit);
    }

    @Override
    protected void parseCurrentReading(String currentReading, long lastUpdated) {
        // matches() must cover the whole text: an optional minus, digits, an optional point, more
        // digits, then one of the two unit strings. Every part of the number is optional, so a
        // reading made only of a unit still matches, with group 1 empty. The unit constants are
        // placed in the pattern unescaped.
        String regexe = 
            String.format("(-?[0-9]*\\.?[0-9]*)(%s|%s)$",
                TemperatureUnitFarenheit, TemperatureUnitCelsies);
        Pattern pattern = Pattern.compile(regexe);
        Matcher matcher = pattern.matcher(currentReading);
        if (matcher.matches()) {
            String temperature = matcher.group(1);
            // The number is handed on as text, such as "78.4", and is not converted here.
            setParamValue(TemperatureType, temperature, lastUpdated);
            setParamUnit(TemperatureType, matcher.group(2));
        } else
            throw new IllegalArgumentException(String.format("Malformed temperature value: [%s]", currentReading));
    }
    
    public static void main(String[] args) {
        JSONObject json = new JSONObject();
        json.put("SensorID", 310095);
        json.put("MonnitApplicationID", 2);
        json.put("SensorName", "Temperature - 310095");
        json.put("Status", 1);
        json.put("LastCommunicationDate", "/Date(1505287497000)/");
        json.put("CurrentReading", "78.4\u00b0 F");
        json.put("BatteryLevel", 100);
        json.put("SignalStrength", 100);
        // The no-argument constructor stamps the receive and sample time with the current time and
        // sets no namespace or controller.
        PanduitTemperatureData data = new PanduitTemperatureData();
        data.parse(json);
        System.out.println(data.toString(4));
    }
    
}
