/*
 * Adds to the sensor parameter contract the raw JSON key names, a protocol code and a raw JSON
 * form.
 */
package com.cisco.dslink.isocket.data;

import com.cisco.common.data.sensor.ISensorParam;

import org.json.JSONObject;

public interface IISocketParam extends ISensorParam {
    String getRawNameKey();
    String getRawValueKey();
    String getRawValueTypeKey();
    String getRawUnitKey();
    String getRawAccuracyKey();
    String getRawLastUpdatedTimeKey();

    String getCode();
    void setCode(String code);

    JSONObject toRawJSON();
}
