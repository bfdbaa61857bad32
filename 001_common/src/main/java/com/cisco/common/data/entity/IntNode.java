package com.cisco.common.data.entity;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Integer field with optional default, bounds, auto-increment step and valid-value set.
 */
public class IntNode extends NumberNode {
    private Integer value = 0;

	private Integer defaultValue = null;
	private Integer autoIncre = null;
	private Integer max = null;
	private Integer min = null;
	private Lock lock = new ReentrantLock();

	public IntNode(String key) {
		super(key);
	}

	@Override
	public void set(Object data) {
        this.lock.lock();
        try {
			// An optional field with no default takes null as its value.
			this.value = parse(data);
		} finally {
            this.lock.unlock();
		}
	}

	@Override
	public Integer get() {
		return this.value;
	}

	/**
	 * Non-integer Numbers are truncated by intValue, e.g. 3.9 becomes 3; strings must be plain
	 * integers.
	 */
	@Override
	public Integer parse(Object rawData) {
		Integer result = null;

		if (rawData instanceof Integer) {
			result = (Integer) rawData;
		} else if (rawData instanceof Number) {
			result = ((Number) rawData).intValue();
		} else if (rawData instanceof String) {
			result = Integer.parseInt((String) rawData);
		} else if (rawData != null) {
			throw new IllegalArgumentException("invalid integer value to parse");
		} else {
			result = this.getDefaultValue();
		}

		if (result == null) {
			if (this.isRequired()) {
				throw new IllegalArgumentException("value is required");
			}
		} else {
			if (this.min != null && this.min > result) {
				throw new IllegalArgumentException(String.format("integer result %d < min %d", result, this.min));
			}
			if (this.max != null && this.max < result) {
				throw new IllegalArgumentException(String.format("integer result %d > max %d", result, this.max));
			}
		}
		return result;
	}

	@Override
	public Integer generate() {
		int result = 0;
		if (this.getValidValues().isEmpty()) {
			if (this.getAutoIncrement() != null) {
                this.lock.lock();
                try {
					// Wraps back to min, or to 0 without one, when the counter is empty or leaves
					// [min, max].
					if (
						this.value == null
						|| (this.min != null && this.min > this.value)
						|| (this.max != null && this.value > this.max)
					) {
						this.value = this.min != null ? this.min : 0;
					}

					result = this.value;
					 // Post-increment: min=10, step=5 yields 10, 15, 20; int overflow wraps
					 // silently.
					 this.value += this.getAutoIncrement();
				} finally {
                    this.lock.unlock();
				}
				return result;
            }

			if (max == null && min == null) {
				// Any int, negative included.
				result = this.getRandom().nextInt();
			} else if (max != null && min == null) {
				// The distance from max is folded into the span down to Integer.MIN_VALUE, in long,
				// so the result cannot overflow.
				long span = (long) max - Integer.MIN_VALUE + 1;
				int temp = this.getRandom().nextInt();
				if (temp >= 0) {
					result = (int) (max - temp % span);
				} else {
					result = (int) (max + temp % span);
				}
			} else if (max == null && min != null) {
				// The distance from min is folded into the span up to Integer.MAX_VALUE.
				long span = (long) Integer.MAX_VALUE - min + 1;
				int temp = this.getRandom().nextInt();
				if (temp >= 0) {
					result = (int) (min + temp % span);
				} else {
					result = (int) (min - temp % span);
				}
			} else {
				// Inclusive range: min=1, max=6 gives 1..6; max - min + 1 overflows for spans
				// wider than Integer.MAX_VALUE.
				result = this.getRandom().nextInt(max - min + 1) + min;
			}
		} else {
			int index = this.getRandom().nextInt(this.getValidValues().size());
			Iterator<Object> iter = this.getValidValues().iterator();
			for (int i = 0; i < index; ++i) {
				iter.next();
			}
			Object value = iter.next();
			// Only Integer entries are used; others fall back to the default, or 0 without one.
			if (value instanceof Integer) {
				result = (Integer) value;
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
		// Parsed against bounds already set, so the order in init decides which checks apply.
		this.defaultValue = this.parse(rawData);
	}

	@Override
	public Integer getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public void setMinMaxValue(Object minData, Object maxData) {
		// Missing arguments keep existing bounds; the order check uses the combined pair. New
		// bounds are parsed by a node without bounds, so they are not checked against the old ones.
		IntNode unbounded = new IntNode(getKey());
		Integer max = this.max;
		if (maxData != null) {
			max = unbounded.parse(maxData);
		}
		Integer min = this.min;
		if (minData != null) {
			min = unbounded.parse(minData);
		}
		if (max != null && min != null && max < min) {
			throw new IllegalArgumentException(String.format("integer max %d < min %d", max, min));
		}
		this.max = max;
		this.min = min;
	}

	@Override
	public Integer getMaxValue() {
		return this.max;
	}

	@Override
	public Integer getMinValue() {
		return this.min;
	}

	@Override
	public void setAutoIncrement(Object rawData) {
		// parsed by a node without bounds, as the step is not itself a value of this node
		this.autoIncre = new IntNode(getKey()).parse(rawData);
	}

	@Override
	public Integer getAutoIncrement() {
		return this.autoIncre;
	}
}
