/*
 * Collects the shared names used across the sensor classes. These are server API names, JSON field
 * keys of a sensor entry, sensor type names with their numeric type codes, parameter names, unit
 * strings and value-type labels. parseTimestamp is the only logic here: it turns a last-updated
 * value into a positive long.
 */
package com.cisco.dslink.panduit.data;

public class PanduitConstants {

	// server api
	public final static String GetAuthTokenAPI = "GetAuthToken";
	public final static String SensorListAPI = "SensorList";
	
	/**
	 * Field keys of a sensor entry; the sample JSON in the sensor classes' main methods uses these
	 * same names.
	 */
	public final static String SensorIDKey = "SensorID";
	public final static String MonnitApplicationIDKey = "MonnitApplicationID";
	public final static String ApplicationIDKey = "ApplicationID";
	public final static String SensorNameKey = "SensorName";
	public final static String StatusKey = "Status";
	public final static String LastCommunicateDateKey = "LastCommunicationDate";
	public final static String CurrentReadingKey = "CurrentReading";
	public final static String BatteryLevelKey = "BatteryLevel";
	public final static String SignalStrengthKey = "SignalStrength";
	public final static String ResultKey = "Result";
	
	public final static String NoCurrentReadingError = "No Reading Available";
	public final static String SensorNameSeparator = "-";
	
	public final static String TemperatureType = "TEMPERATURE";
	public final static String TemperatureTypeCode = "2";

	public final static String HumidityType = "HUMIDITY";
	public final static String HumidityTypeCode = "18";
	public final static String HumidityTypeOldCode = "43";
	
	public final static String AccelerometerType = "ACCELEROMETER";
	public final static String AccelerometerTypeCode = "20";

	/**
	 * Accelerometer parameter names. PanduitAccelerometerData rebuilds these exact strings from
	 * each reading item, so renaming one breaks that match.
	 */
	public final static String XAXisVelocityMaxParam = "X_AXIS_VELOCITY_MAX";
	public final static String XAXisVelocityAvgParam = "X_AXIS_VELOCITY_AVG";
	public final static String YAXisVelocityMaxParam = "Y_AXIS_VELOCITY_MAX";
	public final static String YAXisVelocityAvgParam = "Y_AXIS_VELOCITY_AVG";
	public final static String ZAXisVelocityMaxParam = "Z_AXIS_VELOCITY_MAX";
	public final static String ZAXisVelocityAvgParam = "Z_AXIS_VELOCITY_AVG";

	public final static String LightLuxType = "LIGHT_LUX";
	public final static String LightLuxTypeCode = "21";
	public final static String LuxParam = "LUX";

	public final static String CurrentMeter20Type = "CURRENT_METER_20Amp";
	public final static String CurrentMeter20TypeCode = "93";

	public final static String CurrentMeter150Type = "CURRENT_METER_150Amp";
	
	public final static String CurrentMeter150TypeCode = "94";
	public final static String CurrentParam = "CURRENT";
	
	public final static String VibrationMeterType = "VIBRATION_METER";
	public final static String VibrationMeterTypeCode = "95";
	
	public final static String XAXisVelocityParam = "X_AXIS_VELOCITY";
	public final static String XAXisFrequencyParam = "X_AXIS_FREQUENCY";
	public final static String YAXisVelocityParam = "Y_AXIS_VELOCITY";
	public final static String YAXisFrequencyParam = "Y_AXIS_FREQUENCY";
	public final static String ZAXisVelocityParam = "Z_AXIS_VELOCITY";
	public final static String ZAXisFrequencyParam = "Z_AXIS_FREQUENCY";
	public final static String DutyCycleParam = "DUTY_CYCLE";
	
	/**
	 * String.split treats this as a regex, and a comma has no special meaning there.
	 */
	public final static String CommaSeparator = ",";
	
	// unit
	public final static String PercentUnit = "%";
	/**
	 * Each temperature unit is the degree sign, a space and a letter. PanduitHumidityData puts
	 * both into a regex alternation and sets whichever one matched as the unit.
	 */
	public final static String TemperatureUnitFarenheit = "° F";
	public final static String TemperatureUnitCelsies = "° C";
	public final static String AxisVelocityUnit = "mm/s";
	public final static String FrequencyUnit = "Hz";
	public final static String LuxUnit = "lux";
	/**
	 * Suffix searched for in current-meter readings; the text before its first occurrence is taken
	 * as the value.
	 */
	public final static String CurrentUnit = "Ah";

	// value type
	public final static String IntValueType = "integer";
    /**
     * Value-type labels passed to addParam with each parameter.
     */
    public final static String FloatValueType = "float";
	public final static String StringValueType = "string";
	
	/**
	 * Accepts a Long or a decimal String, so "1505287497000" becomes 1505287497000. An Integer or
	 * null fails both instanceof tests and is rejected. A String that parseLong cannot read throws
	 * NumberFormatException.
	 */
	public static Long parseTimestamp(Object value) {
		Long time = null;
    	if (value instanceof Long) {
    		time = (Long)value;
    	} else if (value instanceof String) {
    		time = Long.parseLong((String)value);
    	} else {
    		throw new IllegalArgumentException("invalid value type of last updated time");
    	}
    	
    	// Zero and negative times are rejected, so any returned value is positive.
    	if (time <= 0) {
    		throw new IllegalArgumentException("invalid value of last updated time");
    	}
    	return time;
	}
	
}
