/*
 * Holds a control-command record whose only payload is an action value. Parsing requires a
 * non-empty actValue, and both the JSON and raw JSON forms write it back under the same key. The
 * record reports the control op name and code but no sensor info or sample time, and its sensor
 * id, sensor type and parameter array keys are null, so it carries no parameters.
 */
package com.cisco.dslink.isocket.data;

import org.json.JSONObject;

public class ISocketActCmdData extends ISocketData {
    private String actValue = null;

    public String getType() {
        return ISocketConstants.controlOptName;
    }

    public String getRawTypeCode() {
        return ISocketConstants.controlOptCode;
    }

    public boolean hasSensorInfo() {
        return false;
    }

    public boolean hasSampleTime() {
        return false;
    }

    public String getRawSensorIdKey() {
        return null;
    }

    public String getRawSensorTypeKey() {
        return null;
    }

    public String getRawParamArrayKey() {
        return null;
    }

    protected void parseImpl(JSONObject json) {
       if (json.has(ISocketConstants.actValueKey)) {
           setActValue(json.getString(ISocketConstants.actValueKey));
       } else {
           throw new IllegalArgumentException(String.format("miss '%s' in control data", ISocketConstants.actValueKey));
       }
    }

    protected void parseParam(JSONObject json) {
    }

    protected void toJSONImpl(JSONObject json) {
        json.put(ISocketConstants.actValueKey, actValue);
    }

    protected void toRawJSONImpl(JSONObject json) {
        json.put(ISocketConstants.actValueKey, actValue);
    }

    /**
     * Null or empty values are rejected, so once set actValue is never empty; until it is set it
     * is null.
     */
    public void setActValue(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(String.format("invalid '%s' value", ISocketConstants.actValueKey));
        }
        actValue = value;
    }

    public String getActValue() {
        return actValue;
    }

    public void initParams() {
    }

}
