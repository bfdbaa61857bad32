/*
 * Shared parsing for current meters: one CURRENT float parameter in Ah, read by taking the
 * reading's text up to the unit.
 */
package com.cisco.dslink.panduit.data;

import static com.cisco.dslink.panduit.data.PanduitConstants.*;

abstract public class PanduitCurrentMeterData extends PanduitSensorData {

	public PanduitCurrentMeterData(String namespace, String controllerId,
			long receiveTime) {
		super(namespace, controllerId, receiveTime);
	}

	public PanduitCurrentMeterData() {
		super();
	}

	@Override
	protected void initParamsImpl() {
		addParam(CurrentParam, FloatValueType, CurrentUnit);
	}

	@Override
	protected void parseCurrentReading(String value, long lastUpdated) {

        // Finds the first "Ah"; a reading without it is rejected, and the prefix before it is
        // passed on untrimmed.
        int end = value.indexOf(CurrentUnit);
        if (end >= 0) {
        	setParamValue(CurrentParam, value.substring(0, end), lastUpdated);
        } else {
			throw new IllegalArgumentException(String.format("miss current unit: %s",
					CurrentUnit));
        }
	}

}
