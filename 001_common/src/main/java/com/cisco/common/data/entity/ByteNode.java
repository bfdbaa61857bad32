package com.cisco.common.data.entity;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ByteNode extends NumberNode {
	private Byte value = 0;
	private Byte defaultValue = null;
	private Byte autoIncre = null;
	private Byte max = null;
	private Byte min = null;
	private Lock lock = new ReentrantLock();
	
	public ByteNode(String key) {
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
	public Byte get() {
		return value;
	}

	@Override
	public Byte parse(Object rawData) {
		Byte result = null;
		if (rawData instanceof Byte) {
			result = (Byte) rawData;
		} else if (rawData instanceof Number) {
			// Other Number types are narrowed with byteValue, keeping only the low eight bits: 300
			// becomes 44.
			result = ((Number) rawData).byteValue();
		} else if (rawData instanceof String) {
			result = Byte.parseByte((String) rawData);
		} else {
			if (null == rawData) {
				result = getDefaultValue();
			} else {
				throw new IllegalArgumentException("invalid byte value to parse");
			}
		}

		// A null result is rejected only when the node is required. A non-null result must lie
		// within the current bounds.
		if (result == null) {
			if (isRequired()) {
				throw new IllegalArgumentException("value is required");
			}
		} else {
			if (min != null && min.byteValue() > result.byteValue()) {
				throw new IllegalArgumentException(String.format("double result %d < min %d", result, min));
			}
			if (max != null && max.byteValue() < result.byteValue()) {
				throw new IllegalArgumentException(String.format("double result %d > max %d", result, max));
			}
		}
		
		return result;
	}

	@Override
	public Byte generate() {
		byte result = 0;

		if (this.getValidValues().isEmpty()) {
			if (this.getAutoIncrement() != null) {
				lock.lock();
				try {
					// When the counter is empty or has left the min..max range, it restarts at min,
					// or at 0 without one, before being handed out. The value before the step is
					// returned, so min 0 and step 5 give 0, 5, 10.
					if (value == null || min != null && min.byteValue() > value || max != null && value > max.byteValue()) {
						value = min != null ? min : 0;
					}
					
					result = value;
					value = (byte) (value + getAutoIncrement().byteValue());
					return result;
				} finally {
					lock.unlock();
				}
			} else {
				//random
				if (max != null && min != null) {
		        	// Inclusive range: min -3 and max 3 give nextInt(7) - 3, so the results run
		        	// from -3 to 3.
		        	result = (byte) (this.getRandom().nextInt(max - min + 1) + min);
		        } else if (max == null && min == null) {
		        	result = (byte) (this.getRandom().nextInt(256) - 128);
		        } else if (max != null && min == null) {
		        	// There are max + 129 values starting at -128: max 0 gives nextInt(129) - 128,
		        	// so the results run from -128 to 0.
		        	result = (byte) (this.getRandom().nextInt(max + 129) - 128);
		        } else if (max == null && min != null) {
		        	// There are 128 - min values from min up to 127: min 100 gives 100 to 127.
		        	result = (byte) (this.getRandom().nextInt(128 - min) + min);
		        } 
			}
		} else {
			// The iterator is advanced to a random index. An entry that is not a Byte is replaced
			// by the default, or by 0 when there is none.
			int index = this.getRandom().nextInt(this.getValidValues().size());
            Iterator<Object> iter = this.getValidValues().iterator();
            for (int i = 0; i < index; ++i) {
                iter.next();
            }
            
            Object value = iter.next();
            if (value instanceof Byte) {
            	result = (Byte) value;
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
	public Byte getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public void setMinMaxValue(Object minData, Object maxData) {
		// A null argument keeps the current bound. Each new bound is parsed by a node without
		// bounds, so it is not checked against the bounds it replaces.
		ByteNode unbounded = new ByteNode(getKey());
		Byte max = this.max;
		if (maxData != null) {
			max = unbounded.parse(maxData);
		}
		
		Byte min = this.min;
		if (minData != null) {
			min = unbounded.parse(minData);
		}
		
		if (max != null && min != null) {
			if (max.byteValue() < min.byteValue()) {
				throw new IllegalArgumentException(String.format("byte max %d < min %d", max, min));
			}
		}
		
		this.max = max;
		this.min = min;
	}

	@Override
	public Byte getMaxValue() {
		return max;
	}

	@Override
	public Byte getMinValue() {
		return min;
	}

	@Override
	public void setAutoIncrement(Object rawData) {
		// The step is parsed by a node without bounds, as it is not itself a value of this node.
		autoIncre = new ByteNode(getKey()).parse(rawData);
	}

	@Override
	public Byte getAutoIncrement() {
		return autoIncre;
	}

}
