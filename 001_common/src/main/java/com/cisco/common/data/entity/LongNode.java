/*
 * Holds one long field of an entity schema with its current value, default, optional bounds,
 * auto-increment step and set of allowed values. parse turns input into a Long and checks it
 * against the default, required flag and bounds. set stores that result under the lock, and
 * generate returns a value from the allowed values, the step counter or a random draw, storing it
 * as the current value.
 */
package com.cisco.common.data.entity;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LongNode extends NumberNode {
    private Long value = 0L;

	private Long defaultValue = null;
	private Long autoIncre = null;
	private Long max = null;
	private Long min = null;
	private Lock lock = new ReentrantLock();

	public LongNode(String key) {
		super(key);
	}

	@Override
	public void set(Object data) {
		lock.lock();
		try {
			// An optional field with no default takes null as its value, which restarts a step
			// counter at its next generate.
			this.value = parse(data);
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public Long get() {
		return this.value;
	}

	@Override
	public Long parse(Object rawData) {
		Long result = null;

		// A Long passes as is, any other Number is truncated by longValue (2.9 becomes 2), and a
		// String must parse with Long.parseLong or a NumberFormatException is thrown.
		if (rawData instanceof Long) {
			result = (Long) rawData;
		} else if (rawData instanceof Number) {
			result = ((Number) rawData).longValue();
		} else if (rawData instanceof String) {
			result = Long.parseLong((String) rawData);
		} else if (rawData != null) {
			throw new IllegalArgumentException("invalid long value to parse");
		} else {
			result = this.getDefaultValue();
		}

		if (result == null) {
			if (this.isRequired()) {
				throw new IllegalArgumentException("value is required");
			}
		} else {
			if (this.min != null && this.min > (long) result) {
				throw new IllegalArgumentException(String.format("integer result %d < min %d", result, this.min));
			}
			if (this.max != null && this.max < (long) result) {
				throw new IllegalArgumentException(String.format("integer result %d > max %d", result, this.max));
			}
		}
		return result;
	}

	@Override
	public Long generate() {
		long result = 0;
		if (this.getValidValues().isEmpty()) {
			if (this.getAutoIncrement() != null) {
				lock.lock();
				try {
					// Resets to min, or to 0 without one, when empty or out of range.
					if (
						this.value == null
						|| (this.min != null && this.min > this.value)
						|| (this.max != null && this.value > this.max)
					) {
						this.value = this.min != null ? this.min : 0L;
					}
					// Returns the value before the step is added: with min 10 and step 5, calls
					// give 10, 15, 20.
					result = this.value;
					this.value += this.getAutoIncrement();
				} finally {
					this.lock.unlock();
				}
				return result;
			}

			// nextLong covers the whole long range; with only max the draw's distance from zero is
			// taken off max, with only min it is added to min, and with no bounds the draw is used
			// as is.
			result = this.getRandom().nextLong();
			if (max != null && min == null) {
				if (result >= 0) {
					result = max - result;
				} else {
					result = max + result;
				}
			} else if (max == null && min != null) {
				if (result >= 0) {
					result = min + result;
				} else {
					result = min - result;
				}
			} else if (max != null && min != null) {
				// Equal bounds return min directly, since max - min would be 0 and the remainder
				// would divide by zero.
				if (max.equals(min)) {
					result = min;
				} else if (result >= 0) {
					// Example with min 10 and max 20: a draw of 37 gives 37 % 10 + 10 = 17, and a
					// draw of -37 gives -7 + 20 = 13.
					result = result % (max - min) + min;
				} else {
					result = result % (max - min) + max;
				}
			}
		} else {
			int index = this.getRandom().nextInt(this.getValidValues().size());
			Iterator<Object> iter = this.getValidValues().iterator();
			for (int i = 0; i < index; ++i) {
				iter.next();
			}
			Object value = iter.next();
			// Only Long elements are used; an Integer in the set fails this test and gives the
			// default, or 0 without one.
			if (value instanceof Long) {
				result = (Long) value;
			} else {
				if (this.getDefaultValue() != null) {
					result = this.getDefaultValue();
				}
			}
		}

		this.value = result;
		return result;
	}

	@Override
	public void setDefaultValue(Object rawData) {
		this.defaultValue = this.parse(rawData);
	}

	@Override
	public Long getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public void setMinMaxValue(Object minData, Object maxData) {
		// New bounds are parsed by a node without bounds, so they are not checked against the old
		// ones.
		LongNode unbounded = new LongNode(getKey());
		Long max = this.max;
		if (maxData != null) {
			max = unbounded.parse(maxData);
		}
		Long min = this.min;
		if (minData != null) {
			min = unbounded.parse(minData);
		}
		if (max != null && min != null && max < min) {
			throw new IllegalArgumentException(String.format("long max %d < min %d", max, min));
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
	public void setAutoIncrement(Object rawData) {
		// parsed by a node without bounds, as the step is not itself a value of this node
		this.autoIncre = new LongNode(getKey()).parse(rawData);
	}

	@Override
	public Long getAutoIncrement() {
		return this.autoIncre;
	}
}
