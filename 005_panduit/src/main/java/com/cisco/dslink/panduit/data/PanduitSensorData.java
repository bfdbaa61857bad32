/*
 * Base class for each Panduit sensor reading. parse checks a JSON record field by field, stores
 * its identity, status and timestamp, fills the shared battery and signal params, then hands the
 * free-text current reading to the subclass. Subclasses supply their type name and code, register
 * their own params in initParamsImpl, and split the reading into those params in
 * parseCurrentReading. Params are written by name, so the names used in initParams and in parse
 * must agree. The sample time is seeded from the receive time at construction.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import com.cisco.common.data.sensor.SensorData;

import org.json.JSONObject;

/**
 * The abstract class implementation for the sensor data of the Panduit.
 *
 */
public abstract class PanduitSensorData extends SensorData {

    /**
     * Null until parse or setSensorStatus runs, then always stored as text.
     */
    private String status;
    private Long sampleTime;
    private Long receiveTime;
    
    public PanduitSensorData(String namespace, String controllerId, long receiveTime) {
        super(namespace);
        // A null or empty id leaves the controller id unset, which is how the factory's
        // no-controller overloads pass through.
        if (controllerId != null && !controllerId.isEmpty())
            setControllerId(controllerId);
        status = null;
        sampleTime = null;
        this.receiveTime = receiveTime;
        // The Long receive time goes through PanduitConstants.parseTimestamp, so the sample time
        // starts out derived from the receive time.
        setSampleTime(this.receiveTime);
    }
    
    public PanduitSensorData() {
        status = null;
        sampleTime = null;
        // Receive time here is the wall-clock time of construction, in milliseconds.
        receiveTime = System.currentTimeMillis();
        setSampleTime(receiveTime);
    }

    /**
     * Initialize the params for the concrete Panduit sensor data.
     */
    protected abstract void initParamsImpl();
    
    /**
     * Parse the current reading of Panduit sensor data.
     */
    protected abstract void parseCurrentReading(String currentReading, long lastUpdated);
    
    public void parse(JSONObject json) {
        int sensorId = 0;
        // The Monnit key wins when both type-code keys are present, which is the same order the
        // factory uses.
        if (json.has(MonnitApplicationIDKey)) {
            sensorId = json.getInt(MonnitApplicationIDKey);
        } else if (json.has(ApplicationIDKey)) {
            sensorId = json.getInt(ApplicationIDKey);
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' or '%s' in the '%s' data", MonnitApplicationIDKey,
                ApplicationIDKey, getSensorTypeCode()));
        // Compared as text, so a JSON value 2 becomes "2". A mismatch means the record belongs to
        // another subclass.
        if (!String.valueOf(sensorId).equals(getSensorTypeCode()))
            throw new IllegalArgumentException(String.format(
                "sensor type code of '%s' is not '%s': %d",
                getSensorType(), getSensorTypeCode(), sensorId));

        // Setters run as each key is read, so a failure further down leaves the earlier fields
        // already set on this object.
        if (json.has(SensorIDKey)) {
            sensorId = json.getInt(SensorIDKey);
            setSensorId(String.valueOf(sensorId));
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' in the '%s' data", SensorIDKey, getSensorType()));
        if (json.has(SensorNameKey)) {
            setSensorName(json.getString(SensorNameKey));
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' in the '%s' data", SensorNameKey, getSensorType()));
        if (json.has(StatusKey)) {
            setSensorStatus(json.get(StatusKey));
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' in the '%s' data", StatusKey, getSensorType()));
        // Non-null after this block, because the local parseTimestamp either returns a value or
        // throws. Unboxing it for parseCurrentReading's long therefore cannot hit null.
        Long lastUpdated = null;
        if (json.has(LastCommunicateDateKey)) {
            String rawDate = json.getString(LastCommunicateDateKey);
            // Unqualified, this call resolves to the class's own parseTimestamp(String), which
            // shadows the static import of the same name.
            lastUpdated = parseTimestamp(rawDate);
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' in the '%s' data", LastCommunicateDateKey, getSensorType()));
        if (json.has(BatteryLevelKey)) {
            // The param name is the uppercased key, which matches the name initParams registers.
            setParamValue(BatteryLevelKey.toUpperCase(), json.get(BatteryLevelKey), lastUpdated);
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' in the '%s' data", BatteryLevelKey, getSensorType()));
        if (json.has(SignalStrengthKey)) {
            setParamValue(SignalStrengthKey.toUpperCase(), json.get(SignalStrengthKey), lastUpdated);
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' in the '%s' data", SignalStrengthKey, getSensorType()));
        if (json.has(CurrentReadingKey)) {
            String currentReading = json.getString(CurrentReadingKey);
            // A reading equal to NoCurrentReadingError, ignoring case, is not parsed; the
            // exception carries that text as its message.
            if (currentReading.equalsIgnoreCase(NoCurrentReadingError))
                throw new IllegalArgumentException(NoCurrentReadingError);
            parseCurrentReading(currentReading, lastUpdated);
        } else 
            throw new IllegalArgumentException(String.format(
                "miss '%s' in the '%s' data", CurrentReadingKey, getSensorType()));
    }

    @Override
    public String getSensorStatus() {
        return status;
    }

    public void setSensorStatus(Object value) {
        // A non-string value is kept in text form, so Integer 1 becomes "1"; only null is
        // rejected.
        if (value instanceof String) {
            status = (String) value;
        } else if (value == null)
            throw new IllegalArgumentException("status value is null");
        else
            status = String.valueOf(value);
    }

    public void initParams() {
        // The shared params are added first, then initParamsImpl adds the subclass's own.
        addParam(BatteryLevelKey.toUpperCase(), FloatValueType, PercentUnit);
        addParam(SignalStrengthKey.toUpperCase(), FloatValueType, PercentUnit);
        initParamsImpl();
    }

    @Override
    public Long getSampleTime() {
        return sampleTime;
    }

    public void setSampleTime(Object value) {
        // Qualified because the local parseTimestamp takes only a String, while this setter
        // receives arbitrary objects such as the Long receive time.
        this.sampleTime = PanduitConstants.parseTimestamp(value);
    }

    @Override
    public Long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Object value) {
        this.receiveTime = PanduitConstants.parseTimestamp(value);
    }

    public String toString(int indent) {
        return toJSON().toString(indent);
    }

    public String getOutputSensorId() {
        // Joins the controller id and sensor id with an underscore, so controller "c1" and sensor
        // "193215" give "c1_193215".
        return String.format("%s_%s", getControllerId(), getSensorId());
    }

    protected void toJSONImpl(JSONObject json) {
    }

    protected void addParam(String name, String valueType, String unit) {
        // Each call builds a fresh param whose value starts at "0" and whose timestamp starts at
        // null.
        PanduitParam param = new PanduitParam(name, valueType, unit);
        getParams().put(name, param);
    }

    /**
     * Reads the digits between the first "(" and the first ")", so "/Date(1505287497000)/" gives
     * begin 6, end 19 and 1505287497000. With no "(", indexOf returns -1, so begin is 0 and the
     * text is read from its start.
     */
    protected static Long parseTimestamp(String value) {
        int begin = value.indexOf("(") + 1;
        int end = value.indexOf(")");
        String tsStr = value.substring(begin, end);
        Long ts = null;
        try {
            ts = Long.parseLong(tsStr);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("invalid timestamp string: %s", value));
        }
        // Negative values are rejected; zero passes.
        if (ts < 0)
            throw new IllegalArgumentException(String.format("timestamp not positive: %s", value));
        return ts;
    }
    
}
