/*
 * Describes a Doppler water meter reading: initParams registers its eleven parameter codes with
 * names and units, and the two getters give the sensor type code "0008" and its name.
 */
package com.cisco.dslink.isocket.data;

public class ISocketDWMSensorData extends ISocketSensorData {

    public ISocketDWMSensorData(String namespace) {
        super(namespace);
    }

    public ISocketDWMSensorData() {
    }

    /**
     * The parameter codes are not in numeric order, and the three signal parameters have an empty
     * unit.
     */
    public void initParams() {
        addParam("0001", "FLOW", "Nm3/h");
        addParam("0003", "PRESSURE", "MPa");
        addParam("0004", "SPEED", "m/s");
        addParam("0005", "FLOW_ACCUMULATIVE", "m3");
        addParam("0013", "INSTANT_HEAT_FLOW", "GJ/h");
        addParam("0014", "POSITIVE_HEAT_ACCUMULATIVE", "GJ");
        addParam("0009", "UPSTREAM_SIGNAL_STRENGTH", "");
        addParam("0011", "DOWNSTREAM_SIGNAL_STRENGTH", "");
        addParam("0012", "SIGNAL_QUALITY", "");
        addParam("0006", "INLET_TEMPERATURE", "C");
        addParam("0007", "OUTLET_TEMPERATURE", "C");
    }

    public String getSensorTypeCode() {
        return ISocketConstants.DWMSensorTypeCode;
    }

    public String getSensorType() {
        return ISocketConstants.DWMSensorTypeName;
    }
}
