package com.cisco.dslink.isocket.data;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ISocketCERActionData extends ISocketActionData {

    public ISocketCERActionData(String namespace) {
        super(namespace);
    }

    public ISocketCERActionData() {
    }

    public void initParams() {
        addAction("0001", "1", "ON");
        addAction("0001", "0", "OFF");
    }

    public String getSensorTypeCode() {
        return ISocketConstants.CERSensorTypeCode;
    }

    public String getSensorType() {
        return ISocketConstants.CERSensorTypeName;
    }

    public static void main(String[] args) {
        String input = "{\"optCode\":\"0050\",\"errCode\":\"9999\",\"timeOut\":\"946994196652\",\"devArray\":[{\"devID\":\"D14F13A287FBC4AFBD71FB1464F18D15\",\"numOfCont\":\"1\",\"contArray\":[{\"contID\":\"5\",\"contType\":\"0500\",\"numOfAct\":\"1\",\"actArray\":[{\"actType\":\"0001\",\"actValue\":\"1\",\"actStat\":\"0\",\"actStatTime\":\"946994196643\"}]}]}]}\u0002\u0002";
        JSONObject json = new JSONObject(input);
        String optCode = json.getString(ISocketConstants.optCodeKey);
        String errCode = json.getString(ISocketConstants.errorCodeKey);
        String timeOut = json.getString(ISocketConstants.timeOutKey);

        JSONArray controllerArray = json.getJSONArray(ISocketConstants.devArrayKey);
        Iterator<Object> conIter = controllerArray.iterator();
        Object obj = null;
        while (conIter.hasNext()) {
            obj = conIter.next();
            if (obj instanceof JSONObject) {
                JSONObject devJson = (JSONObject) obj;
                String devID = devJson.getString(ISocketConstants.devIdKey);
                JSONArray sensorArray = devJson.getJSONArray(ISocketConstants.contArrayKey);
                Iterator<Object> sensorIter = sensorArray.iterator();
                Object sensorObj = null;
                while (sensorIter.hasNext()) {
                    sensorObj = sensorIter.next();
                    if (sensorObj instanceof JSONObject) {
                        JSONObject sensorJson = (JSONObject) sensorObj;
                        sensorJson.put(ISocketConstants.optCodeKey, optCode);
                        sensorJson.put(ISocketConstants.errorCodeKey, errCode);
                        sensorJson.put(ISocketConstants.timeOutKey, timeOut);
                        sensorJson.put(ISocketConstants.devIdKey, devID);
                        ISocketCERActionData data = new ISocketCERActionData();
                        data.parse(sensorJson);
                        System.out.println(data.toString(4));
                        System.out.println(data.toRawString(4));
                    } else {
                        throw new IllegalArgumentException("invalid " + ISocketConstants.contArrayKey + " value type");
                    }
                }
            } else {
                throw new IllegalArgumentException("invalid " + ISocketConstants.devArrayKey + " value type");
            }
        }
    }
}
