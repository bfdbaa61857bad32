package com.cisco.dslink.isocket.data;

import org.json.JSONObject;

public class ISocketHeartBeatData extends ISocketData {
	public ISocketHeartBeatData(String namespace) {
		super(namespace);
	}
	
	public ISocketHeartBeatData() {
	}

	@Override
	public String getType() {
		return ISocketConstants.heartBeatOptName;
	}
	
	@Override
	public String getRawTypeCode() {
		return ISocketConstants.heartBeatOptCode;
	}

	@Override
	public boolean hasSampleTime() {
		return false;
	}

	@Override
	public boolean hasSensorInfo() {
		return false;
	}
	
	@Override
	public String getRawSensorIdKey() {
		return null;
	}
	
	@Override
	public String getRawSensorTypeKey() {
		return null;
	}
	
	@Override
	public String getRawParamArrayKey() {
		return null;
	}

	public String getParamArrayKey() {
		return null;
	}
	
	@Override
	protected void parseImpl(JSONObject json) {
	}

	@Override
	protected void toRawJSONImpl(JSONObject json) {
	}
	
	@Override
	protected void toJSONImpl(JSONObject json) {		
	}
	
	public void initParams() {
	}
	
	@Override
	protected void parseParam(JSONObject json) {		
	}
	
	public static void main(String[] args) {
		String input = "{\"optCode\":\"heart\",\"devID\":\"D14F13A287FBC4AFBD71FB1464F18D15\"}\u0002\u0002";
		JSONObject json = new JSONObject(input);
		
		ISocketHeartBeatData data = new ISocketHeartBeatData();
		data.parse(json);
		
		System.out.println(data.toString(4));
		System.out.println(data.toRawString(4));
	}
}
