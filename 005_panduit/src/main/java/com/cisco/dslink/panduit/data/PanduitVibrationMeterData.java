/*
 * Handles vibration-meter records. It registers velocity and frequency params for three axes plus
 * a duty-cycle param, then splits the reading text into those seven values. The reading must split
 * on CommaSeparator into four parts: three axis parts, then a duty-cycle part. Each token's
 * position and unit are checked before its value is stored.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import org.json.JSONObject;

/**
 * The implementation for the sensor data of Panduit Vibration Meter.
 *
 */
public class PanduitVibrationMeterData extends PanduitSensorData {

    public PanduitVibrationMeterData(String namespace, String controllerId, long receiveTime) {
        super(namespace, controllerId, receiveTime);
    }

    public PanduitVibrationMeterData() {
        super();
    }

    @Override
    public String getSensorType() {
        return VibrationMeterType;
    }

    @Override
    public String getSensorTypeCode() {
        return VibrationMeterTypeCode;
    }

    @Override
    protected void initParamsImpl() {
        addParam(XAXisVelocityParam, FloatValueType, AxisVelocityUnit);
        addParam(XAXisFrequencyParam, FloatValueType, FrequencyUnit);
        addParam(YAXisVelocityParam, FloatValueType, AxisVelocityUnit);
        addParam(YAXisFrequencyParam, FloatValueType, FrequencyUnit);
        addParam(ZAXisVelocityParam, FloatValueType, AxisVelocityUnit);
        addParam(ZAXisFrequencyParam, FloatValueType, FrequencyUnit);
        addParam(DutyCycleParam, FloatValueType, PercentUnit);
    }

    @Override
    protected void parseCurrentReading(String currentReading, long lastUpdated) {
        // expected: "X-Axis v mm/s f Hz, Y-Axis v mm/s f Hz, Z-Axis v mm/s f Hz, Duty Cycle d %"
        String[] items = currentReading.split(CommaSeparator);
        // String.split treats CommaSeparator as a regular expression; exactly four parts are
        // accepted.
        if (items.length != 4)
            throw new IllegalArgumentException("invalid vibration current reading format");
        
        // The first three parts are axes, but each axis is named by its part's own first token,
        // not by its position.
        for (int i = 0; i < 3; i++) {
            // Tokens are split on single spaces, so a doubled space yields an empty token and
            // fails the count of five (name, velocity, unit, frequency, unit).
            String[] subItems = items[i].trim().split(" ");
            if (subItems.length != 5)
                throw new IllegalArgumentException(String.format("invalid axis data: %s", items[i]));
            // "X-Axis" becomes "X_AXIS", which gives the names "X_AXIS_VELOCITY" and
            // "X_AXIS_FREQUENCY" handed to setParamValue.
            String axisType = subItems[0].replaceAll("-", "_").toUpperCase();
            // Non-numeric text throws NumberFormatException, itself an IllegalArgumentException.
            // For "X-Axis 0.8 mm/s 16 Hz", velocity is 0.8 and frequency is 16.
            float axisVelocity = Float.parseFloat(subItems[1]);
            if (!subItems[2].equalsIgnoreCase(AxisVelocityUnit))
                throw new IllegalArgumentException(String.format("invalid axis velocity unit: %s", subItems[2]));
            float axisFreq = Float.parseFloat(subItems[3]);
            if (!subItems[4].equalsIgnoreCase(FrequencyUnit))
                throw new IllegalArgumentException(String.format("invalid axis frequency unit: %s", subItems[4]));
            
            // Values are stored as each axis is read, so a bad later part leaves the earlier axes
            // already updated.
            setParamValue(
                String.format("%s_VELOCITY", axisType), 
                axisVelocity, lastUpdated);
            setParamValue(
                String.format("%s_FREQUENCY", axisType), 
                axisFreq, lastUpdated);
        }

        // The duty-cycle part needs four tokens. "Duty Cycle 100 %" joins its first two into
        // "DUTY_CYCLE", which is checked against DutyCycleParam, and yields a value of 100.
        String[] subItems = items[3].trim().split(" ");
        if (subItems.length != 4)
            throw new IllegalArgumentException("invalid vibration duty cycle format");
        String dutyCycleStr = String.format("%s_%s", subItems[0], subItems[1]);
        String dutyCycleParam = dutyCycleStr.toUpperCase();
        if (!dutyCycleParam.equals(DutyCycleParam))
            throw new IllegalArgumentException(String.format("invalid duty cycle name: %s", items[3]));
        float dutyCycle = Float.parseFloat(subItems[2]);
        if (!subItems[3].equalsIgnoreCase(PercentUnit))
            throw new IllegalArgumentException(String.format("invalid duty cycle unit: %s", subItems[3]));
        setParamValue(
            dutyCycleParam, 
            dutyCycle, lastUpdated);
    }
    
    public static void main(String[] args) {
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
        // Built directly rather than through the factory, so the type-code check inside parse is
        // the only check on the record's type.
        PanduitSensorData data = new PanduitVibrationMeterData();
        data.parse(json);
        System.out.println(data.toString(4));
    }
    
}
