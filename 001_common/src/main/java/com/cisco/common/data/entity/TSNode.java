package com.cisco.common.data.entity;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.DatatypeConverter;

/**
 * default timestamp is current timestamp
 */
public class TSNode extends NumberNode {
	/**
	 * Timestamp node in epoch milliseconds. set and auto-increment generation hold lock; get does
	 * not.
	 */
	private Long max = null;
	private Long min = null;
	private Long value;
	private Long defaultValue;
	private Integer autoIncre;
	private DateFormat df = null;
	private Lock lock = null;

	public TSNode(String key) {
		super(key);

		// Starts at the current time, so generate with auto-increment counts up from creation
		// time.
		value = System.currentTimeMillis();
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// use UTC timestamp
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		defaultValue = null;
		autoIncre = null;
		lock = new ReentrantLock();
	}

	@Override
	public void set(Object data) {
		lock.lock();
		try {
			value = parse(data);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Long get() {
		return value;
	}

	@Override
	public Long parse(Object rawData) {
		Long value = null;
		// value can be a date string, a Long or a Java timestamp
		if (rawData instanceof String) {
			try {
				// Accepts xsd:dateTime text such as "2024-03-15T13:45:00Z"; without a zone, the
				// local zone is assumed.
				Calendar cal = DatatypeConverter.parseDateTime((String) rawData);
				value = cal.getTimeInMillis();
			} catch (Exception e) {
				throw new IllegalArgumentException(String.format("invalid date string: %s", e.getMessage()), e);
			}
		} else if (rawData instanceof Long) {
			value = (Long) rawData;
		} else if (rawData instanceof Timestamp) {
			value = ((Timestamp) rawData).getTime();
		} else if (rawData == null) {
			if (this.getDefaultValue() != null) {
				value = getDefaultValue();
			} else if (isRequired()) {
				throw new IllegalArgumentException("timestamp is required");
			}
		} else {
			throw new IllegalArgumentException("invalid timestamp value type to parse");
		}

		// validate value against min and max
		if (value != null && this.min != null && this.min > value) {
			throw new IllegalArgumentException(String.format("utc %d < min %d", value, this.min));
		}
		if (value != null && this.max != null && this.max < value) {
			throw new IllegalArgumentException(String.format("utc %d > max %d", value, this.max));
		}

		return value;
	}

	@Override
	public Long generate() {
		long result = 0;
		if (getValidValues().isEmpty()) {
			if (getAutoIncrement() != null) {
				// auto increment if set
				lock.lock();
				try {
					// An empty value starts again at the current time, as a new node does.
					if (value == null) {
						value = System.currentTimeMillis();
					}
					// Out-of-range values clamp to the nearer bound; each call then returns the
					// value and advances it by the step.
					if ((this.min != null && this.min > value)) {
						// reset value <- min
						value = this.min;
					} else if (this.max != null && this.max < value) {
						// reset value <- max
						value = this.max;
					}

					result = value;

					value += getAutoIncrement();
					return result;
				} finally {
					lock.unlock();
				}
			} else {
				// generate timestamp randomly
				if (max != null && min != null) {
					long utc = getRandom().nextLong();
					if (max.equals(min)) {
						result = min;
					} else if (utc >= 0) {
						// The result lies in min to max - 1 for non-negative draws and min + 1 to
						// max for negative ones.
						result = (utc % (max - min) + min);
					} else {
						result = (utc % (max - min) + max);
					}
				} else {
					// set to current timestamp
					result = System.currentTimeMillis();
				}
			}
		} else {
			// generate a value in valid value list randomly
			int index = getRandom().nextInt(getValidValues().size());

			Iterator<Object> iter = getValidValues().iterator();
			for (int i = 0; i < index; i++) {
				iter.next();
			}
			Object value = iter.next();

			if (value instanceof Long) {
				result = (Long) value;
			} else if (value instanceof Number) {
				result = ((Number) value).longValue();
			} else {
				if (getDefaultValue() != null) {
					result = getDefaultValue();
				} else {
					throw new IllegalArgumentException("unknown timestamp value in valid list");
				}
			}
		}

		this.value = result;

		return result;
	}

	@Override
	public void setMinMaxValue(Object minData, Object maxData) {
		// A null argument keeps the existing bound. Setting only a max with no min in place fixes
		// min to the current time. New bounds are parsed by a node without bounds, so they are not
		// checked against the old ones.
		TSNode unbounded = new TSNode(getKey());
		Long max = null;
		if (maxData != null) {
			max = unbounded.parse(maxData);
		} else if (this.max != null) {
			max = this.max;
		}

		Long min = this.min;
		if (minData != null) {
			min = unbounded.parse(minData);
		} else if (this.min != null) {
			min = this.min;
		} else {
			if (max != null) {
				min = System.currentTimeMillis();
			}
		}

		if (min != null && max != null && max < min) {
			throw new IllegalArgumentException(String.format("Timestamp max %d < min %d", max, min));
		}

		this.max = max;
		this.min = min;
	}

	@Override
	public Long getMaxValue() {
		return this.max;
	}

	@Override
	public Long getMinValue() {
		return this.min;
	}

	@Override
	public void setDefaultValue(Object rawData) {
		this.defaultValue = parse(rawData);
	}

	@Override
	public Long getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public void setAutoIncrement(Object rawData) {
		// Increments are stored as int, so string or fractional input is parsed or truncated to
		// whole milliseconds.
		if (rawData instanceof Integer) {
			this.autoIncre = (Integer) rawData;
		} else if (rawData instanceof Number) {
			this.autoIncre = ((Number) rawData).intValue();
		} else if (rawData instanceof String) {
			this.autoIncre = Integer.parseInt((String) rawData);
		} else if (rawData == null) {
			this.autoIncre = null;
		} else {
			throw new IllegalArgumentException("invalid auto increment value");
		}
	}

	@Override
	public Integer getAutoIncrement() {
		return this.autoIncre;
	}

	public Long getTimestamp() {
		return value;
	}

	@Override
	public String toString() {
		return toString(value);
	}

	/**
	 * Formats as "yyyy-MM-dd HH:mm:ss.SSS" in UTC; zero or negative values are rejected, so epoch
	 * itself cannot be printed.
	 */
	public static String toString(long utc) {
		if (utc > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(utc);

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// use UTC timestamp
			df.setTimeZone(TimeZone.getTimeZone("UTC"));

			return df.format(cal.getTime());
		} else {
			throw new IllegalArgumentException("timestamp is not positive");
		}
	}
}
