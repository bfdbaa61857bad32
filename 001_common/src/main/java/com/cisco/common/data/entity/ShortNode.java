package com.cisco.common.data.entity;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Numeric node for 16-bit values. set and generate's auto-increment path are serialized by lock;
 * get is not.
 */
public class ShortNode extends NumberNode {
	private Short value = 0;
	private Short defaultValue = null;
	private Short autoIncre = null;
	private Short max = null;
	private Short min = null;
	private Lock lock = null;

	public ShortNode(String key) {
		super(key);
		this.lock = new ReentrantLock();
	}

	@Override
	public void set(Object data) {
		lock.lock();
		try {
			this.value = parse(data);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Short get() {
		return value;
	}

	@Override
	public Short parse(Object rawData) {
		Short result = null;
		if (rawData instanceof Short) {
			result = (Short) rawData;
		} else if (rawData instanceof Number) {
			// Narrowing keeps only the low 16 bits, so 70000 becomes 4464 before the range check.
			result = ((Number) rawData).shortValue();
		} else if (rawData instanceof String) {
			result = Short.parseShort((String) rawData);
		} else if (rawData == null) {
			result = getDefaultValue();
		} else {
			throw new IllegalArgumentException("invalid short value to parse");
		}

		if (result == null) {
			if (isRequired()) {
				throw new IllegalArgumentException("value is required");
			}
		} else {
			// validate value against min and max
			if (min != null && min > result) {
				throw new IllegalArgumentException(String.format("double result %d < min %d", result, min));
			}
			if (max != null && max < result) {
				throw new IllegalArgumentException(String.format("double result %d > max %d", result, max));
			}
		}

		return result;
	}

	@Override
	public Short generate() {
		short result = 0;
		if (getValidValues().isEmpty()) {
			if (getAutoIncrement() != null) {
				// auto increment if set
				lock.lock();
				try {
					// An empty or out-of-range value restarts at min, or at 0 without one.
					if (value == null || (min != null && min > value) || (max != null && value > max)) {
						// reset value when out of range
						this.value = min != null ? min : 0;
					}
					result = value;

					// increase the value
					value = (short) (value + getAutoIncrement());
					return result;
				} finally {
					lock.unlock();
				}
			} else {
				// generate short value randomly
				if (max != null && min != null) {
					// Inclusive range: min 10, max 12 gives nextInt(3) + 10, one of 10, 11, 12.
					result = (short) (getRandom().nextInt(max - min + 1) + min);
				} else if (max == null && min == null) {
					result = (short) (getRandom().nextInt(65536) - 32768);
				} else if (max != null && min == null) {
					// Covers -32768 to max inclusive: max 0 gives nextInt(32769) - 32768.
					result = (short) (getRandom().nextInt(max + 32769) - 32768);
				} else if (max == null && min != null) {
					// Covers min to 32767 inclusive: min 0 gives nextInt(32768).
					result = (short) (getRandom().nextInt(32768 - min) + min);
				}
			}
		} else {
			// generate a value in valid value list randomly
			int index = getRandom().nextInt(getValidValues().size());

			// Walks to the randomly chosen position, as a Set has no index access.
			Iterator<Object> iter = getValidValues().iterator();
			for (int i = 0; i < index; i++) {
				iter.next();
			}
			Object value = iter.next();

			if (value instanceof Short) {
				result = (Short) value;
			} else {
				// Entries that are not Short fall back to the default, or to 0 when none is set.
				if (getDefaultValue() != null) {
					result = getDefaultValue();
				}
			}
		}

		this.value = result;

		return result;
	}

	@Override
	public void setDefaultValue(Object rawData) {
		this.defaultValue = parse(rawData);
	}

	@Override
	public Short getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public void setMinMaxValue(Object minData, Object maxData) {
		// A null argument keeps the current bound, so one bound can be changed alone; the pair
		// must still satisfy min <= max. New bounds are parsed by a node without bounds, so they
		// are not checked against the bounds they replace.
		ShortNode unbounded = new ShortNode(getKey());
		Short max = this.max;
		if (maxData != null) {
			max = unbounded.parse(maxData);
		}

		Short min = this.min;
		if (minData != null) {
			min = unbounded.parse(minData);
		}

		if (max != null && min != null && max < min) {
			throw new IllegalArgumentException(String.format("short max %d < min %d", max, min));
		}

		this.max = max;
		this.min = min;
	}

	@Override
	public Short getMaxValue() {
		return this.max;
	}

	@Override
	public Short getMinValue() {
		return this.min;
	}

	@Override
	public void setAutoIncrement(Object rawData) {
		// parsed by a node without bounds, as the step is not itself a value of this node
		this.autoIncre = new ShortNode(getKey()).parse(rawData);
	}

	@Override
	public Short getAutoIncrement() {
		return this.autoIncre;
	}
}
