package com.cisco.common.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Misc helper functions for org.json
 */
public class JsonUtils {
	
	private JsonUtils() {}
	
	/**
	 * recursively into nested array and parse JSON object to HashMap of String-to-Object
	 * @param json
	 * @param convertNull - convert JSONObject.NULL to Java null
	 * @throws JSONException
	 */
    public static Map<String, Object> jsonToMap(String json, Boolean convertNull) throws JSONException {
        // The map is created up front so a null json string yields an empty map rather than null;
        // LinkedHashMap keeps the key order that the JSONObject iterator hands back.
        Map<String, Object> retMap = new LinkedHashMap<>();
       
        // A null Boolean would fail on unboxing in the recursive calls, so it is treated as true,
        // which is the same as the one-argument overload.
        if (convertNull == null) {
        	convertNull = true;
    	}
        if (json != null) {
            retMap = jsonToMap(new JSONObject(json), convertNull);
        }
        return retMap;	
    }
    
	/**
	 * recursively into nested array and parse JSON object to HashMap of String-to-Object
	 * @param json
	 * @throws JSONException
	 */
    public static Map<String, Object> jsonToMap(String json) throws JSONException {    	
    	return jsonToMap(json, true);
    }

    /**
     * parse JSON object to HashMap of String-to-Object
     * @param object
     * @param convertNull - convert JSONObject.NULL to Java null
     * @throws JSONException
     */
    public static Map<String, Object> jsonToMap(JSONObject object, Boolean convertNull) throws JSONException {
        // Nested objects become LinkedHashMap and nested arrays become ArrayList, so the result
        // holds no org.json containers except JSONObject.NULL when convertNull is false.
        Map<String, Object> map = new LinkedHashMap<>();

        if (convertNull == null) {
        	convertNull = true;
    	}
        
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            // Containers are converted before the NULL check; a converted map or list is never
            // JSONObject.NULL, so only scalar nulls reach the null branch.
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value, convertNull);
            } else if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value, convertNull);
            }
            // With convertNull true the key is still put with a Java null value, so containsKey
            // stays true for keys that were null in the JSON.
            if (value == JSONObject.NULL && convertNull) {
            	map.put(key, null);
            	continue;
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * parse JSON Array to ArrayList
     * @param array
     * @param convertNull - convert JSONObject.NULL to Java null in nested objects
     * @throws JSONException
     */
    public static List<Object> toList(JSONArray array, Boolean convertNull) throws JSONException {
    	if (convertNull == null) {
        	convertNull = true;
    	}
    	
        // JSONObject.NULL elements stored directly in the array are added as they are; convertNull
        // only reaches nulls inside nested objects, because this loop has no NULL check of its
        // own.
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value, convertNull);
            } else if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value, convertNull);
            }
            list.add(value);
        }
        return list;
    }
    
	/**
	 * Parse value of the key in the specified JSONOBject if any of the following condition meets
	 *   $key is not null or default value is not null
	 *   
	 * @param json
	 * @param key
	 * @param allowNull - not allow null if false
	 * @param allowEmpty - not allow empty string if false
	 * @param defaultValue - returned when the key is missing or null and allowNull is true
	 * @return String
	 * @throws IllegalArgumentException
	 */
	public static String parse(JSONObject json, String key, boolean allowNull, boolean allowEmpty, String defaultValue) {
		Object value = null;
		// A missing key and an explicit JSON null are both passed on as Java null, so ObjectParser
		// applies allowNull and defaultValue the same way to either.
		if (json.has(key) && json.get(key) != JSONObject.NULL) {
			value = json.get(key);
		}
		
		return ObjectParser.parse(value, key, allowNull, allowEmpty, defaultValue);
	}
	
	/**
     * Parse value of the key in the specified JSONOBject if any of the following condition meets
	 *   $key is not null or default value is not null
	 *   
	 * @param json
	 * @param key
	 * @param allowNull
	 * @param max
	 * @param min
	 * @param defaultValue
	 * @return Integer
	 * @throws IllegalArgumentException
     */
	public static Integer parse(JSONObject json, String key, boolean allowNull, Integer max, Integer min, Integer defaultValue) {
		Object value = null;
		if (json.has(key) && json.get(key) != JSONObject.NULL) {
			value = json.get(key);
		}
		
		return ObjectParser.parse(value, key, allowNull, max, min, defaultValue);
	}
	
	/**
     * Parse value of the key in the specified JSONOBject if any of the following condition meets
	 *   $key is not null or default value is not null
	 *   
	 * @param json
	 * @param key
	 * @param allowNull
	 * @param max
	 * @param min
	 * @param defaultValue
	 * @return Long
	 * @throws IllegalArgumentException
     */
	public static Long parse(JSONObject json, String key, boolean allowNull, Long max, Long min, Long defaultValue) {
		Object value = null;
		if (json.has(key) && json.get(key) != JSONObject.NULL) {
			value = json.get(key);
		}
		
		return ObjectParser.parse(value, key, allowNull, max, min, defaultValue);
	}
	
	/**
     * Parse value of the key in the specified JSONOBject if any of the following condition meets
	 *   $key is not null or default value is not null
	 *   
	 * @param json
	 * @param key
	 * @param allowNull
	 * @param max
	 * @param min
	 * @param defaultValue
	 * @return Double
	 * @throws IllegalArgumentException
     */
	public static Double parse(JSONObject json, String key, boolean allowNull, Double max, Double min, Double defaultValue) {
		Object value = null;
		if (json.has(key) && json.get(key) != JSONObject.NULL) {
			value = json.get(key);
		}
		
		return ObjectParser.parse(value, key, allowNull, max, min, defaultValue);
	}
	
	/**
     * Parse value of the key in the specified JSONOBject if any of the following condition meets
	 *   $key is not null or default value is not null
	 *   
	 * @param json
	 * @param key
	 * @param allowNull
	 * @param defaultValue
	 * @return Boolean
	 * @throws IllegalArgumentException
     */
	public static Boolean parse(JSONObject json, String key, boolean allowNull, Boolean defaultValue) {		
		Object value = null;
		if (json.has(key) && json.get(key) != JSONObject.NULL) {
			value = json.get(key);
		}
		
		return ObjectParser.parse(value, key, allowNull, defaultValue);
	}
	
	/**
     * Parse value of the key in the specified JSONOBject if any of the following condition meets
	 *   $key is not null or default value is not null
	 *   
	 * @param json
	 * @param key
	 * @param allowNull
	 * @param defaultValue
	 * @return JSONObject
	 * @throws IllegalArgumentException
     */
	public static JSONObject parseJSONObject(JSONObject json, String key, boolean allowNull, JSONObject defaultValue) {
		String logMsgTag = null;
		// A null or empty key drops the key name from the error text, giving just "value is null"
		// or "value is unknown".
		if (key == null || key.isEmpty()) {
			logMsgTag = String.format("value");
		}
		else {
			logMsgTag = String.format("value of '%s'", key);
		}
		// The value is returned as it is and not copied, so changes made to it by the caller show
		// up inside json.
		if (json.has(key) && json.get(key) != JSONObject.NULL){
			Object value = json.get(key);
			// A present value of any other type, such as a string that holds JSON text, is
			// rejected and not parsed.
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
			else {
				throw new IllegalArgumentException(String.format("%s is unknown", logMsgTag));			
			}
		}
		else {
			if (allowNull) {
				return defaultValue;
			}
			else {
				throw new IllegalArgumentException(String.format("%s is null", logMsgTag));
			}
		}
	}
	
	/**
     * Parse value of the key in the specified JSONOBject if any of the following condition meets
	 *   $key is not null or default value is not null
	 *   
	 * @param json
	 * @param key
	 * @param allowNull
	 * @param defaultValue
	 * @return JSONArray
	 * @throws IllegalArgumentException
     */
	public static JSONArray parseJSONArray(JSONObject json, String key, boolean allowNull, JSONArray defaultValue) {
		String logMsgTag = null;
		if (key == null || key.isEmpty()) {
			logMsgTag = String.format("value");
		}
		else {
			logMsgTag = String.format("value of '%s'", key);
		}
		// The array is returned as it is and not copied; the lookup and null rules match
		// parseJSONObject.
		if (json.has(key) && json.get(key) != JSONObject.NULL){
			Object value = json.get(key);
			if (value instanceof JSONArray) {
				return (JSONArray) value;
			}
			else {
				throw new IllegalArgumentException(String.format("%s is unknown", logMsgTag));			
			}
		}
		else {
			if (allowNull) {
				return defaultValue;
			}
			else {
				throw new IllegalArgumentException(String.format("%s is null", logMsgTag));
			}
		}
	}
	
	/**
	 * Deeply merge old data (JSONObject) with given JSONObject
	 * @param oldData
	 * @param newData
	 * @return JSONObject - updated data
	 */
	public static JSONObject updateValue(JSONObject oldData, JSONObject newData) {    	
    	// oldData is modified in place and also returned. When oldData is null, newData itself is
    	// returned, so both names refer to the same object afterwards.
    	if (newData != null) {
    		if (oldData == null) {
    			oldData = newData;
    		}
    		else {
    			Set<String> keys = newData.keySet();
    			for (String key : keys) {
    				Object newValue = newData.get(key);
    				Object updatedValue = newValue;
    				
    				if (oldData.has(key)) {
    					Object oldValue = oldData.get(key);
    					
    					// Only object-to-object pairs are merged recursively; arrays and scalars
    					// from newData replace the old value whole. For example, old {a:{x:1,y:2}}
    					// with new {a:{y:3}} gives {a:{x:1,y:3}}.
    					if (oldValue instanceof JSONObject && newValue instanceof JSONObject) {
        					updatedValue =  updateValue((JSONObject) oldValue, (JSONObject) newValue);
        				}
    				}						
    				// A key set to JSONObject.NULL in newData overwrites the old value with NULL;
    				// it does not delete the key.
    				oldData.put(key, updatedValue);
    			}
    		}    		
    	}
    	return oldData;
    }
	
	/**
	 * merge input jsons
	 * @param replace - replace if key already exists when replace is true
	 * @param jsons
	 * @return merged JSONObject
	 */
	public static JSONObject merge(boolean replace, JSONObject... jsons) {
		// A null element inside a non-empty varargs array throws NullPointerException at keySet,
		// not this IllegalArgumentException.
		if (jsons == null || jsons.length == 0) {
			throw new IllegalArgumentException("jsons to merge is empty");
		}
		
		JSONObject output = new JSONObject();
		Set<String> keys;
		for (JSONObject json: jsons) {
			keys = json.keySet();
			for (String key : keys) {
				// With replace false the first input to supply a key wins; with replace true the
				// last one wins. The merge is shallow and nested values are shared, not copied.
				if (output.has(key) && !replace) {
					continue;
				}
				else {
					output.put(key, json.get(key));		
				}				
			}
		}		
		return output;
	}
}
