/*
 * Declares one named sensor parameter that serializes to a JSON object with name, value, value
 * type, unit, accuracy and last-updated time, each under its own key getter.
 */
package com.cisco.common.data.sensor;

import org.json.JSONObject;

public interface ISensorParam
{
    public void parse(String jsonString);
    public void parse(JSONObject jsonObject);
    public JSONObject toJSON();
    
    public String getNameKey();
    public String getName();
    public void setName(String name);
    
    public String getValueKey();
    public Object getValue();
    public void setValue(Object valueObject);
    
    public String getValueTypeKey();
    public String getValueType();
    public void setValueType(String valueType);
    
    public String getUnitKey();
    public String getUnit();
    public void setUnit(String unit);
    
    /**
     * SensorParam.toJSON omits unit and accuracy whenever their key or value is null.
     */
    public String getAccuracyKey();
    public Object getAccuracy();
    public void setAccuracy(Object accuracyObject);
    
    public String getLastUpdatedTimeKey();
    public Object getLastUpdatedTime();
    public void setLastUpdatedTime(Object lastUpdatedTimeObject);
}
