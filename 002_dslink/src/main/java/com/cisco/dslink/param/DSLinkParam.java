/*
 * Abstract base for typed action parameters. It holds the key, description and required, enabled
 * and hidden flags, while subclasses supply the typed value, the default and the value type.
 * build() turns the metadata and default into an SDK Parameter. The required flag steers the
 * subclasses' null handling, and the hidden flag steers serialization and the exposed default.
 */
package com.cisco.dslink.param;

import org.dsa.iot.dslink.node.actions.Parameter;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

public abstract class DSLinkParam {
    private String key;
    private String description;
    private boolean isRequired;
    private boolean isEnabled;
    private boolean isHiddenValue;

    /**
     * New parameters start required, enabled and not hidden, with an empty description. The key
     * goes through setKey, so it is validated at construction.
     */
    public DSLinkParam(String key) {
        setKey(key);
        description = "";
        isRequired = true;
        isEnabled = true;
    }

    public abstract ValueType getValueType();

    public abstract void setDefaultValue(Object data);

    public abstract void setDefaultValue(Value value);

    public abstract Value getDefaultValue();

    public abstract void setValue(Value value);

    public abstract void setValue(Object data);

    public abstract Value getValue();

    public abstract Object getData();

    /**
     * When set, getValue marks values non-serializable and build exposes an empty string in place
     * of the real default.
     */
    public boolean isHiddenValue() {
        return isHiddenValue;
    }

    public void setHiddenValue(boolean hiddenValue) {
        isHiddenValue = hiddenValue;
    }

    public void setKey(String key) {
        // Both null and empty keys are refused, since the key indexes parameters in DSLinkParams.
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key to set is null");
        }
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Null is refused, so the description stays a non-null string for Parameter.setDescription.
     */
    public void setDescription(String description) {
        if (description == null) {
            throw new IllegalArgumentException("description to set is null");
        }
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * When true, the subclass setters reject null, and DSLinkParams.set, getJsonParams and verify
     * reject a missing value.
     */
    public void setRequired(boolean required) {
        this.isRequired = required;
    }

    public boolean isRequired() {
        return isRequired;
    }

    /**
     * With no default, the Parameter carries only key, type and description. With a default, a
     * hidden parameter exposes an empty string instead, so a hidden string default "abc" is built
     * as "". A disabled parameter that has a default falls through and yields null.
     */
    public Parameter build() {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        } else if (this.getValueType() == null) {
            throw new IllegalArgumentException("value type is null");
        } else if (this.getDefaultValue() == null) {
            return new Parameter(key, this.getValueType()).setDescription(description);
        } else {
            if (isEnabled()) {
                if (isHiddenValue()) {
                    return new Parameter(key, this.getValueType(), new Value(""))
                            .setDescription(description);
                } else {
                    return new Parameter(key, this.getValueType(), this.getDefaultValue())
                            .setDescription(description);
                }
            }
        }
        return null;
    }

    /**
     * Disabling makes DSLinkParams skip this parameter in build, verify and parseActionResult.
     */
    public void enable(boolean value) {
        this.isEnabled = value;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
