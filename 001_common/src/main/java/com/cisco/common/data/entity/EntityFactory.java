/*
 * Keeps named entity schemas loaded from JSON and builds Entity objects from them, either
 * generated from the schema alone or filled from given field maps. Each loadSchema call adds
 * schemas to two maps keyed by name: the raw JSON read by every later build, and an Entity built
 * once from it. Every create and createWithData method looks a name up in the raw map, builds a
 * fresh Entity with init, and passes on the time range last given to setTimeRange. Schemas must
 * therefore be loaded, and the time range set, before the entities that need them are created.
 */
package com.cisco.common.data.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class EntityFactory {
	/**
	 * Raw schema JSON by name; each build reads from this map, and its keys are the names that
	 * count as loaded.
	 */
	private Map<String, JSONObject> schemaMap = new HashMap<String, JSONObject>();
	/**
	 * Entity built from each schema at load time; it is only cleared or handed out as a copy by
	 * getEntitySchema, never used to build.
	 */
	private Map<String, Entity> entitySchemaMap = new HashMap<String, Entity>();
	/**
	 * Start, end and interval passed to setTimeRange on each entity built afterward; all null
	 * until setTimeRange is called.
	 */
	private Long tsStart = null;
	private Long tsEnd = null;
	private Long tsInterval = null;
	/**
	 * Length of an unbroken run of repeated primary values after which create(name, num) gives up.
	 */
	private static final int maxDuplicates = 10000;

	public EntityFactory() {
	}

	/**
	 * Only entities built after this call get the new range; entities already returned keep what
	 * they were given.
	 */
	public void setTimeRange(Long start, Long end, Long interval) {
		this.tsStart = start;
		this.tsEnd = end;
		this.tsInterval = interval;
	}

	public void loadSchema(String filePath) {
		JSONObject json = null;
		try {
			json = Resource.readJsonFile(filePath);
		} catch (Exception e) {
			// Any read failure is rethrown with only its message kept; a null result loads
			// nothing.
			throw new IllegalArgumentException(String.format("load schema file: %s", e.getMessage()));
		}
		if (json != null) {
			loadSchema(json);
		}
	}

	public void loadSchema(JSONObject json) {
		// Schemas are gathered in local maps and merged only after every name has passed, so one
		// bad or clashing name leaves the factory unchanged.
		Map<String, JSONObject> schemaMap = new HashMap<String, JSONObject>();
		Map<String, Entity> entitySchemaMap = new HashMap<String, Entity>();

		Iterator<String> nameIterator = json.keys();
		while (nameIterator.hasNext()) {
			String name = nameIterator.next();
			// Names clash only with schemas from earlier loads, so loading the same JSON twice
			// throws on its first name.
			if (this.schemaMap.containsKey(name)) {
				throw new IllegalArgumentException(String.format("schema of %s already existed", name));
			}
			Object obj = json.get(name);
			if (obj instanceof JSONObject) {
				JSONObject schemaData = (JSONObject) obj;
				// Building an Entity here runs init on the schema at load time, so an exception
				// from it stops the load before anything is stored.
				Entity schema = new Entity(name);
				schema.init(schemaData);
				schemaMap.put(name, schemaData);
				entitySchemaMap.put(name, schema);
			} else {
				throw new IllegalArgumentException(String.format("schema of %s is not JSONObject", name));
			}
		}

		this.schemaMap.putAll(schemaMap);
		this.entitySchemaMap.putAll(entitySchemaMap);
	}

	public Set<String> getSchemaNames() {
		// Returns the map's live key view, so clearSchema or a later load changes a set the caller
		// already holds.
		return this.schemaMap.keySet();
	}

	public void clearSchema() {
		this.schemaMap.clear();
		this.entitySchemaMap.clear();
	}

	public Map<String, Entity> getEntitySchema() {
		// Shallow copy: the caller may change the map but gets the same Entity objects.
		return new HashMap<String, Entity>(this.entitySchemaMap);
	}

	/**
	 * Returns exactly num entities with distinct united primary values, in creation order; throws
	 * when the schema cannot yield that many.
	 */
	public List<Entity> create(String name, int num) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("entity name is null");
		}
		if (!this.schemaMap.containsKey(name)) {
			throw new IllegalArgumentException(String.format("schema of %s not loaded", name));
		}

		if (num <= 0) {
			throw new IllegalArgumentException("number is not positive");
		}

		JSONObject schemaData = this.schemaMap.get(name);
		Map<String, Entity> entities = new LinkedHashMap<String, Entity>();

		// Loops until num distinct keys are found; a schema that yields no new primary value in
		// maxDuplicates candidates in a row is taken to have fewer distinct values than num.
		int duplicates = 0;
		while (entities.size() < num) {
			Entity entity = new Entity(name);
			entity.init(schemaData);
			String key = entity.getUnitedPrimaryValue(true);
			if (entities.containsKey(key)) {
				if (++duplicates >= maxDuplicates) {
					throw new IllegalArgumentException(String.format("schema of %s yields fewer than %d distinct primary values", name, num));
				}
				continue;
			}
			// Only an unbroken run of repeats is counted: with num 3 and keys a, b, a, c, the
			// second a makes the count 1 and c resets it to 0, giving a, b, c.
			duplicates = 0;
			// Dimension update and time range are applied only to kept entities; rejected repeats
			// are dropped.
			entity.updateDimension();
			entity.setTimeRange(tsStart, tsEnd, tsInterval);
			entities.put(key, entity);
		}

		// LinkedHashMap values keep the order in which distinct keys were first found.
		return new ArrayList<Entity>(entities.values());
	}

	public Map<String, List<Entity>> create(Map<String, Integer> numbers) {
		if (numbers == null || numbers.isEmpty()) {
			throw new IllegalArgumentException("entity number map is null");
		}
		Map<String, List<Entity>> entities = new HashMap<String, List<Entity>>();
		for (Entry<String, Integer> entry : numbers.entrySet()) {
			String name = entry.getKey();
			Integer num = entry.getValue();
			// A null count skips that name; an unknown name or non-positive count throws from
			// create(name, num) and discards what was built for other names.
			if (num != null) {
				entities.put(name, create(name, num));
			}
		}
		return entities;
	}

	public Map<String, List<Entity>> create(int num) {
		if (this.schemaMap.isEmpty()) {
			throw new IllegalArgumentException("schema list is empty");
		}
		if (num <= 0) {
			throw new IllegalArgumentException("number is not positive");
		}
		Map<String, List<Entity>> entities = new HashMap<String, List<Entity>>();
		// Every loaded schema gets the same count, each with its own duplicate check.
		for (String name : this.schemaMap.keySet()) {
			entities.put(name, create(name, num));
		}
		return entities;
	}

	public Entity create(String name) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("entity name is null");
		}
		if (!this.schemaMap.containsKey(name)) {
			throw new IllegalArgumentException(String.format("schema of %s not loaded", name));
		}

		JSONObject schemaData = this.schemaMap.get(name);
		// A single entity, with no check against any other entity's primary values.
		Entity entity = new Entity(name);
		entity.init(schemaData);
		entity.updateDimension();
		entity.setTimeRange(tsStart, tsEnd, tsInterval);
		return entity;
	}

	public List<Entity> createWithData(String name, List<Map<String, Object>> entityData) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("entity name is null");
		}
		if (!this.schemaMap.containsKey(name)) {
			throw new IllegalArgumentException(String.format("schema of %s not loaded", name));
		}
		if (entityData == null || entityData.isEmpty()) {
			throw new IllegalArgumentException("entity data is emputy");
		}

		JSONObject schemaData = this.schemaMap.get(name);
		Map<String, Entity> entities = new LinkedHashMap<String, Entity>();

		for (Map<String, Object> data : entityData) {
			Entity entity = new Entity(name);
			entity.init(schemaData);
			// The given map is applied over the values init produced.
			entity.set(data);
			entity.setTimeRange(tsStart, tsEnd, tsInterval);
			// An entry whose united primary value repeats replaces the earlier entity but keeps
			// its first position, so the result can be shorter than entityData.
			entities.put(entity.getUnitedPrimaryValue(true), entity);
		}

		return new ArrayList<Entity>(entities.values());
	}
	
	public Map<String, List<Entity>> createWithData(Map<String, List<Map<String, Object>>> entityDataMap) {
		if (entityDataMap == null || entityDataMap.isEmpty()) {
			throw new IllegalArgumentException("entity data map is empty");
		}
		Map<String, List<Entity>> entityMap = new HashMap<String, List<Entity>>();
		for (Entry<String, List<Map<String, Object>>> entry : entityDataMap.entrySet()) {
			String name = entry.getKey();
			List<Map<String, Object>> entityData = entry.getValue();
			// A null or empty list for any name throws and discards the entities built for other
			// names.
			List<Entity> entities = createWithData(name, entityData);
			entityMap.put(name, entities);
		}
		return entityMap;
	}
	
	public Entity createWithData(String name, Map<String, Object> data) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("entity name is null");
		}
		if (!this.schemaMap.containsKey(name)) {
			throw new IllegalArgumentException(String.format("schema of %s not loaded", name));
		}
		if (data == null || data.isEmpty()) {
			throw new IllegalArgumentException("entity data is null");
		}
		JSONObject schemaData = this.schemaMap.get(name);
		Entity entity = new Entity(name);
		entity.init(schemaData);
		entity.set(data);
		entity.setTimeRange(tsStart, tsEnd, tsInterval);
		return entity;
	}
}
