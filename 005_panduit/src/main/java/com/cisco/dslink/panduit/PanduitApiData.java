/*
 * Holds one sensor JSON object from the API, together with a label and its receive time in
 * milliseconds. get and getJSON return the same object, and set replaces it with either a
 * JSONObject or a JSON string.
 */
package com.cisco.dslink.panduit;

import com.cisco.dslink.module.IDSLinkModuleData;
import com.cisco.dslink.panduit.data.PanduitConstants;

import org.json.JSONObject;

public class PanduitApiData implements IDSLinkModuleData {

	private String label;
	private JSONObject json;
	private long timestamp;

	public PanduitApiData(String label, JSONObject json, long timestamp) {
		this.label = label;
		this.json = json;
		this.timestamp = timestamp;
	}

	public JSONObject getJSON() {
		return this.json;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	@Override
	public JSONObject get() {
		return this.json;
	}

	/**
	 * Any other type throws IllegalArgumentException, and a string that is not a JSON object makes
	 * the JSONObject constructor throw.
	 */
	@Override
	public void set(Object value) {
		if (value instanceof JSONObject) {
			this.json = (JSONObject) value;
		} else if (value instanceof String) {
			this.json = new JSONObject((String) value);
		} else {
			throw new IllegalArgumentException("invalid JSON data");
		}
	}

	@Override
	public Long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Object timestamp) {
		this.timestamp = PanduitConstants.parseTimestamp(timestamp);
	}

	@Override
	public String toString() {
		return this.json.toString();
	}
}
