package com.cisco.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utils class to read the files in the package resource like JSON formatted files
 *
 */
public class Resource {
    static final Logger logger = LogManager.getLogger(Resource.class);

    public final static String defaultLog4jPropName = "log4j.properties";

    public final static String defaultPropResFile = "basic.properties";

    public final static String versionKey = "version";

    public final static String log4jResPath = "/";

    private Resource() {
    }

    /**
     * util method to retrieve the content of the resource file as String
     *
     * @param className - class used to look up the resource, Resource if null
     * @param path      - path to resource file
     * @return String or exception
     * @throws Exception
     */
    public static String readResourceFile(Class<?> className, String path)
            throws Exception {
        InputStream in = null;
        InputStreamReader ir = null;
        BufferedReader reader = null;
        StringBuffer stringBuffer = new StringBuffer();
        String line = null;

        try {
            if (className == null) {
                className = Resource.class;
            }

            in = className.getResourceAsStream(path);
            ir = new InputStreamReader(in, "UTF-8");
            reader = new BufferedReader(ir);

            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets '\n', so the text always ends with a
                // newline unless the file is empty.
                stringBuffer.append(line).append('\n');
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            throw new Exception(String.format(
                    "Failed to read data from file %s", path), e);
        } finally {
            // Closing the reader closes the stream beneath it; the later closes repeat that and
            // are harmless. An IOException thrown while closing replaces any result.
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

    /**
     * util method to load the json resource file
     *
     * @param className - class used to look up the resource, Resource if null
     * @param path      - path to resource file
     * @return Map<String,Object> or exception
     * @throws Exception
     */
    public static Map<String, Object> loadJsonResourceFile(Class<?> className, String path)
            throws Exception {
        String text = readResourceFile(className, path);
        // readResourceFile never returns null, so this catches only an empty file; whitespace-only
        // text still goes on to the parser.
        if (text == null || text.isEmpty()) {
            throw new Exception("JSON file is empty");
        }

        Map<String, Object> map = null;
        try {
            map = JsonUtils.jsonToMap(text);
        } catch (Exception e) {
            throw new Exception(String.format(
                    "Failed to parse JSON file %s to hash map", path), e);
        }

        return map;
    }

    /**
     * util method to load all json resource file under specific path folder
     *
     * @param className - class used to look up the resource, Resource if null
     * @param path      - path folder to resource files, or null to use the
     *                  file names as they are
     * @param files     - collection of files to load, only files ending with
     *                  ".json" are loaded
     * @return Map<String,Object> or exception
     * @throws Exception
     */
    public static Map<String, Object> loadJsonResourceFiles(Class<?> className, String path, List<String> files)
            throws Exception {
        if (files == null || files.isEmpty()) {
            throw new Exception("Json Resource File list to load is empty");
        }

        Map<String, Object> schemaMap = new HashMap<>();
        for (String file : files) {
            String filePath = null;

            // Matching is case-sensitive, so ".JSON" files are skipped quietly.
            if (!file.endsWith(".json")) {
                // only check/load .json files
                continue;
            } else if (path != null) {
                filePath = String.format("%s/%s", path, file);
            } else {
                filePath = file;
            }

            Map<String, Object> jsonMap = loadJsonResourceFile(className, filePath);
            // A file holding {} counts as invalid, so every listed .json file has to add at least
            // one top-level key.
            if (jsonMap == null || jsonMap.isEmpty()) {
                throw new Exception(String.format(
                        "Invalid JSON data of file %s", file));
            }

            for (Map.Entry<String, Object> entry : jsonMap.entrySet()) {
                String key = entry.getKey();
                // Top-level keys share a single namespace across all files; the same key in two
                // files fails the whole load instead of overwriting.
                if (schemaMap.containsKey(key)) {
                    throw new Exception(String.format(
                            "Duplicated JSON Object %s in file %s", key,
                            file));
                }
                schemaMap.put(key, entry.getValue());
            }
        }

        return schemaMap;
    }

    public static Map<String, Object> loadJsonResourceFiles(Class<?> className, List<String> files)
            throws Exception {
        return loadJsonResourceFiles(className, null, files);
    }

    public static Properties loadResourceProperties(Class<?> className,
                                                    String path, String file) {

        String url = null;

        if (file == null) {
            return null;
        }
        if (path == null) {
            // With no path the name is given a leading "/", making it absolute on the classpath
            // rather than relative to the package of className.
            url = String.format("/%s", file);
        } else {
            url = String.format("%s/%s", path, file);
        }

        Properties props = null;

        InputStream in = null;
        try {
            if (className == null) {
                className = Resource.class;
            }

            in = className.getResourceAsStream(url);
            // If the resource is missing, load throws on the null stream after props was created,
            // so an empty Properties is returned and only an error is logged.
            props = new Properties();
            props.load(in);
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error(String.format(
                            "failed to close InputStream in readResourceFile, %s",
                            e.getMessage()));
                }
            }
        }

        return props;
    }

    /**
     * load basic property file to parse version information
     *
     * @param className
     * @return version, or null if not found
     */
    public static String getVersion(Class<?> className) {
        String version = null;
        Properties props = loadResourceProperties(className, null, defaultPropResFile);
        // getVersion returns null both when basic.properties is missing and when it has no version
        // key.
        if (props != null && props.containsKey(versionKey)) {
            version = props.getProperty(versionKey);
        }
        return version;
    }
}
