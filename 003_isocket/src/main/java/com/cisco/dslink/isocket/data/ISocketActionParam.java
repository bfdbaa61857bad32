/*
 * Represents one supported action of a device, identified by an action type code and an action
 * value, and holds that action's reported status. Its raw keys map the name to actType, the value
 * to actStat and the update time to actStatTime, with no value type, unit or accuracy keys. parse
 * checks that an entry belongs to this action before copying its status, toJSON yields nothing
 * until a status has been parsed, and the raw form adds back the action value.
 */
package com.cisco.dslink.isocket.data;

import org.json.JSONObject;

public class ISocketActionParam extends ISocketParam {
    private String actTypeValue;

    public ISocketActionParam(String code, String actTypeValue, String name, String valueType) {
        super(code, name, valueType, null);
        this.actTypeValue = actTypeValue;
    }

    @Override
    public String getRawNameKey() {
        return ISocketConstants.actTypeKey;
    }

    @Override
    public String getRawValueKey() {
        return ISocketConstants.actStatKey;
    }

    @Override
    public String getRawValueTypeKey() {
        return null;
    }

    @Override
    public String getRawUnitKey() {
        return null;
    }


    @Override
    public String getRawAccuracyKey() {
        return null;
    }

    @Override
    public String getRawLastUpdatedTimeKey() {
        return ISocketConstants.actStatTimeKey;
    }

    /**
     * Checks run in order: actType must equal the code, then actValue must equal the action value,
     * then actStat and actStatTime must be present; any failure raises IllegalArgumentException.
     * For code "0001" and value "1", the entry with actType "0001", actValue "1", actStat "0" and
     * actStatTime "946994196643" sets value "0" and that time.
     */
    public void parse(JSONObject json) {
        if (json.has(getRawNameKey())) {
            String code = json.getString(getRawNameKey());
            if (!code.equals(getCode())) {
                throw new IllegalArgumentException(String.format("code of '%s' not matched: %s", getName(), code));
            }

            if (json.has(ISocketConstants.actValueKey)) {
                String actValue = json.getString(ISocketConstants.actValueKey);
                if (!actValue.equals(String.valueOf(getActTypeValue()))) {
                    throw new IllegalArgumentException(String.format("acton type of '%s' not matched: %s", getName(), actValue));
                }
            } else {
                throw new IllegalArgumentException(String.format("miss '%s' in the action status", ISocketConstants.actValueKey));
            }

            if (json.has(getRawValueKey())) {
                setValue(json.get(getRawValueKey()));
            } else {
                throw new IllegalArgumentException(String.format("miss '%s' in the action status", getRawValueKey()));
            }

            if (json.has(getRawLastUpdatedTimeKey())) {
                setLastUpdatedTime(json.get(getRawLastUpdatedTimeKey()));
            } else {
                throw new IllegalArgumentException(String.format("miss '%s' in the action status", getRawLastUpdatedTimeKey()));
            }
        } else {
            throw new IllegalArgumentException(String.format("miss '%s' in the action status", getRawNameKey()));
        }
    }

    /**
     * Returns null while no value is set, so callers must handle a missing result.
     */
    public JSONObject toJSON() {
        JSONObject json = null;
        if (getValue() != null) {
            json = super.toJSON();
        }
        return json;
    }

    protected void toJSONImpl(JSONObject json) {
    }

    protected void toRawJSONImpl(JSONObject json) {
        json.put(ISocketConstants.actValueKey, String.valueOf(actTypeValue));
    }

    public Object getAccuracy() {
        return null;
    }

    public void setAccuracy(Object value) {
    }

    public String getActTypeValue() {
        return actTypeValue;
    }

    public void setActTypeValue(String value) {
        actTypeValue = value;
    }
}
