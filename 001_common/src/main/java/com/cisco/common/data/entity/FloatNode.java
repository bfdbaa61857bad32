/*
 * Holds one float field of an entity schema with its current value, default, optional bounds,
 * auto-increment step and set of allowed values. parse converts input to a Float and checks it
 * against the default, required flag and bounds. set stores the parse result, and generate
 * produces a new value from the allowed values, a step counter or a random draw, storing it as the
 * current value. The lock guards the current value in set and in the counter step.
 */
package com.cisco.common.data.entity;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FloatNode extends NumberNode {
    /**
     * Current value; it starts at 0, so a counter with no min begins there, and it becomes null
     * after set on an optional field without default.
     */
    private Float value = 0f;

	private Float defaultValue = null;
	private Float autoIncre = null;
	private Float max = null;
	private Float min = null;
	private Lock lock = new ReentrantLock();

	public FloatNode(String key) {
		super(key);
	}

	@Override
	public void set(Object data) {
		lock.lock();
		try {
			// An optional field with no default takes null as its value.
			this.value = parse(data);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Float get() {
		return this.value;
	}

	/**
	 * Null input falls back to the default; non-null input is bounds-checked.
	 */
	@Override
	public Float parse(Object rawData) {
		Float result = null;

		// Example with min 2 and max 5: a Double 3.5 becomes 3.5f, the String "1" throws as below
		// min, and a String that is not a number throws NumberFormatException from parseFloat.
		if (rawData instanceof Float) {
			result = (Float) rawData;
		} else if (rawData instanceof Number) {
			result = ((Number) rawData).floatValue();
		} else if (rawData instanceof String) {
			result = Float.parseFloat((String) rawData);
		} else if (rawData != null) {
			throw new IllegalArgumentException("invalid float value to parse");
		} else {
			// Null input yields the default, which is itself null unless setDefaultValue stored
			// one.
			result = this.getDefaultValue();
		}

		if (result == null) {
			if (this.isRequired()) {
				throw new IllegalArgumentException("value is required");
			}
		} else {
			if (this.min != null && this.min > (float) result) {
				throw new IllegalArgumentException(String.format("double result %f < min %f", result, this.min));
			}
			if (this.max != null && this.max < (float) result) {
				throw new IllegalArgumentException(String.format("double result %f > max %f", result, this.max));
			}
		}
		return result;
	}

	@Override
	public Float generate() {
		float result = 0;
		if (this.getValidValues().isEmpty()) {
			if (this.getAutoIncrement() != null) {
				this.lock.lock();
				try {
					// Restarts the sequence at min, or at 0 without one, once it is empty or leaves
					// [min, max].
					if (
						this.value == null
						|| (this.min != null && this.min > this.value)
						|| (this.max != null && this.value > this.max)
					) {
						this.value = this.min != null ? this.min : 0f;
					}
					// The value before the step is added is returned: with min 1 and step 0.5,
					// calls give 1, 1.5, 2 and so on until the stored value passes max and is
					// reset to 1.
					result = this.value;
					 this.value += this.getAutoIncrement();
				} finally {
					lock.unlock();
				}

				return result;
			}

			// nextFloat draws from [0, 1); with only max the result is max minus the draw, with
			// only min it is min plus the draw, and with no bounds it is the draw itself.
			result = this.getRandom().nextFloat();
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
				if (result >= 0) {
					// Example: min=2, max=5, draw 0.4 gives 0.4 * 3 + 2 = 3.2.
					result = result * (max - min) + min;
				} else {
					result = result % (max - min) + max;
				}
			}
		} else {
			// Picks an index uniformly and walks the iterator of a fresh copy to it; an element
			// that is not a Float yields the default, or 0 when there is none.
			int index = this.getRandom().nextInt(this.getValidValues().size());
			Iterator<Object> iter = this.getValidValues().iterator();
			for (int i = 0; i < index; ++i) {
				iter.next();
			}
			Object value = iter.next();
			if (value instanceof Float) {
				result = (Float) value;
			} else {
				if (this.getDefaultValue() != null) {
					result = this.getDefaultValue();
				}
			}
		}
		// Random and allowed-value results also become the current value returned by get.
		this.value = result;
		return result;
	}

	@Override
	public void setDefaultValue(Object rawData) {
		this.defaultValue = this.parse(rawData);
	}

	@Override
	public Float getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public void setMinMaxValue(Object minData, Object maxData) {
		// A missing argument keeps the existing bound and the order check uses the combined pair,
		// so with min 5 already set, a new max of 3 throws.
		FloatNode unbounded = new FloatNode(getKey());
		Float max = this.max;
		if (maxData != null) {
			// Parsed by a node without bounds, so a new bound outside the old range is taken.
			max = unbounded.parse(maxData);
		}
		Float min = this.min;
		if (minData != null) {
			min = unbounded.parse(minData);
		}
		if (max != null && min != null && max < min) {
			throw new IllegalArgumentException(String.format("float max %f < min %f", max, min));
		}
		this.max = max;
		this.min = min;
	}

	@Override
	public Float getMaxValue() {
		return this.max;
	}

	@Override
	public Float getMinValue() {
		return this.min;
	}

	@Override
	public void setAutoIncrement(Object rawData) {
		// parsed by a node without bounds, as the step is not itself a value of this node
		this.autoIncre = new FloatNode(getKey()).parse(rawData);
	}

	@Override
	public Float getAutoIncrement() {
		return this.autoIncre;
	}
}
