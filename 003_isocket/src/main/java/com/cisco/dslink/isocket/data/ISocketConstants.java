/*
 * Collects the string constants of the iSocket protocol (MQTT topic prefixes, JSON key names, op
 * codes, status codes, value types, and sensor type codes with their names) plus one helper,
 * parseTimestamp, that checks timestamps read from messages. The class cannot be instantiated.
 */
package com.cisco.dslink.isocket.data;

public class ISocketConstants {
    public static final String providerId = "ISocket";
    public static final String mqttInputTopicPrefix = "isockets/Device/";
    /**
     * The publisher appends a controller id to the output prefix, giving for example
     * "isockets/Web/ABC".
     */
    public static final String mqttOutputTopicPrefix = "isockets/Web/";

    /**
     * Top-level message keys; devArray holds one object per device, each with a devID.
     */
    public static final String optCodeKey = "optCode";
    public static final String devIdKey = "devID";
    public static final String timeOutKey = "timeOut";
    public static final String errorCodeKey = "errCode";
    public static final String devArrayKey = "devArray";

    /**
     * Keys inside a device entry: contArray lists containers, and each container has an actArray
     * of action entries carrying type, value, status and status time.
     */
    public static final String contArrayKey = "contArray";
    public static final String contIdKey = "contID";
    public static final String contTypeKey = "contType";
    public static final String actArrayKey = "actArray";
    public static final String actTypeKey = "actType";
    public static final String actValueKey = "actValue";
    public static final String actStatKey = "actStat";
    public static final String actStatTimeKey = "actStatTime";

    /**
     * Keys for sensor entries and for the parameters listed in their paramArray.
     */
    public static final String senArrayKey = "senArray";
    public static final String senIdKey = "senID";
    public static final String senTypeKey = "senType";
    public static final String paramArrayKey = "paramArray";
    public static final String paramTypeKey = "paramType";
    public static final String paramValueKey = "paramValue";
    public static final String paramValueTypeKey = "paramValueType";
    public static final String paramUnitKey = "paramUnit";
    public static final String paramPreKey = "paramPre";
    public static final String paramTimeKey = "paramTime";

    /**
     * The subscriber looks for heartBeatOptCode as a substring of any payload that fails to parse
     * as JSON.
     */
    public static final String heartBeatOptCode = "heart";
    public static final String heartBeatOptName = "heartBeat";
    public static final String controlOptCode = "0050";
    public static final String controlOptName = "control";
    public static final String controlStatusOptName = "actionStatus";
    public static final String sensorParamOptCode = "0030";
    public static final String sensorParamOptName = "parameter";

    /**
     * Each status code pairs with the name that follows it.
     */
    public static final String normalSensorStatusCode = "9999";
    public static final String normalSensorStatus = "normal";
    public static final String errorSensorStatusCode = "0000";
    public static final String errorSensorStatus = "error";
    public static final String noloadSensorStatusCode = "1111";
    public static final String noloadSensorStatus = "noload";

    public static final String stringValueType = "string";
    public static final String intValueType = "int";
    public static final String floatValueType = "float";

    /**
     * Each sensor type code pairs with the name after it; subclasses return one pair from
     * getSensorTypeCode and getSensorType.
     */
    public static final String SPEMSensorTypeCode = "0005";
    public static final String SPEMSensorTypeName = "SINGLE_PHASE_ELECTRICITY_METER";
    public static final String TPEMSensorTypeCode = "0006";
    public static final String TPEMSensorTypeName = "THREE_PHASE_ELECTRICITY_METER";
    public static final String VFMSensorTypeCode = "0007";
    public static final String VFMSensorTypeName = "VORTEX_FLOW_METER";
    public static final String DWMSensorTypeCode = "0008";
    public static final String DWMSensorTypeName = "DOPPLER_WATER_METER";
    public static final String TAHSensorTypeCode = "0011";
    public static final String TAHSensorTypeName = "THERMAL_AND_HUMIDITY_SENSOR";
    public static final String WSSensorTypeCode = "0013";
    public static final String WSSensorTypeName = "WEATHER_STATION";
    public static final String ROERSensorTypeCode = "0015";
    public static final String ROERSensorTypeName = "READ_ONLY_ELECTRIC_RELAY";
    public static final String CERSensorTypeCode = "0500";
    public static final String CERSensorTypeName = "CONTROLLABLE_ELECTRIC_RELAY";

    public static final String controllerIdParamName = "controllerId";
    public static final String actValueParamName = "actValue";

    private ISocketConstants() {
    }

    /**
     * Accepts a Long or a numeric String and returns it only if positive. For example,
     * "946994196652" gives 946994196652, "0" or -5L fail the positivity check, and "abc" fails
     * parsing. Any other type, Integer included, raises IllegalArgumentException.
     */
    public static long parseTimestamp(Object value) {
        long timestamp = 0l;
        if (value instanceof Long) {
            timestamp = (long) value;
        } else if (value instanceof String) {
            try {
                // The parse error is replaced by an IllegalArgumentException that does not keep
                // the original message.
                timestamp = Long.parseLong((String) value);
            } catch (Exception e) {
                throw new IllegalArgumentException("invalid timestamp string");
            }
        } else {
            throw new IllegalArgumentException("invalid timestamp value type");
        }

        if (timestamp <= 0) {
            throw new IllegalArgumentException("timestamp is not positive");
        }

        return timestamp;
    }
}
