package com.cisco.common.data.sensor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base sensor reading; subclasses supply status, times, the param set via initParams and extra
 * JSON items via toJSONImpl.
 */
public abstract class SensorData implements ISensorData
{
    // default json item keys
    private static final String defaultNamespaceKey = "namespace";
    private static final String defaultTypeKey = "msgType";
    private static final String defaultProviderIdKey = "providerId";
    private static final String defaultControllerIdKey = "controllerId";
    private static final String defaultSensorIdKey = "sensorId";
    private static final String defaultSensorNameKey = "sensorName";
    private static final String defaultSensorTypeKey = "sensorType";
    private static final String defaultSensorStatusKey = "sensorStatus";
    private static final String defaultParamArrayKey = "dataArray";
    private static final String defaultSampleTimeKey = "sampleTime";
    private static final String defaultReceiveTimeKey = "receiveTime";
    
    // member data
    private String namespace;
    private String type;
    private String providerId;
    private String controllerId;
    private String sensorId;
    private String sensorName;
    private String sensorType;
    private String sensorTypeCode;
    /**
     * LinkedHashMap keeps params in insertion order, so the output JSON array lists them in the
     * order initParams added them.
     */
    private Map<String, ISensorParam> params; 
    
    /**
     * Default Constructor
     * @post Initializes member data to null
     */
    public SensorData()
    {
        this.namespace = null;
        this.type = null;
        this.providerId = null;
        this.controllerId = null;
        this.sensorId = null;
        this.sensorName = null;
        this.sensorType = null;
        this.sensorTypeCode = null;
        // The map must exist before initParams runs, since initParams is expected to fill it.
        this.params = new LinkedHashMap<String, ISensorParam>();
        
        // initialize parameters
        initParams();
    }
    
    /**
     * Constructor
     * @param namespace - the namespace
     * @post Initializes the namespace with the given value and the other member data to null
     */
    public SensorData(String namespace)
    {
        // Unlike setNamespace, this accepts null or empty without checking.
        this.namespace = namespace;
        this.type = null;
        this.providerId = null;
        this.controllerId = null;
        this.sensorId = null;
        this.sensorName = null;
        this.sensorType = null;
        this.sensorTypeCode = null;
        this.params = new LinkedHashMap<String, ISensorParam>();
        
        // initialize parameters
        initParams();
    }
    
    /**
     * Convert current object to a JSON object
     * @return The json object
     */
    public JSONObject toJSON()
    {
        JSONObject jsonObject = new JSONObject();
        
        // fill default items
        jsonObject.put(getNamespaceKey(), getNamespace());
        jsonObject.put(getTypeKey(), getType());
        jsonObject.put(getProviderIdKey(), getProviderId());
        jsonObject.put(getControllerIdKey(), getControllerId());
        // Uses the output sensor id, so a subclass override changes what is serialized while
        // getSensorId keeps the stored value.
        jsonObject.put(getSensorIdKey(), getOutputSensorId());
        jsonObject.put(getSensorNameKey(), getSensorName());
        jsonObject.put(getSensorTypeKey(), getSensorType());
        jsonObject.put(getSensorStatusKey(), getSensorStatus());
        jsonObject.put(getSampleTimeKey(), getSampleTime());
        jsonObject.put(getReceiveTimeKey(), getReceiveTime());
        
        // fill sensor params
        if(getParamArrayKey() != null)
        {
            // If a param array key is defined, put all params in a json array
            JSONArray dataArray = new JSONArray();
            for(Map.Entry<String, ISensorParam> entry : getParams().entrySet())
            {
                JSONObject p = entry.getValue().toJSON();
                // Params whose toJSON returns null are skipped rather than added as null array
                // elements.
                if(p != null)
                    dataArray.put(p);
            }
            jsonObject.put(getParamArrayKey(), dataArray);
        }
        
        // fill sensor specific data
        toJSONImpl(jsonObject);
      
        return jsonObject;
    }
    
    protected abstract void toJSONImpl(JSONObject jsonObject);   
    
    /**
     * Convert current object to string
     * @return The string describing the sensor data
     */
    public String toString()
    {
        JSONObject jsonObject = toJSON();
        return jsonObject.toString();
    }
    
    /**
     * Get the namespace json key
     * @return The namespace json key
     */
    public String getNamespaceKey()
    {
        return defaultNamespaceKey;
    }
    
    /**
     * Get the namespace
     * @return The namespace
     */
    public String getNamespace()
    {
        return this.namespace;
    }
    
    /**
     * Set the namespace
     * @throw IllegalArgumentException
     */
    public void setNamespace(String namespace)
    {
        if(namespace == null || namespace.isEmpty())
            throw new IllegalArgumentException("namespace value is invalid");
        
        this.namespace = namespace;
    }
    
    /**
     * Get the type json key
     * @return The type json key
     */
    public String getTypeKey()
    {
        return defaultTypeKey;
    }
    
    /**
     * Get the type
     * @return The type
     */
    public String getType()
    {
        return this.type;
    }
    
    /**
     * Set the type
     * @throw IllegalArgumentException
     */
    public void setType(String type)
    {
        if(type == null || type.isEmpty())
            throw new IllegalArgumentException("type value is invalid");
        
        this.type = type;
    }
    
    /**
     * Get the provider id json key
     * @return The provider id json key
     */
    public String getProviderIdKey()
    {
        return defaultProviderIdKey;
    }
    
    /**
     * Get the provider id
     * @return The provider id
     */
    public String getProviderId()
    {
        return this.providerId;
    }
    
    /**
     * Set the provider id
     * @throw IllegalArgumentException
     */
    public void setProviderId(String providerId)
    {
        if(providerId == null || providerId.isEmpty())
            throw new IllegalArgumentException("provider id value is invalid");
        
        this.providerId = providerId;
    }
    
    /**
     * Get the controller id json key
     * @return The controller id json key
     */
    public String getControllerIdKey()
    {
        return defaultControllerIdKey;
    }
    
    /**
     * Get the controller id
     * @return The controller id
     */
    public String getControllerId()
    {
        return this.controllerId;
    }
    
    /**
     * Set the controller id
     * @throw IllegalArgumentException
     */
    public void setControllerId(String controllerId)
    {
        if(controllerId == null || controllerId.isEmpty())
            throw new IllegalArgumentException("controller id value is invalid");
        
        this.controllerId = controllerId;
    }
    
    /**
     * Get the sensor id json key
     * @return The sensor id json key
     */
    public String getSensorIdKey()
    {
        return defaultSensorIdKey;
    }
    
    /**
     * Get the sensor id
     * @return The sensor id
     */
    public String getSensorId()
    {
        return this.sensorId;
    }
    
    /**
     * Get the sensor id used for output json
     * @return The sensor id used for output
     */
    public String getOutputSensorId()
    {
        return getSensorId();
    }
    
    /**
     * Set the sensor id
     * @throw IllegalArgumentException
     */
    public void setSensorId(String sensorId)
    {
        if(sensorId == null || sensorId.isEmpty())
            throw new IllegalArgumentException("sensor id value is invalid");
        
        this.sensorId = sensorId;
    }
    
    /**
     * Get the sensor name json key
     * @return The sensor name json key
     */
    public String getSensorNameKey()
    {
        return defaultSensorNameKey;
    }
    
    /**
     * Get the sensor name
     * @return The sensor name
     */
    public String getSensorName()
    {
        return this.sensorName;
    }
    
    /**
     * Set the sensor name
     * @throw IllegalArgumentException
     */
    public void setSensorName(String sensorName)
    {
        if(sensorName == null || sensorName.isEmpty())
            throw new IllegalArgumentException("sensor name value is invalid");
        
        this.sensorName = sensorName;
    }
    
    /**
     * Get the sensor type json key
     * @return The sensor type json key
     */
    public String getSensorTypeKey()
    {
        return defaultSensorTypeKey;
    }
    
    /**
     * Get the sensor type
     * @return The sensor type
     */
    public String getSensorType()
    {
        return this.sensorType;
    }
    
    /**
     * Set the sensor type
     * @throw IllegalArgumentException
     */
    public void setSensorType(String sensorType)
    {
        if(sensorType == null || sensorType.isEmpty())
            throw new IllegalArgumentException("sensor type value is invalid");
        
        this.sensorType = sensorType;
    }
    
    /**
     * Get the sensor type code
     * @return The sensor type code
     */
    public String getSensorTypeCode()
    {
        return this.sensorTypeCode;
    }
    
    /**
     * Set the sensor type code
     * @throw IllegalArgumentException
     */
    public void setSensorTypeCode(String sensorTypeCode)
    {
        if(sensorTypeCode == null || sensorTypeCode.isEmpty())
            throw new IllegalArgumentException("sensor type code value is invalid");
        
        this.sensorTypeCode = sensorTypeCode;
    }
    
    /**
     * Set the value and time of the named parameter
     * @param name - the name of the param
     * @param value - the value of the param
     * @param time - the last updated time of the param
     * @throw IllegalArgumentException
     */
    public void setParamValue(String name, Object value, Object time)
    {
        // Value is set first; if the name is unknown the exception comes from that call and the
        // time is never touched.
        this.setParamValue(name, value);
        this.setParamTime(name, time);
    }
    
    /**
     * Set the value of the named parameter
     * @param name - the name of the param
     * @param value - the value of the param
     * @sensor_method_name setParamValue
     * @throw IllegalArgumentException
     */
    public void setParamValue(String name, Object value)
    {
        // Empty names are rejected too, despite the message wording.
        if(name == null || name.isEmpty())
            throw new IllegalArgumentException("name is null");
            
        if(getParams().containsKey(name))
            getParams().get(name).setValue(value);
        else
            throw new IllegalArgumentException(String.format("sensor parameter '%s' not existed", name));
    }
    
    /**
     * Set the unit of the named parameter
     * @param name - the name of the param
     * @param unit - the unit of the param
     * @throw IllegalArgumentException
     */
    public void setParamUnit(String name, String unit)
    {
        if(name == null || name.isEmpty())
            throw new IllegalArgumentException("name is null");
            
        if(getParams().containsKey(name))
            getParams().get(name).setUnit(unit);
        else
            throw new IllegalArgumentException(String.format("sensor parameter '%s' not existed", name));
    }
    
    /**
     * Get the value of the named parameter
     * @param name - the name of the param
     * @return The value of the param
     * @throw IllegalArgumentException
     */
    public Object getParamValue(String name)
    {
        if(name == null || name.isEmpty())
            throw new IllegalArgumentException("name is null");
            
        if(getParams().containsKey(name))
            return getParams().get(name).getValue();
        else
            throw new IllegalArgumentException(String.format("sensor parameter '%s' not existed", name));
    }
    
    /**
     * Set the last updated time of the named parameter
     * @param name - the name of the param
     * @param time - the last updated time of the param
     * @sensor_method_name setParamTime
     * @throw IllegalArgumentException
     */
    public void setParamTime(String name, Object time)
    {
        if(name == null || name.isEmpty())
            throw new IllegalArgumentException("name is null");
            
        if(getParams().containsKey(name))
            getParams().get(name).setLastUpdatedTime(time);
        else
            throw new IllegalArgumentException(String.format("sensor parameter '%s' not existed", name));
    }
    
    /**
     * Get the last updated time of the named parameter
     * @param name - the name of the param
     * @return The last updated time of the param
     * @throw IllegalArgumentException
     */
    public Object getParamTime(String name)
    {
        if(name == null || name.isEmpty())
            throw new IllegalArgumentException("name is null");
            
        if(getParams().containsKey(name))
            return getParams().get(name).getLastUpdatedTime();
        else
            throw new IllegalArgumentException(String.format("sensor parameter '%s' not existed", name));
    }
    
    /**
     * Get the sensor status json key
     * @return The sensor status json key
     */
    public String getSensorStatusKey()
    {
        return defaultSensorStatusKey;
    }
    
    /**
     * Get the param array json key
     * @return The param array json key
     */
    public String getParamArrayKey()
    {
        return defaultParamArrayKey;
    }
    
    /**
     * Get the sample time json key
     * @return The sample time json key
     */
    public String getSampleTimeKey()
    {
        return defaultSampleTimeKey;
    }
    
    /**
     * Get the receive time json key
     * @return The receive time json key
     */
    public String getReceiveTimeKey()
    {
        return defaultReceiveTimeKey;
    }
    
    /**
     * Get the sensor params
     * @return The sensor parameters
     */
    protected Map<String, ISensorParam> getParams()
    {
        return this.params;
    }
}
