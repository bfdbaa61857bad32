/*
 * Loads a properties file from the classpath and reads the version entry of the bundled
 * basic.properties through it; load errors are logged, not thrown.
 */
package com.cisco.mqtt.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Resource {
	private static final Logger logger = LogManager.getLogger(Resource.class);
	public static final String defaultPropResFile = "basic.properties";
	public static final String versionKey = "version";

	public static Properties loadResourceProperties(String path, String file) {
		String url = null;
		if (file == null)
			return null;
		// A null path resolves against the classpath root, e.g. file "a.properties" becomes
		// "/a.properties".
		if (path == null)
			url = String.format("/%s", file);
		else
			url = String.format("%s/%s", path, file);
		Properties props = null;
		InputStream in = null;
		try {
			in = Resource.class.getResourceAsStream(url);
			props = new Properties();
			props.load(in);
		} catch (Exception e) {
			// A missing resource fails in load after props is created, so the caller gets an empty
			// Properties, not null.
			logger.error(e.getMessage());
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					logger.error(String.format("failed to close InputStream in readResourceFile, %s", e.getMessage()));
				}
		}
		return props;
	}
	
	public static String getVersion() {
		String version = null;
		Properties props = loadResourceProperties(null, defaultPropResFile);
		// Version stays null when the file is absent or lacks the key.
		if (props != null && props.containsKey(versionKey))
			version = props.getProperty(versionKey);
		return version;
	}
}
