package com.cisco.dslink.isocket.data;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ISocketTPEMSensorData extends ISocketSensorData {

	public ISocketTPEMSensorData(final String namespace) {
		super(namespace);
	}

	public ISocketTPEMSensorData() {
		super();
	}

	public void initParams() {
		addParam("0075", "VOLTAGE_AVERAGE", "V");
		addParam("0076", "VOLTAGE_LINE_LINE", "V");
		addParam("0077", "VOLTAGE_A_B", "V");
		addParam("0078", "VOLTAGE_B_C", "V");
		addParam("0079", "VOLTAGE_C_A", "V");
		addParam("0080", "CURRENT_AVERAGE", "A");
		addParam("0081", "TOTAL_POWER_FACTOR", "");
		addParam("0082", "POWER_FACTOR_OF_PHASE_A", "");
		addParam("0083", "POWER_FACTOR_OF_PHASE_B", "");
		addParam("0084", "POWER_FACTOR_OF_PHASE_C", "");
		addParam("0085", "POWER_TOTAL", "W");
		addParam("0090", "CONSUMPTION_TOTAL", "KW.h");
		addParam("0091", "FREQUENCY", "Hz");
		addParam("0095", "VOLTAGE_OF_A_N", "V");
		addParam("0100", "CURRENT_OF_PHASE_A", "A");
		addParam("0105", "POWER_OF_PHASE_A", "W");
		addParam("0106", "REACTIVE_OF_PHASE_A", "Var");
		addParam("0110", "CONSUMPTION_OF_PHASE_A", "KW.h");
		addParam("0115", "VOLTAGE_OF_B_N", "V");
		addParam("0120", "CURRENT_OF_PHASE_B", "A");
		addParam("0125", "POWER_OF_PHASE_B", "W");
		addParam("0126", "POWER_REACTIVE_OF_PHASE_B", "Var");
		addParam("0130", "CONSUMPTION_OF_PHASE_B", "KW.h");
		addParam("0135", "VOLTAGE_OF_C_N", "V");
		addParam("0140", "CURRENT_OF_PHASE_C", "A");
		addParam("0145", "POWER_OF_PHASE_C", "W");
		addParam("0146", "REACTIVE_OF_PHASE_C", "Var");
		addParam("0150", "CONSUMPTION_OF_PHASE_C", "KW.h");
	}

	@Override
	public String getSensorTypeCode() {
		return ISocketConstants.TPEMSensorTypeCode;
	}

	@Override
	public String getSensorType() {
		return ISocketConstants.TPEMSensorTypeName;
	}

	public static void main(String[] args) {
		String input = "{\"optCode\":\"0030\",\"errCode\":\"9999\",\"timeOut\":\"946994196652\",\"devArray\":[{\"devID\":\"D14F13A287FBC4AFBD71FB1464F18D15\",\"numOfSen\":\"5\",\"senArray\":[{\"senID\":\"5\",\"senType\":\"0006\",\"numOfParam\":\"28\",\"paramArray\":[{\"paramType\":\"0095\",\"paramValue\":\"118.1\",\"paramValueType\":\"float\",\"paramUnit\":\"V\",\"paramTime\":\"946994196643\",\"paramPre\":\"0.1\"},{\"paramType\":\"0100\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"A\",\"paramTime\":\"946994196643\",\"paramPre\":\"0.01\"},{\"paramType\":\"0105\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"W\",\"paramTime\":\"946994196643\",\"paramPre\":\"0.1\"},{\"paramType\":\"0106\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"Var\",\"paramTime\":\"946994196644\",\"paramPre\":\"0.1\"},{\"paramType\":\"0110\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"KW.h\",\"paramTime\":\"946994196644\",\"paramPre\":\"0.1\"},{\"paramType\":\"0082\",\"paramValue\":\"1.0000\",\"paramValueType\":\"float\",\"paramTime\":\"946994196644\",\"paramPre\":\"0.0001\"},{\"paramType\":\"0115\",\"paramValue\":\"118.1\",\"paramValueType\":\"float\",\"paramUnit\":\"V\",\"paramTime\":\"946994196645\",\"paramPre\":\"0.1\"},{\"paramType\":\"0120\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"A\",\"paramTime\":\"946994196645\",\"paramPre\":\"0.01\"},{\"paramType\":\"0125\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"W\",\"paramTime\":\"946994196645\",\"paramPre\":\"0.1\"},{\"paramType\":\"0126\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"Var\",\"paramTime\":\"946994196645\",\"paramPre\":\"0.1\"},{\"paramType\":\"0130\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"KW.h\",\"paramTime\":\"946994196646\",\"paramPre\":\"0.1\"},{\"paramType\":\"0083\",\"paramValue\":\"1.0000\",\"paramValueType\":\"float\",\"paramTime\":\"946994196646\",\"paramPre\":\"0.0001\"},{\"paramType\":\"0135\",\"paramValue\":\"118.1\",\"paramValueType\":\"float\",\"paramUnit\":\"V\",\"paramTime\":\"946994196646\",\"paramPre\":\"0.1\"},{\"paramType\":\"0140\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"A\",\"paramTime\":\"946994196647\",\"paramPre\":\"0.01\"},{\"paramType\":\"0145\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"W\",\"paramTime\":\"946994196647\",\"paramPre\":\"0.1\"},{\"paramType\":\"0146\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"Var\",\"paramTime\":\"946994196647\",\"paramPre\":\"0.1\"},{\"paramType\":\"0150\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"KW.h\",\"paramTime\":\"946994196648\",\"paramPre\":\"0.1\"},{\"paramType\":\"0084\",\"paramValue\":\"1.0000\",\"paramValueType\":\"float\",\"paramTime\":\"946994196648\",\"paramPre\":\"0.0001\"},{\"paramType\":\"0075\",\"paramValue\":\"354.4\",\"paramValueType\":\"float\",\"paramUnit\":\"V\",\"paramTime\":\"946994196648\",\"paramPre\":\"0.1\"},{\"paramType\":\"0080\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"A\",\"paramTime\":\"946994196649\",\"paramPre\":\"0.01\"},{\"paramType\":\"0085\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"W\",\"paramTime\":\"946994196649\",\"paramPre\":\"0.1\"},{\"paramType\":\"0076\",\"paramValue\":\"613.7\",\"paramValueType\":\"float\",\"paramUnit\":\"V\",\"paramTime\":\"946994196649\",\"paramPre\":\"0.1\"},{\"paramType\":\"0081\",\"paramValue\":\"1.0000\",\"paramValueType\":\"float\",\"paramTime\":\"946994196650\",\"paramPre\":\"0.0001\"},{\"paramType\":\"0090\",\"paramValue\":\"0.0\",\"paramValueType\":\"float\",\"paramUnit\":\"KW.h\",\"paramTime\":\"946994196650\",\"paramPre\":\"0.1\"},{\"paramType\":\"0091\",\"paramValue\":\"60.0\",\"paramValueType\":\"float\",\"paramUnit\":\"Hz\",\"paramTime\":\"946994196650\",\"paramPre\":\"0.1\"},{\"paramType\":\"0077\",\"paramValue\":\"204.6\",\"paramValueType\":\"float\",\"paramUnit\":\"V\",\"paramTime\":\"946994196651\",\"paramPre\":\"0.1\"},{\"paramType\":\"0078\",\"paramValue\":\"204.5\",\"paramValueType\":\"float\",\"paramUnit\":\"V\",\"paramTime\":\"946994196651\",\"paramPre\":\"0.1\"},{\"paramType\":\"0079\",\"paramValue\":\"204.6\",\"paramValueType\":\"float\",\"paramUnit\":\"V\",\"paramTime\":\"946994196652\",\"paramPre\":\"0.1\"}]}]}]}" + '\u0002' + '\u0002';
		JSONObject json = new JSONObject(input);
		String optCode = json.getString(ISocketConstants.optCodeKey);//optCode":指令码
		String errCode = json.getString(ISocketConstants.errorCodeKey);//errCode":传感器交互状态码
		String timeOut = json.getString(ISocketConstants.timeOutKey);//timeOut":数据集打包时间
		JSONArray controllerArray = json.getJSONArray(ISocketConstants.devArrayKey);
		Iterator<Object> conIter = controllerArray.iterator();
		while (conIter.hasNext()) {
			Object obj = conIter.next();
			if (!(obj instanceof JSONObject)) {
				throw new IllegalArgumentException("invalid devArray value type");
			}
			JSONObject devJson = (JSONObject) obj;
			String devID = devJson.getString(ISocketConstants.devIdKey);//devID":控制盒ID
			JSONArray sensorArray = devJson.getJSONArray(ISocketConstants.senArrayKey);
			Iterator<Object> sensorIter = sensorArray.iterator();
			while (sensorIter.hasNext()) {
				Object sensorObj = sensorIter.next();
				if (!(sensorObj instanceof JSONObject)) {
					throw new IllegalArgumentException("invalid senArray value type");
				}
				JSONObject sensorJson = (JSONObject) sensorObj;
				sensorJson.put(ISocketConstants.optCodeKey, optCode);
				sensorJson.put(ISocketConstants.errorCodeKey, errCode);
				sensorJson.put(ISocketConstants.timeOutKey, timeOut);
				sensorJson.put(ISocketConstants.devIdKey, devID);
				ISocketTPEMSensorData data = new ISocketTPEMSensorData();
				data.parse(sensorJson);
				System.out.println(data.toString(4));
				System.out.println(data.toRawString(4));
			}
		}
	}

}
