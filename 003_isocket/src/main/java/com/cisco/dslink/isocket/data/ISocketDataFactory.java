package com.cisco.dslink.isocket.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one raw iSocket message into data objects. A heartbeat gives one object, while a "0030" or
 * "0050" message gives one object per sensor entry.
 */
public class ISocketDataFactory {
	private ISocketDataFactory() {
	}

	/**
	 * Throws IllegalArgumentException on any malformed input, including JSON lookup failures, so
	 * callers see a single exception type.
	 */
	public static List<ISocketData> create(String namesapce, JSONObject json) {
		List<ISocketData> array = new ArrayList<>();
		
		try {
			String optCode = json.getString("optCode");
			if (optCode.equalsIgnoreCase("heart")) {
				ISocketHeartBeatData data = new ISocketHeartBeatData(namesapce);
				data.parse(json);
				array.add(data);
			} else if (optCode.equalsIgnoreCase("0030")) {
				String errCode = json.getString("errCode");
				String timeOut = json.getString("timeOut");
			
				JSONArray controllerArray = json.getJSONArray("devArray");
				Iterator<Object> conIter = controllerArray.iterator();
				while(conIter.hasNext()) {
					Object obj = conIter.next();
					if (!(obj instanceof JSONObject))
						throw new IllegalArgumentException("invalid devArray value type");
					JSONObject devJson = (JSONObject)obj;
					
					String devID = devJson.getString("devID");
					
					JSONArray sensorArray = devJson.getJSONArray("senArray");
					Iterator<Object> sensorIter = sensorArray.iterator();
					while(sensorIter.hasNext()) {
						Object sensorObj = sensorIter.next();
						if (!(sensorObj instanceof JSONObject))
							throw new IllegalArgumentException("invalid senArray value type");
						JSONObject sensorJson = (JSONObject)sensorObj;
						
						// Copies the message-level fields into each sensor entry so every entry
						// can be parsed alone by ISocketData.parse. This modifies the caller's
						// JSON in place.
						sensorJson.put("optCode", optCode);
						sensorJson.put("errCode", errCode);
						sensorJson.put("timeOut", timeOut);
						sensorJson.put("devID", devID);
					
						ISocketSensorData data = null;
						String sensorTypeCode = sensorJson.getString("senType");			
						// Sensor type codes are matched exactly; an unknown code fails the whole
						// message, and objects already built are discarded.
						if (sensorTypeCode.equals("0005")) {
							data = new ISocketSPEMSensorData(namesapce);
						} else if (sensorTypeCode.equals("0006")) {
							data = new ISocketTPEMSensorData(namesapce);
						} else if (sensorTypeCode.equals("0007")) {
							data = new ISocketVFMSensorData(namesapce);
						} else if (sensorTypeCode.equals("0008")) {
							data = new ISocketDWMSensorData(namesapce);
						} else if (sensorTypeCode.equals("0011")) {
							data = new ISocketTAHSensorData(namesapce);
						} else if (sensorTypeCode.equals("0013")) {
							data = new ISocketWSSensorData(namesapce);
						} else if (sensorTypeCode.equals("0015")) {
							data = new ISocketROERSensorData(namesapce);
						} else {
							throw new IllegalArgumentException(String.format("unknown sensor type code: %s", 
									sensorTypeCode));
						}
					
						data.parse(sensorJson);
						array.add(data);
					}
				}
			} else if (optCode.equalsIgnoreCase("0050")) {
				String errCode = json.getString("errCode");
				String timeOut = json.getString("timeOut");
			
				JSONArray controllerArray = json.getJSONArray("devArray");
				Iterator<Object> conIter = controllerArray.iterator();
				while(conIter.hasNext()) {
					Object obj = conIter.next();
					if (!(obj instanceof JSONObject))
						throw new IllegalArgumentException("invalid devArray value type");
					JSONObject devJson = (JSONObject)obj;
					
					String devID = devJson.getString("devID");
					
					JSONArray sensorArray = devJson.getJSONArray("contArray");
					Iterator<Object> sensorIter = sensorArray.iterator();
					while(sensorIter.hasNext()) {
						Object sensorObj = sensorIter.next();
						if (!(sensorObj instanceof JSONObject))
							throw new IllegalArgumentException("invalid contArray value type");
						JSONObject sensorJson = (JSONObject)sensorObj;
						
						sensorJson.put("optCode", optCode);
						sensorJson.put("errCode", errCode);
						sensorJson.put("timeOut", timeOut);
						sensorJson.put("devID", devID);
					
						ISocketActionData data = null;
						String sensorTypeCode = sensorJson.getString("contType");
						// Only controllable type "0500" is accepted here.
						if (!sensorTypeCode.equals("0500"))
							throw new IllegalArgumentException(String.format("unknown controllable sensor type code: %s", 
									sensorTypeCode));
						
						data = new ISocketCERActionData(namesapce);
					
						data.parse(sensorJson);
						array.add(data);
					}	
				}
			} else {
				throw new IllegalArgumentException(String.format(
						"unknow '%s' value: %s", "optCode", optCode));
			}
			
			return array;
		} catch (JSONException e) {
			throw new IllegalArgumentException(String.format("invalid iSocket data: %s", e.getMessage()));
		}
	}
}
