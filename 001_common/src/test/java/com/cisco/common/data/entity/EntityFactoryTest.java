/*
 * Checks EntityFactory and the number, string and timestamp nodes through generated values alone.
 * Schemas come either from the example resource or from inline JSON through load(). Most tests
 * assert ranges, counts or steps over repeated generate() calls instead of exact random values.
 */
package com.cisco.common.data.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

public class EntityFactoryTest {

	/**
	 * Loads an inline schema. A schema lacking a primary key or a timestamp throws
	 * IllegalArgumentException from here.
	 */
	private static EntityFactory load(String schema) {
		EntityFactory factory = new EntityFactory();
		factory.loadSchema(new JSONObject(schema));
		return factory;
	}

	@Test
	public void makesAndUpdatesRecordsFromTheExampleSchema() throws Exception {
		EntityFactory factory = new EntityFactory();
		factory.loadSchema(Resource.readJsonResFile("/example/entity-schema.json"));
		factory.setTimeRange(0L, 3600000L, 60000L);
		List<Entity> sensors = factory.create("sensor", 3);
		Set<Object> ids = new HashSet<Object>();
		for (Entity sensor : sensors) {
			Map<String, Object> made = sensor.generate();
			ids.add(made.get("id"));
			Map<String, Object> updated = sensor.update();
			// the primary dimension stays, the timestamp steps on
			assertEquals(made.get("id"), updated.get("id"));
			assertEquals(60000L, (Long) updated.get("ts") - (Long) made.get("ts"));
		}
		// Three sensors must get three distinct ids.
		assertEquals(3, ids.size());
	}

	@Test
	public void refusesSchemaWithoutPrimaryKeyOrTimestamp() {
		// The first schema has a timestamp but no primary field, and the second has a primary id
		// but no timestamp. Each must be refused.
		for (String schema : new String[] {
				"{\"e\":{\"fields\":{\"ts\":{\"type\":\"timestamp\"},\"v\":{\"type\":\"int\"}}}}",
				"{\"e\":{\"fields\":{\"id\":{\"type\":\"int\",\"primary\":0}}}}" }) {
			try {
				load(schema);
				throw new AssertionError("accepted " + schema);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void keepsBoundsAndValueLists() {
		// Bounds are set on int, double and float fields, and the string field may take only "x"
		// or "y".
		EntityFactory factory = load("{\"e\":{\"fields\":{\"id\":{\"type\":\"int\",\"primary\":0,\"min\":5,\"max\":9},"
				+ "\"ts\":{\"type\":\"timestamp\",\"primary\":1},\"d\":{\"type\":\"double\",\"min\":2.0,\"max\":10.0},"
				+ "\"f\":{\"type\":\"float\",\"min\":2.0,\"max\":10.0},\"s\":{\"type\":\"string\",\"values\":[\"x\",\"y\"]}}}}");
		double dMax = 0;
		double fMax = 0;
		for (int i = 0; i < 200; i++) {
			Map<String, Object> values = factory.create("e").generate();
			int id = (Integer) values.get("id");
			double d = (Double) values.get("d");
			float f = (Float) values.get("f");
			assertTrue(values.toString(), id >= 5 && id <= 9 && d >= 2.0 && d <= 10.0 && f >= 2.0f && f <= 10.0f);
			assertTrue(values.toString(), values.get("s").equals("x") || values.get("s").equals("y"));
			dMax = Math.max(dMax, d);
			fMax = Math.max(fMax, f);
		}
		// random values spread over the whole range, not only [min, min + 1)
		assertTrue("double max " + dMax, dMax > 3.0);
		assertTrue("float max " + fMax, fMax > 3.0);
	}

	@Test(timeout = 60000)
	public void setsGivenFieldsAndStopsWhenKeysRunOut() {
		// id is a primary dimension limited to the values 1 and 2.
		EntityFactory factory = load("{\"e\":{\"fields\":{\"id\":{\"type\":\"int\",\"primary\":0,\"dimension\":true,\"values\":[1,2]},"
				+ "\"ts\":{\"type\":\"timestamp\",\"primary\":1}}}}");
		// A value given through createWithData is kept even though 7 is outside the values list.
		assertEquals(7, factory.createWithData("e", Collections.<String, Object>singletonMap("id", 7)).get().get("id"));
		try {
			// Only two ids are possible, so asking for three distinct entities must throw instead
			// of looping. The 60000 ms timeout fails the test if it hangs.
			factory.create("e", 3);
			throw new AssertionError("three distinct ids out of two values");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void numberNodesTakeNullsStepsAndNewBounds() {
		for (NumberNode node : new NumberNode[] { new ByteNode("n"), new ShortNode("n"), new IntNode("n"),
				new LongNode("n"), new FloatNode("n"), new DoubleNode("n") }) {
			String type = node.getClass().getSimpleName();
			// optional and without default: the value is empty
			node.set(null);
			assertNull(type, node.get());
			// a step below min, then a range moved past the old one
			node.setMinMaxValue(10, 100);
			node.setAutoIncrement(5);
			assertEquals(type, 10, ((Number) node.generate()).intValue());
			assertEquals(type, 15, ((Number) node.generate()).intValue());
			node.setMinMaxValue(50, 60);
			assertEquals(type, 50, ((Number) node.generate()).intValue());
			node.setMinMaxValue(0, 10);
			assertEquals(type, 0, ((Number) node.generate()).intValue());
		}
		for (NumberNode node : new NumberNode[] { new ByteNode("n"), new ShortNode("n"), new IntNode("n"),
				new LongNode("n"), new FloatNode("n"), new DoubleNode("n") }) {
			// only a max: the counter wraps to 0
			node.setMinMaxValue(null, 10);
			node.setAutoIncrement(6);
			node.generate();
			node.generate();
			// With max 10 and step 6, the third value is expected to be back at 0.
			assertEquals(node.getClass().getSimpleName(), 0, ((Number) node.generate()).intValue());
		}
		TSNode ts = new TSNode("ts");
		ts.setMinMaxValue(0L, 10L);
		// The second call replaces the first range, so the minimum reads 20.
		ts.setMinMaxValue(20L, 30L);
		assertEquals(Long.valueOf(20), ts.getMinValue());
	}

	@Test
	public void randomValuesKeepTheirRange() {
		IntNode big = new IntNode("n");
		// With a min near the top of the int range and no max, every random value must stay at or
		// above the min.
		big.setMinMaxValue(1000000000, null);
		LongNode fixed = new LongNode("n");
		// Equal min and max must always give that value.
		fixed.setMinMaxValue(7L, 7L);
		for (int i = 0; i < 100; i++) {
			assertTrue(big.generate() >= 1000000000);
			assertEquals(Long.valueOf(7), fixed.generate());
		}
		StrNode exact = new StrNode("s");
		exact.setLength(40);
		StrNode bounded = new StrNode("s");
		bounded.setMaxLength(8);
		// setLength fixes the length at 40, and setMaxLength 8 here yields strings of exactly 8.
		assertEquals(40, exact.generate().length());
		assertEquals(8, bounded.generate().length());
	}
}
