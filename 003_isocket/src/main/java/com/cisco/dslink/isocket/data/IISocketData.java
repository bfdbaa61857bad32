/*
 * Declares what each iSocket record type supplies: the raw op code and JSON key names it reads,
 * whether it has sensor info and a sample time, its sensor type code, and raw JSON output.
 */
package com.cisco.dslink.isocket.data;

import com.cisco.common.data.sensor.ISensorData;

import org.json.JSONObject;

public interface IISocketData extends ISensorData {
    String getRawTypeCode();
    String getRawTypeKey();
    String getRawControllerIdKey();
    String getRawSensorIdKey();
    String getRawSensorTypeKey();
    String getRawSensorStatusKey();
    String getRawParamArrayKey();
    String getRawSampleTimeKey();

    boolean hasSampleTime();
    boolean hasSensorInfo();

    String getSensorTypeCode();
    void setSensorTypeCode(String code);

    String toString(int indent);

    JSONObject toRawJSON();
    String toRawString();
    String toRawString(int indent);
}
