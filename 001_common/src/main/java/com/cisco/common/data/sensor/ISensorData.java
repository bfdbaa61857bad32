/*
 * Declares the contract for one sensor reading that round-trips through JSON: parse fills the
 * fields from a JSONObject and toJSON writes them back, each under the key returned by the
 * matching key getter. Named parameters belong to each reading and are reached by name through the
 * param methods, so initParams has to create them before any value, time or unit is set.
 */
package com.cisco.common.data.sensor;

import org.json.JSONObject;

public interface ISensorData
{
    public void parse(JSONObject jsonObject);
    public JSONObject toJSON();
    
    public String getNamespaceKey();
    public String getNamespace();
    public void setNamespace(String namespace);
    
    public String getTypeKey();
    public String getType();
    public void setType(String type);
    
    public String getProviderIdKey();
    public String getProviderId();
    public void setProviderId(String providerId);
    
    public String getControllerIdKey();
    public String getControllerId();
    public void setControllerId(String controllerId);
    
    public String getSensorIdKey();
    public String getSensorId();
    /**
     * SensorData writes this under the sensor id key in toJSON, not getSensorId, so an
     * implementation can emit an id that differs from the stored one.
     */
    public String getOutputSensorId();
    public void setSensorId(String sensorId);
    
    public String getSensorNameKey();
    public String getSensorName();
    public void setSensorName(String sensorName);
    
    public String getSensorTypeKey();
    public String getSensorType();
    public void setSensorType(String sensorType);
    /**
     * Unlike the sensor type, the type code has no key getter, and SensorData.toJSON does not
     * write it.
     */
    public String getSensorTypeCode();
    public void setSensorTypeCode(String sensorTypeCode);
    
    public String getSensorStatusKey();
    public Object getSensorStatus();
    public void setSensorStatus(Object sensorStatusObject);
    
    /**
     * SensorData.toJSON leaves out the parameter array entirely when this returns null.
     */
    public String getParamArrayKey();
    public void initParams();
    public void setParamValue(String name, Object value);
    public Object getParamValue(String name);
    public void setParamTime(String name, Object time);
    public Object getParamTime(String name);
    /**
     * SensorData sets the value first and then the time; both throw IllegalArgumentException for a
     * null, empty or unknown name.
     */
    public void setParamValue(String name, Object value, Object time);
    public void setParamUnit(String name, String unit);
    
    public String getSampleTimeKey();
    public Object getSampleTime();
    public void setSampleTime(Object sampleTimeObject);
    
    public String getReceiveTimeKey();
    public Object getReceiveTime();
    public void setReceiveTime(Object receiveTimeObject);
}
