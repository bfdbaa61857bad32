/*
 * Numeric counterpart of the boolean parameter, storing any Number subtype as given. A current
 * value and a default are kept separately. Both setters turn null into the default for an optional
 * parameter and into an exception for a required one. getValue wraps the current number and hides
 * it from serialization when the parameter is hidden.
 */
package com.cisco.dslink.param;

import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

public class DSLinkNumParam extends DSLinkParam {
    /**
     * The stored Number keeps its runtime type, so an Integer stays an Integer.
     */
    private Number data = null;
    private Number defaultData = null;

    public DSLinkNumParam(String key) {
        super(key);
    }

    @Override
    public ValueType getValueType() {
        return ValueType.NUMBER;
    }

    @Override
    public void setDefaultValue(Object data) {
        // Seeds the current value only when it is still null. For example, a default of 5 set
        // after setValue(3) leaves the data at 3.
        if (data instanceof Number) {
            this.defaultData = (Number) data;
            if (this.data == null) {
                this.data = defaultData;
            }
        } else if (data != null) {
            throw new IllegalArgumentException("invalid Number data");
        }
    }

    @Override
    public void setDefaultValue(Value value) {
        // A null Value is ignored, and the current value is not seeded from the new default here.
        if (value != null) {
            this.defaultData = value.getNumber();
        }
    }

    @Override
    public Value getDefaultValue() {
        Value value = null;
        if (defaultData != null) {
            value = new Value(defaultData);
        }
        return value;
    }

    @Override
    public void setValue(Value value) {
        // With an optional parameter and a default of 10, setValue((Value) null) makes getData
        // return 10.
        if (value != null) {
            data = value.getNumber();
        } else {
            if (isRequired()) {
                throw new IllegalArgumentException(
                        String.format("data of %s is required", getKey()));
            } else {
                data = defaultData;
            }
        }
    }

    @Override
    public void setValue(Object data) {
        // Any Number subclass is accepted, and a String such as "7" is rejected.
        if (data instanceof Number) {
            this.data = (Number) data;
        } else if (data != null) {
            throw new IllegalArgumentException("invalid Number data");
        } else {
            if (isRequired()) {
                throw new IllegalArgumentException(
                        String.format("data of %s is required", getKey()));
            } else {
                this.data = defaultData;
            }
        }
    }

    @Override
    public Value getValue() {
        Value value = null;
        if (data != null) {
            value = new Value(data);
            // The number is still returned when hidden; only its serializable flag changes.
            value.setSerializable(!isHiddenValue());
        }
        return value;
    }

    @Override
    public Number getData() {
        return data;
    }
}
