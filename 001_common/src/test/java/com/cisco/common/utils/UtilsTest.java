/*
 * Covers the file, JSON, object, property and string helpers, plus Resource.getVersion. Files go
 * to a JUnit temporary folder that is removed after each test. Refused input is checked through
 * assertRefused, which expects an IllegalArgumentException.
 */
package com.cisco.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fails the test if the call returns normally or throws anything other than
	 * IllegalArgumentException.
	 */
	private static void assertRefused(Runnable call) {
		try {
			call.run();
			throw new AssertionError("accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void writesFileOpenedByPathOrUrl() throws Exception {
		File file = new File(tmp.getRoot(), "out.txt");
		FileWriterImpl writer = new FileWriterImpl(file.getPath());
		writer.writeLine("one");
		// write with true adds no line end after "two", so the file reads "one\ntwo" once line
		// separators are normalised.
		writer.write("two", true);
		writer.close();
		assertEquals("one\ntwo", new String(Files.readAllBytes(FileUtils.openFile("file://" + file.getPath()).toPath()),
				StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
		assertEquals(file, FileUtils.openFile(file.getPath()));
		assertRefused(() -> FileUtils.openFile("relative/out.txt"));
	}

	@Test
	public void jsonConversionsDefaultsBoundsAndNulls() throws Exception {
		JSONObject json = new JSONObject("{\"n\":5,\"s\":\"\",\"x\":null,\"o\":{\"a\":null},\"l\":[1,null]}");
		Map<String, Object> kept = JsonUtils.jsonToMap(json.toString(), false);
		// With false, a JSON null is kept as JSONObject.NULL.
		assertEquals(JSONObject.NULL, kept.get("x"));
		Map<String, Object> converted = JsonUtils.jsonToMap(json.toString(), true);
		assertNull(converted.get("x"));
		assertNull(((Map<?, ?>) converted.get("o")).get("a"));
		// nulls stored directly in an array stay JSON nulls
		assertEquals(Arrays.asList(1, JSONObject.NULL), converted.get("l"));
		assertEquals(Integer.valueOf(5), JsonUtils.parse(json, "n", false, 10, 0, null));
		// x is null, but the key is optional, so the default 3 is returned.
		assertEquals(Integer.valueOf(3), JsonUtils.parse(json, "x", true, 10, 0, 3));
		assertEquals("d", JsonUtils.parse(json, "missing", true, false, "d"));
		// 5 is above the max of 4.
		assertRefused(() -> JsonUtils.parse(json, "n", false, 4, 0, null));
		assertRefused(() -> JsonUtils.parse(json, "x", false, 10, 0, null));
		// An empty string is not accepted as a boolean.
		assertRefused(() -> JsonUtils.parse(json, "s", false, false, null));
		assertEquals(8, JsonUtils.merge(true, json, new JSONObject("{\"n\":8}")).getInt("n"));
	}

	@Test
	public void objectParserConvertsAndChecks() {
		assertEquals(Long.valueOf(12), ObjectParser.parse("12", "k", false, 20L, 0L, null));
		// The int 3 becomes a Double because the bounds are Doubles.
		assertEquals(Double.valueOf(3.0), ObjectParser.parse(3, "k", false, 5.0, 0.0, null));
		assertEquals(Boolean.TRUE, ObjectParser.parse(null, "k", true, Boolean.TRUE));
		assertRefused(() -> ObjectParser.parse("abc", "k", false, null, null, (Integer) null));
		// -1.5 is below the min of 0.0.
		assertRefused(() -> ObjectParser.parse(-1.5, "k", false, null, 0.0, null));
		assertRefused(() -> ObjectParser.parse(null, "k", false, (Boolean) null));
	}

	@Test
	public void propParserTypedReads() {
		Properties props = new Properties();
		props.setProperty("i", "42");
		// This value is above the int range, so it is read with getLongProp.
		props.setProperty("l", "9000000000");
		props.setProperty("d", "0.5");
		props.setProperty("b", "TRUE");
		// The leading space makes " 5" unparsable as an int, and the read is refused instead of
		// trimmed.
		props.setProperty("bad", " 5");
		PropParser parser = new PropParser(props);
		assertEquals(Integer.valueOf(42), parser.getIntProp("i"));
		assertEquals(Long.valueOf(9000000000L), parser.getLongProp("l"));
		assertEquals(Double.valueOf(0.5), parser.getDoubleProp("d"));
		assertEquals(Boolean.TRUE, parser.getBoolProp("b"));
		// A key that is absent gives null rather than an error.
		assertNull(parser.getIntProp("none"));
		assertRefused(() -> parser.getIntProp("bad"));
	}

	@Test
	public void stringsAndResources() throws Exception {
		assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), StringUtils.splitToSet(" a, b ;c", true, ",", ";"));
		// A splitter of "|" with no trimming keeps "a.b" whole.
		assertEquals(new HashSet<>(Arrays.asList("a.b", "c")), StringUtils.splitToSet("a.b|c", false, "|"));
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("who", "you");
		assertEquals("hi you", StringUtils.replaceVarPattern("hi ${who}", vars));
		// The digest is expected in upper-case hex.
		assertEquals("5D41402ABC4B2A76B9719D911017C592", StringUtils.md5("hello"));
		assertTrue(Resource.getVersion(UtilsTest.class).matches("\\d+\\.\\d+\\.\\d+.*"));
	}
}
