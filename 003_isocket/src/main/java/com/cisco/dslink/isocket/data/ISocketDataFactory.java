/*
 * Splits one raw iSocket message into a list of parsed data objects, picking the concrete class
 * from the opt code and then from each sensor's type code. A heartbeat gives one object. A sensor
 * or control message is walked device by device and then entry by entry, and each entry becomes
 * one object. The message-level fields are copied into every entry before it is parsed, because
 * each data object's parseBasic expects to find them on its own record. Any failing entry aborts
 * the whole call, so no partial list is returned.
 */
package com.cisco.dslink.isocket.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISocketDataFactory {
	private ISocketDataFactory() {
	}

	public static List<ISocketData> create(String namespace, JSONObject json) {
		List<ISocketData> array = new ArrayList<>();
		
		try {
			// getString throws JSONException when the key is missing, and the catch below turns
			// that into an IllegalArgumentException.
			String optCode = json.getString(ISocketConstants.optCodeKey);
			if (optCode.equalsIgnoreCase(ISocketConstants.heartBeatOptCode)) {
				ISocketHeartBeatData data = new ISocketHeartBeatData(namespace);
				data.parse(json);
				array.add(data);
			} else if (optCode.equalsIgnoreCase(ISocketConstants.sensorParamOptCode)) {
				// These header fields are required even when devArray turns out to be empty. An
				// empty devArray or senArray simply adds nothing to the result.
				String errCode = json.getString(ISocketConstants.errorCodeKey);
				String timeOut = json.getString(ISocketConstants.timeOutKey);
			
				JSONArray controllerArray = json.getJSONArray(ISocketConstants.devArrayKey);
				Iterator<Object> conIter = controllerArray.iterator();
				while(conIter.hasNext()) {
					Object obj = conIter.next();
					if (!(obj instanceof JSONObject))
						throw new IllegalArgumentException("invalid devArray value type");
					JSONObject devJson = (JSONObject)obj;
					
					String devID = devJson.getString(ISocketConstants.devIdKey);
					
					JSONArray sensorArray = devJson.getJSONArray(ISocketConstants.senArrayKey);
					Iterator<Object> sensorIter = sensorArray.iterator();
					while(sensorIter.hasNext()) {
						Object sensorObj = sensorIter.next();
						if (!(sensorObj instanceof JSONObject))
							throw new IllegalArgumentException("invalid senArray value type");
						JSONObject sensorJson = (JSONObject)sensorObj;
						
						// Writes into the caller's nested JSON objects, so the input message is
						// modified. It also gives each sensor record the opt code, error code,
						// timeOut and devID that parseBasic requires.
						sensorJson.put(ISocketConstants.optCodeKey, optCode);
						sensorJson.put(ISocketConstants.errorCodeKey, errCode);
						sensorJson.put(ISocketConstants.timeOutKey, timeOut);
						sensorJson.put(ISocketConstants.devIdKey, devID);
					
						ISocketSensorData data = null;
						// The sensor type code is matched exactly against the seven known codes;
						// any other code throws.
						String sensorTypeCode = sensorJson.getString(ISocketConstants.senTypeKey);			
						if (sensorTypeCode.equals(ISocketConstants.SPEMSensorTypeCode)) {
							data = new ISocketSPEMSensorData(namespace);
						} else if (sensorTypeCode.equals(ISocketConstants.TPEMSensorTypeCode)) {
							data = new ISocketTPEMSensorData(namespace);
						} else if (sensorTypeCode.equals(ISocketConstants.VFMSensorTypeCode)) {
							data = new ISocketVFMSensorData(namespace);
						} else if (sensorTypeCode.equals(ISocketConstants.DWMSensorTypeCode)) {
							data = new ISocketDWMSensorData(namespace);
						} else if (sensorTypeCode.equals(ISocketConstants.TAHSensorTypeCode)) {
							data = new ISocketTAHSensorData(namespace);
						} else if (sensorTypeCode.equals(ISocketConstants.WSSensorTypeCode)) {
							data = new ISocketWSSensorData(namespace);
						} else if (sensorTypeCode.equals(ISocketConstants.ROERSensorTypeCode)) {
							data = new ISocketROERSensorData(namespace);
						} else {
							throw new IllegalArgumentException(String.format("unknown sensor type code: %s", 
									sensorTypeCode));
						}
					
						// Parse errors here are IllegalArgumentExceptions and pass straight out,
						// skipping the JSONException wrapper.
						data.parse(sensorJson);
						array.add(data);
					}
				}
			} else if (optCode.equalsIgnoreCase(ISocketConstants.controlOptCode)) {
				String errCode = json.getString(ISocketConstants.errorCodeKey);
				String timeOut = json.getString(ISocketConstants.timeOutKey);
			
				JSONArray controllerArray = json.getJSONArray(ISocketConstants.devArrayKey);
				Iterator<Object> conIter = controllerArray.iterator();
				while(conIter.hasNext()) {
					Object obj = conIter.next();
					if (!(obj instanceof JSONObject))
						throw new IllegalArgumentException("invalid devArray value type");
					JSONObject devJson = (JSONObject)obj;
					
					String devID = devJson.getString(ISocketConstants.devIdKey);
					
					// Control messages keep their entries under contArray and identify them by
					// contTypeKey instead of the sensor keys.
					JSONArray sensorArray = devJson.getJSONArray(ISocketConstants.contArrayKey);
					Iterator<Object> sensorIter = sensorArray.iterator();
					while(sensorIter.hasNext()) {
						Object sensorObj = sensorIter.next();
						if (!(sensorObj instanceof JSONObject))
							throw new IllegalArgumentException("invalid contArray value type");
						JSONObject sensorJson = (JSONObject)sensorObj;
						
						sensorJson.put(ISocketConstants.optCodeKey, optCode);
						sensorJson.put(ISocketConstants.errorCodeKey, errCode);
						sensorJson.put(ISocketConstants.timeOutKey, timeOut);
						sensorJson.put(ISocketConstants.devIdKey, devID);
					
						ISocketActionData data = null;
						String sensorTypeCode = sensorJson.getString(ISocketConstants.contTypeKey);
						// Only the CER type code is accepted for control entries.
						if (!sensorTypeCode.equals(ISocketConstants.CERSensorTypeCode))
							throw new IllegalArgumentException(String.format("unknown controllable sensor type code: %s", 
									sensorTypeCode));
						
						data = new ISocketCERActionData(namespace);
					
						data.parse(sensorJson);
						array.add(data);
					}	
				}
			} else {
				throw new IllegalArgumentException(String.format(
						"unknow '%s' value: %s", ISocketConstants.optCodeKey, optCode));
			}
			
			return array;
		} catch (JSONException e) {
			throw new IllegalArgumentException(String.format("invalid iSocket data: %s", e.getMessage()));
		}
	}
}
