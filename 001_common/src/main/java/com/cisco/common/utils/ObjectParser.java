package com.cisco.common.utils;

import java.util.Map;

/**
 * Class to parse input value with given rules of parameter specification
 *
 */
public class ObjectParser {	
	private ObjectParser() {}
	
	/**
	 * parse input object into string
	 * @param obj
	 * @param key - name of the input value, optional
	 * @param allowNull - allow null value
	 * @param allowEmpty - allow empty string
	 * @param defaultValue - if there is null value
	 * @return String
	 */
	public static String parse(Object obj, String key, boolean allowNull, boolean allowEmpty, String defaultValue) {
		// An empty or null key gives error text with no key name, matching the other parse
		// overloads.
		String logMsgTag = null;
		if (key == null || key.isEmpty()) {
			logMsgTag = String.format("value");
		}
		else {
			logMsgTag = String.format("value of '%s'", key);
		}
		String value = null;
		// Only real String instances are accepted; numbers and booleans are rejected as unknown
		// rather than converted with toString.
		if (obj instanceof String) {
			value = (String) obj;
			if (value.isEmpty() && !allowEmpty) {
				throw new IllegalArgumentException(String.format("%s is empty", logMsgTag));			
			}			
		}
		else if (obj != null) {
			throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));
		}
		else {
			if (!allowNull) {
				throw new IllegalArgumentException(String.format("%s is null", logMsgTag));
			}
			// defaultValue is used only when obj is null. An empty string allowed by allowEmpty is
			// returned as it is.
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * parse input object into Integer
	 * @param obj
	 * @param key - name of the input value, optional
	 * @param allowNull
	 * @param max - upper bound, not checked if null
	 * @param min - lower bound, not checked if null
	 * @param defaultValue
	 * @return Integer
	 */
	public static Integer parse(Object obj, String key, boolean allowNull, Integer max, Integer min, Integer defaultValue) {
		String logMsgTag = null;
		if (key == null || key.isEmpty()) {
			logMsgTag = String.format("value");
		}
		else {
			logMsgTag = String.format("value of '%s'", key);
		}
		Integer value = null;
		if (obj instanceof Integer) {
			value = (Integer) obj;
		}
		else if (obj instanceof Double) {
			// Double and Long are narrowed with intValue, so 3.9 becomes 3; a Long beyond int range
			// is refused rather than wrapped.
			value = ((Double) obj).intValue();
		}
		else if (obj instanceof Long) {
			if ((Long) obj != ((Long) obj).intValue()) {
				throw new IllegalArgumentException(String.format("%s is out of int range: %s", logMsgTag, obj));
			}
			value = ((Long) obj).intValue();
		}
		else if (obj instanceof String) {
			try {
				value = Integer.parseInt((String) obj);
			}
			catch(Exception e) {
				throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));		
			}	
		}		
		else if (obj != null) {
			throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));
		}
		else {
			if (!allowNull) {
				throw new IllegalArgumentException(String.format("%s is null", logMsgTag));
			}
			// The ternary leaves value null when defaultValue is null, so null is returned and the
			// range checks are skipped.
			value = defaultValue != null? defaultValue:value;
		}
		
		// The range checks also apply to defaultValue, so a default outside max/min throws even
		// though the input was absent.
		if (value != null) {
			if (max != null) {
				if (max < value) {
					throw new IllegalArgumentException(String.format("%s is greater than max %s: %s", logMsgTag, max, value));			
				}
			}
			if (min != null) {
				if (min > value) {
					throw new IllegalArgumentException(String.format("%s is smaller than min %s: %s", logMsgTag, min, value));			
				}
			}
		}
		return value;
	}
	
	/**
	 * parse input object into Long
	 * @param obj
	 * @param key - name of the input value, optional
	 * @param allowNull
	 * @param max - upper bound, not checked if null
	 * @param min - lower bound, not checked if null
	 * @param defaultValue
	 * @return Long
	 */
	public static Long parse(Object obj, String key, boolean allowNull, Long max, Long min, Long defaultValue) {
		String logMsgTag = null;
		if (key == null || key.isEmpty()) {
			logMsgTag = String.format("value");
		}
		else {
			logMsgTag = String.format("value of '%s'", key);
		}
		Long value = null;
		if (obj instanceof Long) {
			value = (Long) obj;
		}
		else if (obj instanceof Integer) {
			value = ((Integer) obj).longValue();
		}
		else if (obj instanceof Double) {
			// Doubles are truncated toward zero, so -2.7 becomes -2.
			value = ((Double) obj).longValue();
		}
		else if (obj instanceof String) {
			try {
				value = Long.parseLong((String) obj);
			}
			catch(Exception e) {
				throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));		
			}	
		}	
		else if (obj != null) {
			throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));
		}
		else {
			if (!allowNull) {
				throw new IllegalArgumentException(String.format("%s is null", logMsgTag));
			}	
			value = defaultValue != null? defaultValue:value;
		}
		
		if (value != null) {
			if (max != null) {
				if (max < value) {
					throw new IllegalArgumentException(String.format("%s is greater than max %s: %s", logMsgTag, max, value));			
				}
			}
			if (min != null) {
				if (min > value) {
					throw new IllegalArgumentException(String.format("%s is smaller than min %s: %s", logMsgTag, min, value));			
				}
			}
		}
		return value;
	}
	
	/**
	 * parse input object into Double
	 * @param obj
	 * @param key - name of the input value, optional
	 * @param allowNull
	 * @param max - upper bound, not checked if null
	 * @param min - lower bound, not checked if null
	 * @param defaultValue
	 * @return Double
	 */
	public static Double parse(Object obj, String key, boolean allowNull, Double max, Double min, Double defaultValue) {
		String logMsgTag = null;
		if (key == null || key.isEmpty()) {
			logMsgTag = String.format("value");
		}
		else {
			logMsgTag = String.format("value of '%s'", key);
		}
		Double value = null;
		if (obj instanceof Double) {
			value = (Double) obj;
		}
		else if (obj instanceof Integer) {
			value = ((Integer) obj).doubleValue();
		}
		else if (obj instanceof Long) {
			value = ((Long) obj).doubleValue();
		}
		else if (obj instanceof String) {
			try {
				// parseDouble accepts strings such as "NaN", and a NaN result passes both range
				// checks because each comparison with NaN is false.
				value = Double.parseDouble((String) obj);
			}
			catch(Exception e) {
				throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));		
			}	
		}	
		else if (obj != null) {
			throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));
		}
		else {
			if (!allowNull) {
				throw new IllegalArgumentException(String.format("%s is null", logMsgTag));
			}	
			value = defaultValue != null? defaultValue:value;
		}
		
		if (value != null) {
			if (max != null) {
				if (max < value) {
					throw new IllegalArgumentException(String.format("%s is greater than max %s: %s", logMsgTag, max, value));			
				}
			}
			if (min != null) {
				if (min > value) {
					throw new IllegalArgumentException(String.format("%s is smaller than min %s: %s", logMsgTag, min, value));			
				}
			}
		}
		return value;
	}
	
	/**
	 * parse input object into Boolean
	 * @param obj
	 * @param key - name of the input value, optional
	 * @param allowNull
	 * @param defaultValue
	 * @return Boolean
	 */
	public static Boolean parse(Object obj, String key, boolean allowNull, Boolean defaultValue) {
		String logMsgTag = null;
		if (key == null || key.isEmpty()) {
			logMsgTag = String.format("value");
		}
		else {
			logMsgTag = String.format("value of '%s'", key);
		}
		Boolean value = null;
		if (obj instanceof Boolean) {
			value = (Boolean) obj;
		}
		else if (obj instanceof String) {
			try {
				// parseBoolean never throws; any string other than a case-insensitive "true"
				// becomes false, so this catch is never reached and text like "yes" gives false.
				value = Boolean.parseBoolean((String) obj);
			}
			catch(Exception e) {
				throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));		
			}	
		}	
		else if (obj != null) {
			throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));
		}
		else {
			if (!allowNull) {
				throw new IllegalArgumentException(String.format("%s is null", logMsgTag));
			}	
			value = defaultValue != null? defaultValue:value;
		}		
		return value;
	}
	
	/**
	 * parse input object into Map<String,Object>
	 * @param obj
	 * @param key - name of the input value, optional
	 * @param allowNull
	 * @param defaultValue
	 * @return Map<String,Object>
	 */
	public static Map<String,Object> parse(Object obj, String key, boolean allowNull, Map<String,Object> defaultValue) {
		String logMsgTag = null;
		if (key == null || key.isEmpty()) {
			logMsgTag = String.format("value");
		}
		else {
			logMsgTag = String.format("value of '%s'", key);
		}
		Map<String,Object> value = null;
		if (obj instanceof Map) {
			// This is an unchecked cast; key and value types of the map are not verified.
			value = (Map<String, Object>) obj;
		}
		else if (obj != null) {
			throw new IllegalArgumentException(String.format("%s is unknown: %s", logMsgTag, obj));
		}
		else {
			if (!allowNull) {
				throw new IllegalArgumentException(String.format("%s is null", logMsgTag));
			}	
			value = defaultValue;
		}		
		return value;
	}
	
}
