package com.cisco.common.data.entity;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * index value based on UTC timestamp with precision is 0.5 hour:
 * YYYYMMDD * 100 + half-hour slot of the day (hour * 2, plus 1 when minute >= 30)
 */
public class TSIndexNode extends Node {
	// timestamp node reference
	private TSNode tsNode;

	// index value
	private int value;

	/**
	 * Derives a half-hour index from the given timestamp node's value, and is never a dimension.
	 */
	public TSIndexNode(String key, TSNode tsNode) {
		super(key);

		if (tsNode == null) {
			throw new IllegalArgumentException("Timestamp node is null");
		}

		// initialize the node
		this.tsNode = tsNode;
		this.value = getTimestampId(tsNode.get());
		this.setDimension(false);
		this.setIndexType(tsNode.getIndexType());
	}

	@Override
	public void set(Object data) {
		this.value = parse(data);
	}

	@Override
	public Integer get() {
		return value;
	}

	@Override
	public Integer parse(Object data) {
		if (data instanceof Integer) {
			// Only Integer is accepted; a Long such as 2024010100L is rejected as an invalid type.
			int value = (int) data;
			if (value > 0) {
				this.value = value;
			} else {
				throw new IllegalArgumentException("timestamp index value not positive");
			}
		} else {
			throw new IllegalArgumentException("invalid timestamp index value");
		}

		return this.value;
	}

	@Override
	public Integer generate() {
		// Recomputes from the timestamp node's current value, so call it after that node has
		// generated.
		this.value = getTimestampId(tsNode.get());
		return this.value;
	}

	@Override
	public void setDefaultValue(Object rawData) {
	}

	@Override
	public Integer getDefaultValue() {
		return null;
	}

	/**
	 * get timestamp id with 0.5 hour precision
	 * 
	 * @param cal
	 * @return YYYYMMDD * 100 + half-hour slot of the day (hour * 2, plus 1 when minute >= 30)
	 * 
	 * @exception IllegalArgumentException
	 *                if timestamp is null
	 */
	public static int getTimestampId(Calendar cal) {
		int id = 0;

		if (cal != null) {
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			// Packs the date as decimal digits: 15 March 2024 13:45 gives 2024*1000000 + 3*10000 +
			// 15*100 + 27 = 2024031527. Month from Calendar is 0-based, hence +1.
			id = year * 1000000 + (month + 1) * 10000 + day * 100;
			// half-hour slot: [0-47]
			if (minute < 30) {
				id += hour * 2;
			} else {
				id += hour * 2 + 1;
			}
		} else {
			throw new IllegalArgumentException("timestamp is null");
		}

		return id;
	}

	public static int getTimestampId(long utc) {
		if (utc > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(utc);
			// use UTC timestamp
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));

			return getTimestampId(cal);
		} else {
			throw new IllegalArgumentException("timestamp is not positive");
		}
	}
}
