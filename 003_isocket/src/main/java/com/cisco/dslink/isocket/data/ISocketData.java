/*
 * Turns one raw iSocket JSON record into a sensor data object and back. parse runs parseBasic
 * first, which checks the shared header fields and reads them in a fixed order: type, controller
 * id, then the sensor block and the sample time. It then runs the subclass hook parseImpl.
 * toRawJSON rebuilds the same raw layout from the current state and then calls toRawJSONImpl.
 * Subclasses choose which blocks apply through hasSensorInfo and hasSampleTime, and supply the raw
 * keys and codes that both directions use.
 */
package com.cisco.dslink.isocket.data;

import com.cisco.common.data.sensor.ISensorParam;
import com.cisco.common.data.sensor.SensorData;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ISocketData extends SensorData implements IISocketData {
	/**
	 * Stays null until a status is parsed or set, and after that holds only the normalized status
	 * name, never the raw code.
	 */
	private String sensorStatus = null;
	private long sampleTime;
	private long receiveTime;
	
	public ISocketData(String namespace) {
		super(namespace);
		
		// Both timestamps start at construction time. The sample time is overwritten only when
		// parsing a type whose hasSampleTime is true, and receiveTime changes only through its
		// setter.
		long curTime = System.currentTimeMillis();
		this.sampleTime = curTime;
		this.receiveTime = curTime;
	}
	
	public ISocketData() {
		long curTime = System.currentTimeMillis();
		this.sampleTime = curTime;
		this.receiveTime = curTime;
	}
	
	protected abstract void parseImpl(JSONObject json);
	protected abstract void toRawJSONImpl(JSONObject json);
	protected abstract void parseParam(JSONObject json);
	
	/**
	 * The header must be parsed before parseImpl, so the subclass hook sees the controller id,
	 * sensor id, status and params already filled in.
	 */
	public void parse(JSONObject json) {
		parseBasic(json);
		parseImpl(json);
	}
	
	@Override
	public String getRawTypeKey() {
		return ISocketConstants.optCodeKey;
	}
	
	@Override
	public String getRawControllerIdKey() {
		return ISocketConstants.devIdKey;
	}
	
	@Override
	public String getRawSensorStatusKey() {
		return ISocketConstants.errorCodeKey;
	}
	
	@Override
	public String getRawSampleTimeKey() {
		// The sample time is read from and written under the timeOut key, not under a key of its
		// own.
		return ISocketConstants.timeOutKey;
	}

	public String getProviderId() {
		return ISocketConstants.providerId;
	}
	
	public String getOutputSensorId() {
		// Joins the two ids with an underscore, so controller "C1" and sensor "S2" give "C1_S2".
		return String.format("%s_%s", this.getControllerId(), this.getSensorId());
	}
	
	@Override
	public JSONObject toRawJSON() {
		JSONObject json = new JSONObject();
		json.put(this.getRawTypeKey(), this.getRawTypeCode());
		json.put(this.getRawControllerIdKey(), this.getControllerId());
		if (this.hasSensorInfo()) {
			json.put(this.getRawSensorIdKey(), this.getSensorId());
			json.put(this.getRawSensorTypeKey(), this.getSensorTypeCode());
			// A status that was never set is written as the text "null".
			json.put(this.getRawSensorStatusKey(), String.valueOf(this.getSensorStatus()));
			
			JSONArray dataArray = new JSONArray();
			// Only params that implement IISocketParam are written, in whatever order the params
			// map iterates.
			for(Map.Entry<String, ISensorParam> entry : this.getParams().entrySet()) {
				ISensorParam param = entry.getValue();
				if (param instanceof IISocketParam) {
					IISocketParam iSocketParam = (IISocketParam)param;
					dataArray.put(iSocketParam.toRawJSON());
				}
			}
			
			json.put(this.getRawParamArrayKey(), dataArray);
		}
		
		// Written for every type, including those whose hasSampleTime is false, so a heartbeat
		// still carries its construction time here.
		json.put(this.getRawSampleTimeKey(), String.valueOf(this.getSampleTime()));
		
		// The subclass hook runs last, so any key it puts replaces one written above.
		this.toRawJSONImpl(json);
		return json;
	}
	
	protected void toJSONImpl(JSONObject json) {
	}
	
	@Override
	public String toString(int indent) {
		return this.toJSON().toString(indent);
	}
	
	@Override
	public String toRawString() {
		return this.toRawJSON().toString();
	}
	
	@Override
	public String toRawString(int indent) {
		return this.toRawJSON().toString(indent);
	}
	
	@Override
	public String getSensorStatus() {
		return this.sensorStatus;
	}
	
	/**
	 * Accepts either the raw status code or the status name and always stores the name. Values
	 * that are not Strings leave the status unchanged, and an unknown string throws.
	 */
	public void setSensorStatus(Object value) {
		if (value instanceof String) {
			String str = (String)value;
			if (str.equals(ISocketConstants.normalSensorStatusCode) || str.equals(ISocketConstants.normalSensorStatus)) {
				this.sensorStatus = ISocketConstants.normalSensorStatus;
			} else if (str.equals(ISocketConstants.errorSensorStatusCode) || str.equals(ISocketConstants.errorSensorStatus)) {
				this.sensorStatus = ISocketConstants.errorSensorStatus;
			} else if (str.equals(ISocketConstants.noloadSensorStatusCode) || str.equals(ISocketConstants.noloadSensorStatus)) {
				this.sensorStatus = ISocketConstants.noloadSensorStatus;
			} else {
				throw new IllegalArgumentException(String.format("unknown '%s' value in '%s' data: %s", 
						this.getRawSensorStatusKey(), this.getType(), str));
			}
		}
	}
	
	@Override
	public Long getSampleTime() {
		return this.sampleTime;
	}
	
	public void setSampleTime(Object value) {
		this.sampleTime = ISocketConstants.parseTimestamp(value);
	}
	
	@Override
	public Long getReceiveTime() {
		return this.receiveTime;
	}
	
	public void setReceiveTime(Object value) {
		this.receiveTime = ISocketConstants.parseTimestamp(value);
	}
	
	protected void parseBasic(JSONObject json) {
		if (json == null)
			throw new IllegalArgumentException("json is null");
		
		// The type code is compared ignoring case, while the sensor type code below must match
		// exactly.
		if (json.has(this.getRawTypeKey())) {
			String value = json.getString(this.getRawTypeKey());
			if (value.equalsIgnoreCase(this.getRawTypeCode())) {
				if (json.has(this.getRawControllerIdKey())) {
					this.setControllerId(json.getString(this.getRawControllerIdKey()));
					
					if (this.hasSensorInfo()) {
						if (!json.has(this.getRawSensorTypeKey()))
							throw new IllegalArgumentException(String.format("miss '%s' in '%s' data", 
									this.getRawSensorTypeKey(), this.getType()));
						String code = json.getString(this.getRawSensorTypeKey());
						if (!code.equals(this.getSensorTypeCode()))
							throw new IllegalArgumentException(String.format("sensor code of '%s' not matched: %s", 
									this.getType(), code));
						
						if (!json.has(this.getRawSensorIdKey()))
							throw new IllegalArgumentException(String.format("miss '%s' in '%s' data", 
									this.getRawSensorIdKey(), this.getType()));
						this.setSensorId(json.getString(this.getRawSensorIdKey()));
						
						if (!json.has(this.getRawSensorStatusKey()))
							throw new IllegalArgumentException(String.format("miss '%s' in '%s' data", 
									this.getRawSensorStatusKey(), this.getType()));
						// Passes the raw JSON value through, so a numeric status is ignored by
						// setSensorStatus instead of rejected.
						this.setSensorStatus(json.get(this.getRawSensorStatusKey()));
						
						// The param array is optional. Each item must be a JSON object and is
						// handed to the subclass's parseParam.
						if (json.has(this.getRawParamArrayKey())) {
							JSONArray paramArray = json.getJSONArray(this.getRawParamArrayKey());
							Iterator<Object> iter = paramArray.iterator();
							while(iter.hasNext()) {
								Object item = iter.next();
								if (!(item instanceof JSONObject))
									throw new IllegalArgumentException(String.format("invalid '%s' item in '%s' data", 
											this.getRawParamArrayKey(), this.getType()));
								this.parseParam((JSONObject)item);
							}
						}
					}
					
					if (this.hasSampleTime()) {
						if (!json.has(this.getRawSampleTimeKey()))
							throw new IllegalArgumentException(String.format("miss '%s' in '%s' data", 
									this.getRawSampleTimeKey(), this.getType()));
						this.setSampleTime(json.get(this.getRawSampleTimeKey()));
					}
					
					// This is the only successful exit; every other path through this method
					// throws IllegalArgumentException.
					return;
				}
				
				throw new IllegalArgumentException(String.format("miss '%s' in '%s' data", 
						this.getRawControllerIdKey(), this.getType()));
			} else {
				throw new IllegalArgumentException(String.format("'%s' value is not '%s'", 
						this.getRawTypeKey(), this.getRawTypeCode()));
			}
		}
		
		throw new IllegalArgumentException(String.format("miss '%s' in '%s' data", 
				this.getRawTypeKey(), this.getType()));
	}
}
