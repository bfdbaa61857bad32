/*
 * Chooses the concrete sensor-data class from the record's type code and returns the object
 * already parsed. Every overload funnels into create(namespace, controllerId, json, receiveTime).
 * The String overloads first parse the message into a JSONObject. The one-argument overloads pass
 * no namespace or controller and use the current time. For the older humidity code, the caller's
 * JSON object is rewritten in place before parse runs, and parse then rechecks the code against
 * the chosen class.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import org.json.JSONObject;

/**
 * The factory to create each supported sensor data of Panduit.
 *
 */
public class PanduitSensorDataFactory {

    /**
     * Not instantiable; every entry point is static.
     */
    private PanduitSensorDataFactory() {
    }
    
    public static PanduitSensorData create(String namespace, String controllerId, JSONObject json, long receiveTime) {
        // Uses the same key precedence as PanduitSensorData.parse, so both read the same code.
        String sensorTypeCodeKey = null;
        if (json.has(MonnitApplicationIDKey)) {
            sensorTypeCodeKey = MonnitApplicationIDKey;
        } else if (json.has(ApplicationIDKey)) {
            sensorTypeCodeKey = ApplicationIDKey;
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' or '%s' in the sensor data",
                MonnitApplicationIDKey, ApplicationIDKey));

        // org.json's getInt accepts a number or numeric text; the result is then matched as a
        // String against each type-code constant.
        String sensorTypeCode = String.valueOf(json.getInt(sensorTypeCodeKey));
        PanduitSensorData data = null;
        if (sensorTypeCode.equals(VibrationMeterTypeCode)) {
            data = new PanduitVibrationMeterData(namespace, controllerId, receiveTime);
        } else if (sensorTypeCode.equals(TemperatureTypeCode)) {
            data = new PanduitTemperatureData(namespace, controllerId, receiveTime);
        } else if (sensorTypeCode.equals(HumidityTypeCode) ||
                sensorTypeCode.equals(HumidityTypeOldCode)) {
            // both humidity codes are handled as code "18"
            json.put(sensorTypeCodeKey, HumidityTypeCode);
            // parse below reads the rewritten value, not the code the record arrived with.
            data = new PanduitHumidityData(namespace, controllerId, receiveTime);
        } else if (sensorTypeCode.equals(AccelerometerTypeCode)) {
            data = new PanduitAccelerometerData(namespace, controllerId, receiveTime);
        } else if (sensorTypeCode.equals(LightLuxTypeCode)) {
            data = new PanduitLightLuxData(namespace, controllerId, receiveTime);
        } else if (sensorTypeCode.equals(CurrentMeter20TypeCode)) {
            data = new PanduitCurrentMeter20Data(namespace, controllerId, receiveTime);
        } else if (sensorTypeCode.equals(CurrentMeter150TypeCode)) {
            data = new PanduitCurrentMeter150Data(namespace, controllerId, receiveTime);
        } else
            throw new IllegalArgumentException(String.format("unsupported sensor type code: %s", sensorTypeCode));
        // Parsing happens here, so a missing or malformed field surfaces as an exception from
        // create and no object is returned.
        data.parse(json);
        return data;
    }
    
    public static PanduitSensorData create(String namespace, String controllerId, String message, long receiveTime) {
        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch (Exception e) {
            // Any JSON syntax error is rethrown as IllegalArgumentException, carrying only the
            // parser's message.
            throw new IllegalArgumentException(String.format("invalid json message: %s", e.getMessage()));
        }
        return create(namespace, controllerId, json, receiveTime);
    }
    
    public static PanduitSensorData create(JSONObject json) {
        // A null controller id is skipped by the constructor, and the receive time is the moment
        // of the call.
        return create(null, null, json, System.currentTimeMillis());
    }
    
    public static PanduitSensorData create(String message) {
        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("invalid json message: %s", e.getMessage()));
        }
        return create(json);
    }
    
    /**
     * Reuses one JSON object, setting each item's own type code.
     */
    public static void main(String[] args) {
        // Status, LastCommunicationDate, BatteryLevel and SignalStrength are set once here and
        // carry over to the later records; only the id, type code, name and reading change.
        JSONObject json = new JSONObject();
        json.put("SensorID", 193215);
        json.put("MonnitApplicationID", 95);
        json.put("SensorName", "Vibration Meter - 193215");
        json.put("Status", 1);
        json.put("LastCommunicationDate", "/Date(1505287497000)/");
        json.put("CurrentReading", 
            "X-Axis 0.8 mm/s 16 Hz, Y-Axis 0.5 mm/s 9 Hz, Z-Axis 0.7 mm/s 13 Hz, Duty Cycle 100 %");
        json.put("BatteryLevel", 100);
        json.put("SignalStrength", 100);
        PanduitSensorData data = create(json);
        System.out.println(data.toString(4));
        
        json.put("SensorID", 310095);
        json.put("MonnitApplicationID", 2);
        json.put("SensorName", "Temperature - 310095");
        json.put("CurrentReading", "78.4\u00b0 F");
        data = create(json);
        System.out.println(data.toString(4));
        
        json.put("SensorID", 305267);
        json.put("MonnitApplicationID", 18);
        json.put("SensorName", "Humidity - 305267");
        json.put("CurrentReading", "36.51% @ 79.2\u00b0 F");
        data = create(json);
        System.out.println(data.toString(4));
    }

}
