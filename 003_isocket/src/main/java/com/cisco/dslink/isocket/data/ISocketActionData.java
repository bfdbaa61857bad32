/*
 * Base for control-action records whose parameters are the actions a device supports. Subclasses
 * register each supported action type and value with addAction in initParams. parseParam then
 * matches each incoming action entry to its registered parameter by the key actType_actValue and
 * lets that parameter parse the entry. Records carry sensor info and a sample time, and read their
 * container id, type and action array from the contID, contType and actArray keys.
 */
package com.cisco.dslink.isocket.data;

import com.cisco.common.data.sensor.ISensorParam;

import org.json.JSONObject;

public abstract class ISocketActionData extends ISocketData {

    public ISocketActionData(String namespace) {
        super(namespace);
    }

    public ISocketActionData() {}

    public boolean hasSampleTime() {
        return true;
    }

    public boolean hasSensorInfo() {
        return true;
    }

    public String getRawTypeCode() {
        return ISocketConstants.controlOptCode;
    }

    public String getRawSensorIdKey() {
        return ISocketConstants.contIdKey;
    }

    public String getRawSensorTypeKey() {
        return ISocketConstants.contTypeKey;
    }

    public String getRawParamArrayKey() {
        return ISocketConstants.actArrayKey;
    }

    protected void parseImpl(JSONObject json) {
    }

    /**
     * Both actType and actValue must be present; for example, actType "0001" with actValue "1"
     * selects key "0001_1", and a pair with no registered action raises IllegalArgumentException.
     */
    protected void parseParam(JSONObject json) {
        String actType = null;
        if (json.has(ISocketConstants.actTypeKey)) {
            actType = json.getString(ISocketConstants.actTypeKey);
        } else {
            throw new IllegalArgumentException(String.format("miss '%s' in the iSocket '%s' action data", ISocketConstants.actTypeKey, getSensorType()));
        }

        String actValue = null;
        if (json.has(ISocketConstants.actValueKey)) {
            actValue = json.getString(ISocketConstants.actValueKey);
        } else {
            throw new IllegalArgumentException(String.format("miss '%s' in the iSocket '%s' action data", ISocketConstants.actValueKey, getSensorType()));
        }

        String key = String.format("%s_%s", actType, actValue);
        if (getParams().containsKey(key)) {
            ISensorParam param = getParams().get(key);
            param.parse(json);
        } else {
            throw new IllegalArgumentException(String.format("action type '%s' action value '%s' not supported in the iSocket '%s' action", actType, actValue, getSensorType()));
        }
    }

    protected void toRawJSONImpl(JSONObject json) {
    }

    /**
     * The key must match the format parseParam builds, or lookups for this action fail.
     */
    protected void addAction(String code, String actValue, String name, String valueType) {
        ISocketActionParam param = new ISocketActionParam(code, actValue, name, valueType);
        getParams().put(String.format("%s_%s", code, actValue), param);
    }

    protected void addAction(String code, String actValue, String name) {
        addAction(code, actValue, name, ISocketConstants.intValueType);
    }
}
