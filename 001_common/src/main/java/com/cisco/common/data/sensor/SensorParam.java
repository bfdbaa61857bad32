package com.cisco.common.data.sensor;

import org.json.JSONObject;

/**
 * Base parameter; subclasses hold the value, accuracy and last updated time and may add JSON items
 * via toJSONImpl.
 */
public abstract class SensorParam implements ISensorParam
{
    // default json keys
    private static final String defaultNameKey = "name";
    private static final String defaultValueKey = "value";
    private static final String defaultValueTypeKey = "valueType";
    private static final String defaultUnitKey = "unit";
    private static final String defaultAccuracyKey = "accuracy";
    private static final String defaultLastUpdatedTimeKey = "lastUpdated";
    
    // default data
    private String name;
    private String valueType;
    private String unit;
    
    /**
     * Default Constructor
     * @post Initializes member data to null
     */
    public SensorParam()
    {
        this.name = null;
        this.valueType = null;
        this.unit = null;
    }
    
    /**
     * Constructor for initializing what the subclass needs
     * @param name - the name
     * @param valueType - the value type
     * @param unit - the unit of measurement
     * @post Initializes member data with the given values
     */
    public SensorParam(String name, String valueType, String unit)
    {
        this.name = name;
        this.valueType = valueType;
        this.unit = unit;
    }
    
    /**
     * Convert current object to a JSON object
     * @return The json object
     */
    public JSONObject toJSON()
    {
        JSONObject jsonObject = new JSONObject();
        
        jsonObject.put(getNameKey(), getName());
        // A null value or time is passed to put and so dropped by org.json, while unit and
        // accuracy are guarded explicitly.
        jsonObject.put(getValueKey(), getValue());
        jsonObject.put(getValueTypeKey(), getValueType());
        // Returning null for the unit or accuracy key in a subclass leaves that item out of the
        // JSON.
        if(getUnitKey() != null && getUnit() != null) { jsonObject.put(getUnitKey(), getUnit()); }
        if(getAccuracyKey() != null && getAccuracy() != null) { jsonObject.put(getAccuracyKey(), getAccuracy()); }
        jsonObject.put(getLastUpdatedTimeKey(), getLastUpdatedTime());
        
        // Runs after the default items, so a subclass can override any of them.
        toJSONImpl(jsonObject);
        
        return jsonObject;
    }

    protected abstract void toJSONImpl(JSONObject jsonObject);
    
    /**
     * Get the name json key
     * @return The name json key
     */
    public String getNameKey()
    {
        return defaultNameKey;
    }
    
    /**
     * Get the name
     * @return The name
     */
    public String getName()
    {
        return this.name;
    }
    
    /**
     * Set the name
     * @throw IllegalArgumentException
     */
    public void setName(String name)
    {
        if(name == null || name.isEmpty())
            throw new IllegalArgumentException("name value is invalid");
        
        this.name = name;
    }
    
    /**
     * Get the value json key
     * @return The value json key
     */
    public String getValueKey()
    {
        return defaultValueKey;
    }
    
    /**
     * Get the value type json key
     * @return The value type json key
     */
    public String getValueTypeKey()
    {
        return defaultValueTypeKey;
    }
    
    /**
     * Get the value type
     * @return The value type
     */
    public String getValueType()
    {
        return this.valueType;
    }
    
    /**
     * Set the value type
     * @throw IllegalArgumentException
     */
    public void setValueType(String valueType)
    {
        if(valueType == null || valueType.isEmpty())
            throw new IllegalArgumentException("value type is invalid");
        
        this.valueType = valueType;
    }
    
    /**
     * Get the unit json key
     * @return The unit json key
     */
    public String getUnitKey()
    {
        return defaultUnitKey;
    }
    
    /**
     * Get the unit
     * @return The unit
     */
    public String getUnit()
    {
        return this.unit;
    }
    
    /**
     * Set the unit
     */
    public void setUnit(String unit)
    {
        this.unit = unit;
    }
    
    /**
     * Get the accuracy json key
     * @return The accuracy json key
     */
    public String getAccuracyKey()
    {
        return defaultAccuracyKey;
    }    
    
    /**
     * Get the last updated time json key
     * @return The last updated time json key
     */
    public String getLastUpdatedTimeKey()
    {
        return defaultLastUpdatedTimeKey;
    }
}
