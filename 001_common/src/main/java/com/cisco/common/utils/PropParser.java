/*
 * Reads typed values from a java.util.Properties, either through an instance that wraps one
 * Properties or through static methods that take it directly; the instance getters only delegate
 * to the static ones. The integer, long, double and boolean getters return null when the key is
 * absent, and throw IllegalArgumentException when a present value will not parse.
 */
package com.cisco.common.utils;

import java.util.Properties;

public class PropParser {
	private Properties prop = null;
	public PropParser(Properties prop) {
		// Rejecting null here lets every instance getter rely on prop being set.
		if (prop == null) {
			throw new IllegalArgumentException("property is null");
		}
		
		this.prop = prop;
	}
	
	public String getStrProp(String name) {
		return getStrProp(prop, name);
	}
	
	public Integer getIntProp(String name) {
		return getIntProp(prop, name);
	}
	
	public Long getLongProp(String name) {
		return getLongProp(prop, name);
	}
	
	public Double getDoubleProp(String name) {
		return getDoubleProp(prop, name);
	}
	
	public Boolean getBoolProp(String name) {
		return getBoolProp(prop, name);
	}
	

	public static String getStrProp(Properties prop, String name) {
		return prop.getProperty(name);
	}
	
	public static Integer getIntProp(Properties prop, String name) {
		Integer value = null;
		// containsKey looks only at this table, not at defaults, so a key found only in defaults
		// yields null here while getStrProp returns it.
		if (prop.containsKey(name)) {
			String valueStr = prop.getProperty(name);
			try {
				// parseInt does not trim, so " 5" or "2147483648" throws and is rethrown with the
				// name, raw text and parser message.
				value = Integer.parseInt(valueStr);
			}
			catch (Exception e) {
				throw new IllegalArgumentException(String.format("property %s value is invalid integer: %s, %s", name, valueStr, e.getMessage()));
			}
		}
		return value;
	}
	
	public static Long getLongProp(Properties prop, String name) {
		Long value = null;
		if (prop.containsKey(name)) {
			String valueStr = prop.getProperty(name);
			try {
				value = Long.parseLong(valueStr);
			}
			catch (Exception e) {
				throw new IllegalArgumentException(String.format("property %s value is invalid long: %s, %s", name, valueStr, e.getMessage()));
			}
		}
		return value;
	}
	
	public static Double getDoubleProp(Properties prop, String name) {
		Double value = null;
		if (prop.containsKey(name)) {
			String valueStr = prop.getProperty(name);
			try {
				value = Double.parseDouble(valueStr);
			}
			catch (Exception e) {
				throw new IllegalArgumentException(String.format("property %s value is invalid double: %s, %s", name, valueStr, e.getMessage()));
			}
		}
		return value;
	}
	
	public static Boolean getBoolProp(Properties prop, String name) {
		Boolean value = null;
		if (prop.containsKey(name)) {
			String valueStr = prop.getProperty(name);
			try {
				// parseBoolean never throws; only "true" in any case gives true, so "yes" or "1"
				// yields false.
				value = Boolean.parseBoolean(valueStr);
			}
			catch (Exception e) {
				throw new IllegalArgumentException(String.format("property %s value is invalid boolean: %s, %s", name, valueStr, e.getMessage()));
			}
		}
		return value;
	}
}
