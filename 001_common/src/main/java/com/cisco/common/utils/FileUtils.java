package com.cisco.common.utils;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class FileUtils {
	private FileUtils() {
	}

	/**
	 * opens file by [file://]{@link URI} or absolute path
	 * 
	 * @param fileName file url or absolute path
	 * @return the file
	 * @throws IllegalArgumentException if the name is empty or has an unknown format
	 */
	public static File openFile(final String fileName) {
		if (fileName == null || fileName.isEmpty()) {
			throw new IllegalArgumentException("file name is empty");
		}

		if (fileName.startsWith("file://")) {
			try {
				URL url = new URL(fileName);
				URI uri = url.toURI();
				return new File(uri);
			} catch(Exception e) {
				throw new IllegalArgumentException(String.format("invalid file url %s, %s",
						fileName, e.getMessage()));
			}
		} else if (fileName.startsWith("/")) {
			return new File(fileName);
		}
		throw  new IllegalArgumentException(String.format("unknown file name format %s", fileName));
	}

}
