package com.cisco.common.data.entity;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DoubleNode extends NumberNode {
	private Double value = 0.0;
	private Double  defaultValue = null;
	private Double  autoIncre = null;
	private Double  max = null;
	private Double  min = null;
	private Lock lock = new ReentrantLock();

	public DoubleNode(String key) {
		super(key);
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
	public Double get() {
		return value;
	}

	@Override
	public Double parse(Object rawData) {
		Double result = null;
		if (rawData instanceof Double) {
			result = (Double) rawData;
		} else if (rawData instanceof Number) {
			// Any other Number type is widened with doubleValue; Long values beyond 2^53 may lose
			// precision.
			result = ((Number) rawData).doubleValue();
		} else if (rawData instanceof String) {
			result = Double.parseDouble((String) rawData);
		} else {
			if (null == rawData) {
				result = getDefaultValue();
			} else {
				throw new IllegalArgumentException("invalid double value to parse");
			}
		}
		
		// A null result is rejected only when the node is required. A non-null result must lie
		// within the current bounds.
		if (result == null) {
			if (isRequired()) {
				throw new IllegalArgumentException("value is required");
			}
		} else {
			if (min != null && min > result) {
				throw new IllegalArgumentException(String.format("double result %f < min %f", result, min));
			}
			if (max != null && max < result) {
				throw new IllegalArgumentException(String.format("double result %f > max %f", result, max));
			}
		}
		
		return result;
	}

	@Override
	public Double generate() {
		double result = 0;

		if (this.getValidValues().isEmpty()) {
			if (this.getAutoIncrement() != null) {
				lock.lock();
				try {
					// Same restart rule as the counter in ByteNode: once the value is empty or outside
					// min..max, it resets to min, or to 0 without one. The value before adding the
					// step is returned.
					if (value == null || min != null && min > value || max != null && value > max) {
						value = min != null ? min : 0.0;
					}
					
					result = value;
					value += getAutoIncrement().doubleValue();
					return result;
				} finally {
					lock.unlock();
				}
			} else {
				// nextDouble returns a value in [0, 1), so only the branches for zero or above
				// apply.
				result = this.getRandom().nextDouble();
				if (max != null && min == null) {
					if (result >= 0) {
						// With only max set, the result lies in (max - 1, max]: max 5 gives more
						// than 4, up to 5.
						result = max - result;
					} else {
						result = max + result;
					}
				} else if (max == null && min != null) {
					if (result >= 0) {
						// With only min set, the result lies in [min, min + 1).
						result = min + result;
					} else {
						result = min - result;
					}
				} else if (max != null && min != null) {
					if (result >= 0) {
						// The fraction is scaled to the span: min 2 and max 10 give 2 up to 10.
						result = result * (max - min) + min;
					} else {
						result = result % (max - min) + max;
					}
				}
			}
		} else {
			// The iterator is advanced to a random index. An entry that is not a Double is
			// replaced by the default, or by 0 when there is none.
			int index = this.getRandom().nextInt(this.getValidValues().size());
            Iterator<Object> iter = this.getValidValues().iterator();
            for (int i = 0; i < index; ++i) {
                iter.next();
            }
            
            Object value = iter.next();
            if (value instanceof Double) {
            	result = (Double) value;
            } else if (getDefaultValue() != null) {
            	result = getDefaultValue();
            }
        }
		
		this.value = result;
		return result;
	}

	@Override
	public void setDefaultValue(Object rawData) {
		defaultValue = parse(rawData);
	}

	@Override
	public Double getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public void setMinMaxValue(Object minData, Object maxData) {
		// A null argument keeps the current bound. Each new bound is parsed by a node without
		// bounds, so it is not checked against the bounds it replaces.
		DoubleNode unbounded = new DoubleNode(getKey());
		Double max = this.max;
		if (maxData != null) {
			max = unbounded.parse(maxData);
		}
		
		Double min = this.min;
		if (minData != null) {
			min = unbounded.parse(minData);
		}
		
		if (max != null && min != null) {
			if (max < min) {
				throw new IllegalArgumentException(String.format("double max %f < min %f", max, min));
			}
		}
		
		this.max = max;
		this.min = min;
	}

	@Override
	public Double getMaxValue() {
		return max;
	}

	@Override
	public Double getMinValue() {
		return min;
	}

	@Override
	public void setAutoIncrement(Object rawData) {
		// parsed by a node without bounds, as the step is not itself a value of this node
		autoIncre = new DoubleNode(getKey()).parse(rawData);
	}

	@Override
	public Double getAutoIncrement() {
		return autoIncre;
	}
}
