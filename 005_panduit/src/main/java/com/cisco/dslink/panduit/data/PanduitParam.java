/*
 * Holds one named, typed sensor reading: a value converted to one of three value types (float, int
 * or string), a unit, and an optional last-updated timestamp. The type must be set before any
 * value, because setValue converts the raw input according to the stored type. The constructor
 * keeps that order and starts every param at "0". The parse, accuracy and JSON hooks do nothing in
 * this class.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

import com.cisco.common.data.sensor.SensorParam;

import org.json.JSONObject;

/**
 * The implementation for the parameter of the Panduit sensor data.
 *
 */
public class PanduitParam extends SensorParam {

    /**
     * Non-null after construction, because setValue rejects null and any input it cannot convert.
     */
    private Object value;
    /**
     * Null until setLastUpdatedTime is called; construction does not stamp it.
     */
    private Long timestamp;
    
    public PanduitParam(String name, String valueType, String unit) {
        super();
        setName(name);
        setValueType(valueType);
        setUnit(unit);
        // Runs after setValueType because setValue dispatches on the stored type; "0" parses under
        // all three types.
        setValue("0");
        timestamp = null;
    }

    @Override
    public void setValueType(String valueType) {
        // Matching ignores case but the canonical constant is stored, so setValue's exact equals
        // checks still hit; a lower-case spelling of the float type stores FloatValueType.
        if (valueType == null || valueType.isEmpty())
            throw new IllegalArgumentException("value type is null");
        if (valueType.equalsIgnoreCase(FloatValueType)) {
            super.setValueType(FloatValueType);
        } else if (valueType.equalsIgnoreCase(IntValueType)) {
            super.setValueType(IntValueType);
        } else if (valueType.equalsIgnoreCase(StringValueType)) {
            super.setValueType(StringValueType);
        } else
            throw new IllegalArgumentException("value type is unknown");
    }

    public void parse(JSONObject json) {
    }
    
    public void parse(String value) {
    }

    public Object getValue() {
        return value;
    }

    /**
     * For the float type, rawData may be a Float, any Number (via floatValue) or a parsable
     * String, so Integer 100 becomes 100.0f. For the int type, it may only be an Integer or a
     * parsable String, so a Long or Double is rejected. For the string type, only a String is
     * accepted. Unparsable text throws NumberFormatException from the parse call; any other
     * mismatch leaves value null and throws below.
     */
    public void setValue(Object rawData) {
        if (rawData == null)
            throw new IllegalArgumentException(String.format("value of '%s' is null", getName()));
        Object value = null;
        if (getValueType().equals(FloatValueType)) {
            if (rawData instanceof Float)
                value = (Float) rawData;
            else if (rawData instanceof Number)
                value = ((Number)rawData).floatValue();
            else if (rawData instanceof String)
                value = Float.parseFloat((String) rawData);
        } else if (getValueType().equals(IntValueType)) {
            if (rawData instanceof Integer)
                value = (Integer) rawData;
            else if (rawData instanceof String)
                value = Integer.parseInt((String) rawData);
        } else if (getValueType().equals(StringValueType)) {
            if (rawData instanceof String)
                value = (String) rawData;
        }
        
        if (value == null)
            throw new IllegalArgumentException(String.format(
                "value of '%s' is invalid %s: %s", getName(), getValueType(), rawData));
        this.value = value;
    }

    /**
     * Accuracy is not tracked: the getter always returns null and the setter discards its
     * argument.
     */
    public Object getAccuracy() {
        return null;
    }

    public void setAccuracy(Object value) {
    }

    @Override
    public Long getLastUpdatedTime() {
        return timestamp;
    }

    public void setLastUpdatedTime(Object value) {
        this.timestamp = PanduitConstants.parseTimestamp(value);
    }

    protected void toJSONImpl(JSONObject json) {
    }

}
