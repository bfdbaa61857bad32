/*
 * Loads text and JSON from classpath resources or file system paths, and writes JSONObject or
 * JSONArray values to disk as indented UTF-8 files. Reading is a chain: the raw text readers feed
 * the JSON parsers, those feed the map converters, and the multi-file loaders merge each file's
 * top-level keys into one map. All helpers are static and share no state, and failures are
 * rethrown with the offending path in the message.
 */
package com.cisco.common.data.entity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Resource {
	/**
	 * Only static helpers, so no instances are created.
	 */
	private Resource() {
	}

	public static String readResFile(String filePath) throws Exception {
		InputStream in = null;
		InputStreamReader ir = null;
		BufferedReader reader = null;
		StringBuffer stringBuffer = new StringBuffer();
		String line = null;
		try {
			in = Resource.class.getResourceAsStream(filePath);
			// getResourceAsStream returns null for a missing resource; building the reader on it
			// then throws, and the catch below turns that into an Exception naming filePath.
			ir = new InputStreamReader(in, "UTF-8");
			reader = new BufferedReader(ir);
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators and a \n is added after each line, so CRLF
				// input comes back with LF endings and a trailing newline: "a\r\nb" becomes
				// "a\nb\n".
				stringBuffer.append(line).append("\n");
			}
			return stringBuffer.toString();
		} catch (Exception e) {
			throw new Exception(String.format("read data from file %s: %s", filePath, e.getMessage()), e);
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (ir != null) {
				ir.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	public static JSONObject readJsonResFile(String filePath) throws Exception {
		// Read failures arrive here already wrapped by readResFile; only parse failures are
		// wrapped below.
		String text = readResFile(filePath);
		JSONObject json = null;
		try {
			json = new JSONObject(text);
		} catch (Exception e) {
			throw new Exception(String.format("invalid json file %s, %s", filePath, e.getMessage()), e);
		}

		return json;
	}

	public static Map<String, Object> loadJsonResFile(String filePath) throws Exception {
		JSONObject json = readJsonResFile(filePath);
		Map<String, Object> map = null;
		try {
			// toMap turns nested JSON objects into maps and arrays into lists.
			map = json.toMap();
		} catch (Exception e) {
			throw new Exception(String.format("parse JSON file %s: %s", filePath, e.getMessage()), e);
		}

		return map;
	}

	public static Map<String, Object> loadJsonResFiles(String path, Set<String> files) throws Exception {
		// A null or empty set is rejected, but a set with no ".json" names passes and yields an
		// empty map.
		if (files == null || files.isEmpty()) {
			throw new Exception("Json Resource File list to load is empty");
		}

		Map<String, Object> map = new HashMap<String, Object>();
		for (String file : files) {
			String filePath = null;

			// Names without the ".json" suffix are skipped silently.
			if (!file.endsWith(".json")) {
				continue;
			}

			// Path and name are joined with "/", so "/conf" and "a.json" give "/conf/a.json"; with
			// a null path the name is used as is, and Class.getResourceAsStream resolves a name
			// without a leading "/" against this class's package.
			if (path != null) {
				filePath = String.format("%s/%s", path, file);
			} else {
				filePath = file;
			}

			Map<String, Object> jsonMap = loadJsonResFile(filePath);
			// A file holding only {} is an error, not an empty contribution.
			if (jsonMap == null || jsonMap.isEmpty()) {
				throw new Exception(String.format("JSON file %s is empty", file));
			}

			for (Map.Entry<String, Object> entry : jsonMap.entrySet()) {
				String key = entry.getKey();
				// Top-level keys must be unique across all files: a.json {"x":1} and b.json
				// {"x":2} fail on whichever is read second, and HashSet iteration order decides
				// which file the message names.
				if (map.containsKey(key)) {
					throw new Exception(String.format("duplicated JSON Object %s in %s", key, file));
				} else {
					map.put(key, entry.getValue());
				}
			}
		}

		return map;
	}

	public static Map<String, Object> loadJsonResFiles(Set<String> files) throws Exception {
		// Same merge with each name used directly as the resource path.
		return loadJsonResFiles(null, files);
	}

	/**
	 * Returns absolute paths of entries whose name ends in "." plus suffix, so "json" keeps
	 * "a.json" but not "a.jsonx"; a null or empty suffix keeps every entry.
	 */
	public static Set<String> listFiles(String path, final String suffix) throws Exception {
		File dir = new File(path);
		if (!dir.exists()) {
			throw new Exception(String.format("directory %s not existed", path));
		}

		if (!dir.isDirectory()) {
			throw new Exception(String.format("path %s is not a directory", path));
		}

		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (suffix == null || suffix.isEmpty()) {
					return true;
				} else {
					return name.endsWith(String.format(".%s", suffix));
				}
			}
		});

		Set<String> filePaths = new HashSet<String>();
		// File.listFiles returns null on an I/O error, which leaves the result empty.
		if (files != null) {
			for (File file : files) {
				filePaths.add(file.getAbsolutePath());
			}
		}

		return filePaths;
	}

	public static String readFile(String filePath) throws IOException {
		BufferedReader in = null;
		InputStreamReader ir = null;
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(new File(filePath));
			ir = new InputStreamReader(fs, "UTF-8");
			in = new BufferedReader(ir);
			StringBuilder builder = new StringBuilder();
			String str = null;
			// Same line handling as readResFile, so the text always ends in \n when the file is
			// non-empty.
			while ((str = in.readLine()) != null) {
				builder.append(str);
				builder.append("\n");
			}
			return builder.toString();
		} catch (IOException e) {
			throw new IOException(String.format("read file %s: %s", filePath, e.getMessage()));
		} finally {
			if (in != null) {
				in.close();
			}
			if (ir != null) {
				ir.close();
			}
			if (fs != null) {
				fs.close();
			}
		}
	}

	public static JSONObject readJsonFile(String filePath) throws IOException {
		String text = readFile(filePath);
		JSONObject json = null;
		try {
			json = new JSONObject(text);
		} catch (Exception e) {
			// Invalid JSON is reported as IOException too, so callers see one exception type for
			// read and parse failures.
			throw new IOException(String.format("invalid json file %s, %s", filePath, e.getMessage()), e);
		}

		return json;
	}

	public static Map<String, Object> loadJsonFile(String filePath) throws Exception {
		JSONObject json = readJsonFile(filePath);
		Map<String, Object> map = null;
		try {
			map = json.toMap();
		} catch (Exception e) {
			throw new Exception(String.format("parse JSON file %s: %s", filePath, e.getMessage()), e);
		}

		return map;
	}

	/**
	 * Merges every ".json" entry of one directory, without descending into subdirectories, under
	 * the same empty-file and duplicate-key rules as loadJsonResFiles; an empty directory yields
	 * an empty map.
	 */
	public static Map<String, Object> loadJsonFiles(String path) throws Exception {
		Set<String> files = listFiles(path, "json");
		Map<String, Object> map = new HashMap<String, Object>();
		for (String file : files) {
			Map<String, Object> jsonMap = loadJsonFile(file);
			if (jsonMap == null || jsonMap.isEmpty()) {
				throw new Exception(String.format("JSON file %s is empty", file));
			}

			for (Map.Entry<String, Object> entry : jsonMap.entrySet()) {
				String key = entry.getKey();
				if (map.containsKey(key)) {
					throw new Exception(String.format("duplicated JSON Object %s in %s", key, file));
				} else {
					map.put(key, entry.getValue());
				}
			}
		}

		return map;
	}

	public static void writeJsonFile(JSONObject json, String filePath, boolean override)
			throws FileNotFoundException, IOException {
		if (filePath == null || filePath.isEmpty()) {
			throw new IllegalArgumentException("file is null");
		}
		if (json == null) {
			throw new IllegalArgumentException("json is null");
		}

		// "out/data" becomes "out/data.json"; a name already ending in ".json" is kept.
		if (!filePath.endsWith(".json")) {
			filePath += ".json";
		}

		File file = new File(filePath);
		if (file.exists()) {
			// An existing regular file without override is left untouched and the call returns
			// without any signal.
			if (file.isFile() && (!override)) {
				return;
			}
			// A directory at the path fails whether or not override is set.
			if (file.isDirectory()) {
				throw new FileNotFoundException("not a file");
			}
		}

		// Missing parent directories are created first; a relative name with no parent skips this.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			boolean result = file.getParentFile().mkdirs();
			if (!result) {
				throw new IOException(String.format("failed to create directory %s", file.getParent()));
			}
		}

		try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
			// FileOutputStream truncates any existing file; the JSON is written with an indent
			// factor of 2 starting from indentation 0.
			json.write(writer, 2, 0);
		}
	}

	/**
	 * Same path, override and directory rules as the JSONObject overload.
	 */
	public static void writeJsonFile(JSONArray json, String filePath, boolean override)
			throws FileNotFoundException, IOException {
		if (filePath == null || filePath.isEmpty()) {
			throw new IllegalArgumentException("file is null");
		}
		if (json == null) {
			throw new IllegalArgumentException("json is null");
		}

		if (!filePath.endsWith(".json")) {
			filePath += ".json";
		}

		File file = new File(filePath);
		if (file.exists()) {
			if (file.isFile() && (!override)) {
				return;
			}
			if (file.isDirectory()) {
				throw new FileNotFoundException("not a file");
			}
		}

		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			boolean result = file.getParentFile().mkdirs();
			if (!result) {
				throw new IOException(String.format("failed to create directory %s", file.getParent()));
			}
		}

		try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
			json.write(writer, 2, 0);
		}
	}
}
