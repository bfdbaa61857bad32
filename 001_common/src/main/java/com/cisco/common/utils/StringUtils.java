package com.cisco.common.utils;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

/**
 * Misc string helper functions
 *
 */
public class StringUtils {
	
	private StringUtils() {
	}
	
	/**
	 * split input to set of string with given separators
	 * @param input
	 * @param trim
	 * @param separators - at least one item required
	 * @return Set<String>
	 */
	public static Set<String> splitToSet(String input, boolean trim, String ... separators) {
		Set<String> sets = null;
		if (input != null) {
			sets = new HashSet<>();
			if (!input.isEmpty()) {
				if (separators == null || separators.length == 0) {
					throw new IllegalArgumentException("separators is empty");
				}
				
				// All other separators are first replaced with the first one, so that a single
				// split covers them all.
				String first = separators[0];
				for (int i = 1; i < separators.length; i++) {			
					input = input.replace(separators[i], first);
				}
				// The first separator is quoted, so it splits as literal text even when it is a "|"
				// or "."; trailing empty items are dropped.
				String[] items = input.split(Pattern.quote(first));
				for (String item: items) {
					if (trim) {
						item = item.trim();
					}
					// Because the result is a set, duplicates collapse and order is lost. A null
					// input returns null, while an empty input returns an empty set without
					// checking the separators.
					sets.add(item);
				}				
			}
		}
		return sets;
	}
	
	public static String replaceVarPattern(String template, Map<String,Object> data) {
		// Group 1 is the name inside "${...}". For example, "Hi ${name}" with name=Bob gives "Hi
		// Bob".
		Pattern pattern = Pattern.compile("\\$\\{([^}]+)}");
		return replacePattern(template, pattern, data);
	}
	
	/**
	 * Replace part of the string based on the java regex mathcer implementation and given pattern
	 * @param template
	 * @param pattern
	 * @param data
	 * @return replaced string
	 */
	public static String replacePattern(String template, Pattern pattern, Map<String,Object> data) {
		// An empty map is rejected as well, even though the template might have no placeholders.
		if (data == null || data.isEmpty()) {
			throw new IllegalArgumentException("data is null");
		}
		if (pattern == null) {
			throw new IllegalArgumentException("pattern is null");
		}
		if (template == null || template.isEmpty()) {
			return null;
		}
		
		StringBuffer newValue = new StringBuffer(template.length());
		Matcher matcher = pattern.matcher(template);
		
		while (matcher.find()) {
			String key = matcher.group(1);
			// Unknown keys, and keys mapped to null, become "".
			String replace = data.get(key) != null?data.get(key).toString():"";
			// quoteReplacement stops "$" or "\" in the data from being read as group references.
			matcher.appendReplacement(newValue, Matcher.quoteReplacement(replace));
		}
		matcher.appendTail(newValue);
		
		return newValue.toString();
	}
	
	/**
	 * method to generate md5 of the input string
	 * @param input
	 * @return upper-case hex digest
	 * @throws Exception
	 */
	public static String md5(String input) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(input.getBytes("UTF-8"));
		byte[] digest = md.digest();
		
		return DatatypeConverter.printHexBinary(digest).toUpperCase();
	}
	
}
