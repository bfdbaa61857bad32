/*
 * Extends field init with numeric keys: after the base reads its keys, the step and then any
 * bounds are handed to the subclass, the bounds as one pair so their order is checked together.
 */
package com.cisco.common.data.entity;

import org.json.JSONObject;

public abstract class NumberNode extends Node {
	private static final String autoIncreKey = "auto_increment";
	private static final String maxKey = "max";
	private static final String minKey = "min";

	public NumberNode(String key) {
		super(key);
	}

	public abstract void setMinMaxValue(Object minData, Object maxData);

	public abstract Object getMaxValue();

	public abstract Object getMinValue();

	public abstract void setAutoIncrement(Object rawData);

	public abstract Object getAutoIncrement();

	@Override
	public void init(JSONObject json) {
		super.init(json);
		try {
			if (json.has(autoIncreKey)) {
				this.setAutoIncrement(json.get(autoIncreKey));
			}
			Object maxData = null;
			if (json.has(maxKey)) {
				maxData = json.get(maxKey);
			}
			Object minData = null;
			if (json.has(minKey)) {
				minData = json.get(minKey);
			}

			// When neither bound is given, existing bounds stay; since super.init ran first, the
			// default was parsed before these bounds existed.
			if (maxData != null || minData != null) {
				this.setMinMaxValue(minData, maxData);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(String.format("init schema: %s", e.getMessage()));
        }
	}
}
