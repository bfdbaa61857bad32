package com.cisco.common.data.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

public class EntityFactoryTest {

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
		assertEquals(3, ids.size());
	}

	@Test
	public void refusesSchemaWithoutPrimaryKeyOrTimestamp() {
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
}
