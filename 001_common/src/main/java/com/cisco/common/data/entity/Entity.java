/*
 * Builds a typed record schema from a JSON description, then produces, parses and updates record
 * values against it. init reads the "fields" object and creates one leaf node or nested Entity per
 * field. It sorts leaf nodes into position-keyed maps for the primary, partitioned and distributed
 * roles and a name-keyed index map, and nested entities add their leaves to the flat map under
 * prefixed names. The generate, update, updateDimension and updateFactors families walk either the
 * nested or the flat map to build fresh value maps, while the key getters read the same maps. init
 * must succeed before any timestamp method is used, since those all go through the primary
 * timestamp node it selects.
 */
package com.cisco.common.data.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Entity extends RootObject {
    /**
     * Key in each field's schema object that names its type; a field without it makes init throw,
     * and type names are matched case-insensitively, so "INT" and "int" both give an IntNode.
     */
    private final static String typeKey = "type";
    private final static String fieldsKey = "fields";
    private final static String objectKey = "object";
    private final static String intTypeKey = "int";
    private final static String shortTypeKey = "short";
    private final static String byteTypeKey = "byte";
    private final static String longTypeKey = "long";
    private final static String doubleTypeKey = "double";
    private final static String floatTypeKey = "float";
    private final static String stringTypeKey = "string";
    private final static String boolTypeKey = "boolean";
    private final static String tsTypeKey = "timestamp";
    /**
     * Joins primary field names in getUnitedPrimaryKey, while the value separator below joins
     * their values in getUnitedPrimaryValue.
     */
    private final static String unitedKeySeparator = "_";
    private final static String unitedKeyValueSeparator = "|";

    /**
     * Top-level fields by name, leaves and nested entities alike; being a TreeMap, every value map
     * built from it comes out sorted by field name.
     */
    private Map<String, RootObject> nodes = new TreeMap<String, RootObject>();
    /**
     * Leaf nodes only, with nested ones stored under "parent_child" names, plus the timestamp
     * index node when one exists.
     */
    private Map<String, Node> flatNodes = new TreeMap<String, Node>();
    /**
     * Leaf nodes keyed by primary position, so iteration follows position order, which fixes the
     * order of primary key lists and united key strings.
     */
    private Map<Integer, Node> primaryNodes = new TreeMap<Integer, Node>();
    private Map<Integer, Node> partitionedNodes = new TreeMap<Integer, Node>();
    private Map<Integer, Node> distributedNodes = new TreeMap<Integer, Node>();
    /**
     * Fields to index, keyed by name; it only ever holds nodes with no primary, partitioned or
     * distributed role.
     */
    private Map<String, Node> indexNodes = new TreeMap<String, Node>();
    /**
     * Chosen by init; null until init succeeds, so the timestamp methods throw
     * NullPointerException if called earlier.
     */
    private TSNode primaryTSNode = null;
    private TSIndexNode primaryTSIndexNode = null;

    public Entity(String key) {
        super(key);
    }

    @Override
    public void init(JSONObject json) {
        // A null schema falls through to the else branch and throws instead of leaving the entity
        // empty.
        if (json != null) {
            JSONObject fields = null;
            try {
                fields = json.getJSONObject(fieldsKey);
            } catch (Exception e) {
                throw new IllegalArgumentException(
                        String.format("'%s' of schema json '%s': %s", fieldsKey,
                                getKey(), e.getMessage()));
            }
            // Everything is built into locals and copied into the fields only after all checks
            // pass, so a schema that fails part-way leaves this entity's previous state untouched.
            Map<String, RootObject> nodes = new TreeMap<String, RootObject>();
            Map<String, Node> flatNodes = new TreeMap<String, Node>();
            Map<Integer, Node> primaryNodes = new TreeMap<Integer, Node>();
            Map<Integer, Node> partitionedNodes =
                    new TreeMap<Integer, Node>();
            Map<Integer, Node> distributedNodes =
                    new TreeMap<Integer, Node>();
            Map<String, Node> indexNodes = new TreeMap<String, Node>();
            TSNode primaryTSNode = null;
            for (String subKey : fields.keySet()) {
                JSONObject schemaData = null;
                try {
                    schemaData = fields.getJSONObject(subKey);
                } catch (Exception e) {
                    throw new IllegalArgumentException(
                            String.format(
                                    "fields data of '%s' in schema '%s': %s",
                                    subKey, getKey(), e.getMessage()));
                }
                RootObject schemaObj = null;
                if (schemaData.has(typeKey)) {
                    String type = schemaData.getString(typeKey);
                    if (type.equalsIgnoreCase(objectKey)) {
                        // A nested object field becomes its own Entity, and its init applies the
                        // same rules, so it too must declare a primary key and a primary timestamp
                        // or the whole schema is rejected.
                        schemaObj = new Entity(subKey);
                    } else if (type.equalsIgnoreCase(intTypeKey)) {
                        schemaObj = new IntNode(subKey);
                    } else if (type.equalsIgnoreCase(longTypeKey)) {
                        schemaObj = new LongNode(subKey);
                    } else if (type.equalsIgnoreCase(doubleTypeKey)) {
                        schemaObj = new DoubleNode(subKey);
                    } else if (type.equalsIgnoreCase(stringTypeKey)) {
                        schemaObj = new StrNode(subKey);
                    } else if (type.equalsIgnoreCase(boolTypeKey)) {
                        schemaObj = new BoolNode(subKey);
                    } else if (type.equalsIgnoreCase(tsTypeKey)) {
                        schemaObj = new TSNode(subKey);
                    } else if (type.equalsIgnoreCase(shortTypeKey)) {
                        schemaObj = new ShortNode(subKey);
                    } else if (type.equalsIgnoreCase(byteTypeKey)) {
                        schemaObj = new ByteNode(subKey);
                    } else if (type.equalsIgnoreCase(floatTypeKey)) {
                        schemaObj = new FloatNode(subKey);
                    } else {
                        throw new IllegalArgumentException(
                                String.format("unknown schema type '%s' of '%s'"
                                        + " in schema '%s'", type, subKey,
                                        getKey()));
                    }
                    // The node reads its own settings, such as its role positions and index type,
                    // from the same field object before the role checks below run.
                    schemaObj.init(schemaData);
                    nodes.put(subKey, schemaObj);
                    if (schemaObj instanceof Node) {
                        Node node = (Node)schemaObj;
                        // A negative position means the role is absent; if two fields share a
                        // position, the one processed later replaces the earlier in the position
                        // map while both stay in nodes and flatNodes.
                        int primary = node.getPrimary();
                        boolean indexAllowed = true;
                        if (primary >= 0) {
                            // Primary nodes get a generated value during init, before any caller
                            // sets data.
                            node.generate();
                            primaryNodes.put(primary, node);
                            if (node instanceof TSNode) {
                                // With several primary timestamps the lowest primary position
                                // wins, e.g. timestamps at positions 2 and 0 select the one at 0.
                                if (primaryTSNode == null ||
                                        primaryTSNode.getPrimary() > primary) {
                                    primaryTSNode = (TSNode)node;
                                }
                            }
                            // Having any of the primary, partitioned or distributed roles clears
                            // this flag, so such a node is never added to indexNodes.
                            indexAllowed = false;
                        }
                        int partitioned = node.getPartitioned();
                        if (partitioned >= 0) {
                            partitionedNodes.put(partitioned, node);
                            indexAllowed = false;
                        }
                        int distributed = node.getDistributed();
                        if (distributed >= 0) {
                            distributedNodes.put(distributed, node);
                            indexAllowed = false;
                        }
                        if (indexAllowed && node.getIndexType() >= 0) {
                            indexNodes.put(subKey, node);
                        }
                        flatNodes.put(subKey, node);
                    } else if (schemaObj instanceof Entity) {
                        // Only the nested entity's flat nodes are carried up, named
                        // "parent_child", e.g. field "cpu" with leaf "user" gives "cpu_user"; its
                        // primary, partition, distribution and index maps stay inside it, so this
                        // entity's key getters never report them.
                        Entity subEntitySchema = (Entity)schemaObj;
                        Map<String, Node> subFlatNodes =
                                subEntitySchema.getFlatNodes();
                        for (Map.Entry<String, Node> entry :
                            subFlatNodes.entrySet()) {
                            flatNodes.put(
                                    String.format("%s_%s", subKey,
                                            entry.getKey()), entry.getValue());
                        }
                    }
                } else {
                    throw new IllegalArgumentException(
                            String.format("'%s' of schema data '%s' is "
                                    + "missing in schema '%s'", typeKey,
                                    subKey, getKey()));
                }
            }
            // Both checks run after every field is read, so a schema whose only primary timestamp
            // is declared last is still accepted.
            if (primaryNodes.isEmpty()) {
                throw new IllegalArgumentException("missing primary key");
            }
            if (primaryTSNode == null) {
                throw new IllegalArgumentException("missing primary timestamp "
                        + "key");
            }
            // generate the index timestamp node
            TSIndexNode tsIndexNode = null;
            String tsIndexKey = null;
            // An index node exists only when the primary timestamp has a non-negative index type;
            // its name is the timestamp name plus "Id", e.g. "ts" gives "tsId".
            if (primaryTSNode.getIndexType() >= 0) {
                tsIndexKey = generateTSIndexName(primaryTSNode.getKey());
                tsIndexNode = new TSIndexNode(tsIndexKey, primaryTSNode);
            }
            // copy back to the node containers
            this.nodes.clear();
            this.nodes.putAll(nodes);
            // The index node joins the nested, flat and index maps but never primaryNodes, so it
            // appears in generated records and index keys yet stays out of the united key.
            if (tsIndexNode != null) {
                this.nodes.put(tsIndexKey, tsIndexNode);
            }
            this.flatNodes.clear();
            this.flatNodes.putAll(flatNodes);
            if (tsIndexNode != null) {
                this.flatNodes.put(tsIndexKey, tsIndexNode);
            }
            this.primaryNodes.clear();
            this.primaryNodes.putAll(primaryNodes);
            this.partitionedNodes.clear();
            this.partitionedNodes.putAll(partitionedNodes);
            this.distributedNodes.clear();
            this.distributedNodes.putAll(distributedNodes);
            this.indexNodes.clear();
            this.indexNodes.putAll(indexNodes);
            if (tsIndexNode != null) {
                this.indexNodes.put(tsIndexKey, tsIndexNode);
            }
            this.primaryTSNode = primaryTSNode;
            this.primaryTSIndexNode = tsIndexNode;
        } else {
            throw new IllegalArgumentException(String.format(
                    "schema json of '%s' is null", getKey()));
        }
    }

    @Override
    public void set(Object data) {
        JSONObject json = null;
        // Only a JSONObject or a Map is accepted; anything else, including null, leaves json null
        // and throws below.
        if (data instanceof JSONObject) {
            json = (JSONObject)data;
        } else if (data instanceof Map) {
            json = new JSONObject((Map<?, ?>)data);
        }
        if (json != null) {
            // Keys with no matching field are skipped, and fields absent from the data keep their
            // current values; nested entities receive their part through their own set.
            for (String key : json.keySet()) {
                if (nodes.containsKey(key)) {
                    nodes.get(key).set(json.get(key));
                }
            }
        } else {
            throw new IllegalArgumentException(
                    "invalid entity data format");
        }
    }

    @Override
    public Map<String, Object> get() {
        Map<String, Object> values = new TreeMap<String, Object>();
        for (Map.Entry<String, RootObject> entry : nodes.entrySet()) {
            String key = entry.getKey();
            RootObject obj = entry.getValue();
            values.put(key, obj.get());
        }
        return values;
    }

    @Override
    public Map<String, Object> parse(Object dataObj) {
        Map<String, Object> rawDataMap = null;
        if (dataObj instanceof Map) {
            // Unchecked cast that relies on the map having String keys; a non-String key fails
            // with ClassCastException when the loop reads it.
            rawDataMap = (Map<String, Object>)dataObj;
        } else if (dataObj instanceof JSONObject) {
            rawDataMap = ((JSONObject)dataObj).toMap();
        }
        Map<String, Object> result = null;
        if (rawDataMap != null) {
            result = new TreeMap<String, Object>();
            for (Map.Entry<String, Object> entry : rawDataMap.entrySet()) {
                String key = entry.getKey();
                // just ignore the non-registered fields
                if (nodes.containsKey(key)) {
                    // Each field's node converts its own raw value, and nested entities recurse;
                    // this method itself stores nothing and returns a new map.
                    result.put(key, nodes.get(key).parse(entry.getValue()));
                }
            }
        } else {
            throw new IllegalArgumentException("raw data to parse is invalid");
        }
        return result;
    }

    @Override
    public Map<String, Object> generate() {
        return generate(false);
    }

    /**
     * Flat mode yields one level keyed by flat names such as "cpu_user", while nested mode yields
     * maps inside maps for nested entities.
     */
    public Map<String, Object> generate(boolean isFlat) {
        Map<String, Object> values = new TreeMap<String, Object>();
        if (isFlat) {
            for (Map.Entry<String, Node> entry : flatNodes.entrySet()) {
                String key = entry.getKey();
                Node node = entry.getValue();
                values.put(key, node.generate());
            }
        } else {
            for (Map.Entry<String, RootObject> entry : nodes.entrySet()) {
                String key = entry.getKey();
                RootObject obj = entry.getValue();
                values.put(key, obj.generate());
            }
        }
        return values;
    }

    // generate the new record according to the schema
    // ensuring dimension key fields not being over-written
    public Map<String, Object> update() {
        return update(false);
    }

    /**
     * Primary dimension nodes keep their current value so the record keeps the same key, and every
     * other leaf is regenerated; nested entities go through updateFactors, which keeps all of
     * their dimension nodes, primary or not, and flat mode applies the primary-dimension rule to
     * every flat node instead.
     */
    public Map<String, Object> update(boolean isFlat) {
        Map<String, Object> values = new TreeMap<String, Object>();
        if (isFlat) {
            for (Map.Entry<String, Node> entry : flatNodes.entrySet()) {
                String key = entry.getKey();
                Node node = entry.getValue();
                if (node.isPrimary() && node.isDimension()) {
                    values.put(key, node.get());
                } else {
                    values.put(key, node.generate());
                }
            }
        } else {
            for (Map.Entry<String, RootObject> entry : nodes.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                if (obj instanceof Node) {
                    Node node = (Node)obj;
                    if (node.isPrimary() && node.isDimension()) {
                        values.put(key, node.get());
                    } else {
                        values.put(key, node.generate());
                    }
                } else if (obj instanceof Entity) {
                    Entity subEntity = (Entity)obj;
                    Map<String, Object> subMeasures = subEntity.updateFactors();
                    values.put(key, subMeasures);
                }
            }
        }
        return values;
    }

    public Map<String, Object> updatePrimaries() {
        // Only primary nodes are regenerated, and the result is keyed by node name, so it comes
        // out in name order rather than position order.
        Map<String, Object> values = new TreeMap<String, Object>();
        for (Map.Entry<Integer, Node> entry : primaryNodes.entrySet()) {
            Node node = entry.getValue();
            Object value = node.generate();
            values.put(node.getKey(), value);
        }
        return values;
    }

    public Map<String, Object> updateDimension() {
        return updateDimension(false);
    }

    public Map<String, Object> updateDimension(boolean isFlat) {
        Map<String, Object> values = new TreeMap<String, Object>();
        if (isFlat) {
            for (Map.Entry<String, Node> entry : flatNodes.entrySet()) {
                String key = entry.getKey();
                Node node = entry.getValue();
                // The nested ifs without braces mean a non-dimension leaf is left out of the
                // result entirely; a dimension leaf keeps its current value when primary and is
                // regenerated otherwise.
                if (node.isDimension())
                if (node.isPrimary()) {
                    values.put(key, node.get());
                } else {
                    values.put(key, node.generate());
                }
            }
        } else {
            for (Map.Entry<String, RootObject> entry : nodes.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                if (obj instanceof Node) {
                    Node node = (Node)obj;
                    if (node.isDimension())
                    if (node.isPrimary()) {
                        values.put(key, node.get());
                    } else {
                        values.put(key, node.generate());
                    }
                } else if (obj instanceof Entity) {
                    Entity subEntity = (Entity)obj;
                    // Nested entities always use their nested form, even though the outer call
                    // chose nested mode explicitly.
                    Map<String, Object> subDimension =
                            subEntity.updateDimension();
                    values.put(key, subDimension);
                }
            }
        }
        return values;
    }

    public Map<String, Object> updateFactors() {
        return updateFactors(false);
    }

    public Map<String, Object> updateFactors(boolean isFlat) {
        Map<String, Object> values = new TreeMap<String, Object>();
        if (isFlat) {
            for (Map.Entry<String, Node> entry : flatNodes.entrySet()) {
                String key = entry.getKey();
                Node node = entry.getValue();
                // Dimension leaves keep their current value whether primary or not, and all other
                // leaves, the measures, get new values.
                if (node.isDimension()) {
                    values.put(key, node.get());
                } else {
                    values.put(key, node.generate());
                }
            }
        } else {
            for (Map.Entry<String, RootObject> entry : nodes.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                if (obj instanceof Node) {
                    Node node = (Node)obj;
                    if (node.isDimension()) {
                        values.put(key, node.get());
                    } else {
                        values.put(key, node.generate());
                    }
                } else if (obj instanceof Entity) {
                    Entity subEntity = (Entity)obj;
                    Map<String, Object> subMeasures = subEntity.updateFactors();
                    values.put(key, subMeasures);
                }
            }
        }
        return values;
    }

    public Map<String, RootObject> getNodes() {
        // A new map is returned so callers cannot add or remove fields, but the node objects in it
        // are the ones this entity uses.
        return new TreeMap<String, RootObject>(nodes);
    }

    public Map<String, Node> getFlatNodes() {
        return new TreeMap<String, Node>(flatNodes);
    }

    public List<String> getKeys() {
        // Keys come out in field-name order because nodes is a TreeMap.
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, RootObject> entry : nodes.entrySet()) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    public List<String> getFlatKeys() {
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, Node> entry : flatNodes.entrySet()) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    public List<String> getPrimaryKeys() {
        return getPrimaryKeys(false);
    }

    /**
     * The list follows primary position order, e.g. positions 0 "ts" and 1 "host" give ["ts",
     * "host"], and with dimensionOnly any primary that is not a dimension is dropped.
     */
    public List<String> getPrimaryKeys(boolean dimensionOnly) {
        List<String> keys = new ArrayList<String>();
        for (Node node : primaryNodes.values()) {
            if (!dimensionOnly || (dimensionOnly && node.isDimension())) {
                keys.add(node.getKey());
            }
        }
        return keys;
    }

    public List<String> getFlatDimensionKeys(boolean withPrimaryKeys) {
        List<String> keys = null;
        if (withPrimaryKeys) {
            // getPrimaryKeys returns a new list, so adding to and sorting it below does not
            // disturb the primary order elsewhere.
            keys = getPrimaryKeys();
        } else {
            keys = new ArrayList<String>();
        }
        for (Map.Entry<String, Node> entry : flatNodes.entrySet()) {
            String key = entry.getKey();
            // The contains check stops a primary that is also a dimension from appearing twice;
            // with withPrimaryKeys, primaries are kept even if they are not dimensions.
            if (entry.getValue().isDimension() && !keys.contains(key)) {
                keys.add(key);
            }
        }
        // The final sort is alphabetical, so primary position order is lost, e.g. ["ts", "host"]
        // plus "cpu_core" becomes ["cpu_core", "host", "ts"].
        Collections.sort(keys);
        return keys;
    }

    public List<String> getFlatFactorKeys(boolean withPrimaryKeys) {
        List<String> keys = null;
        if (withPrimaryKeys) {
            keys = getPrimaryKeys();
        } else {
            keys = new ArrayList<String>();
        }
        for (Map.Entry<String, Node> entry : flatNodes.entrySet()) {
            String key = entry.getKey();
            // Mirrors getFlatDimensionKeys, so with withPrimaryKeys a primary that is a dimension
            // still appears among the factor keys.
            if (!entry.getValue().isDimension() && !keys.contains(key)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        return keys;
    }

    public Map<String, Object> getPrimaries(boolean dimensionOnly) {
        // Current values are read, not generated; the map is keyed by name, so its order is
        // alphabetical rather than by primary position.
        Map<String, Object> values = new TreeMap<String, Object>();
        for (Map.Entry<Integer, Node> entry : primaryNodes.entrySet()) {
            Node node = entry.getValue();
            if (!dimensionOnly || (dimensionOnly && node.isDimension())) {
                values.put(node.getKey(), node.get());
            }
        }
        return values;
    }

    public Map<String, Object> getPrimaries() {
        return getPrimaries(false);
    }

    public List<String> getPartitionKeys() {
        // Keys follow partition position order, as distributedNodes does below for the distributed
        // keys.
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<Integer, Node> entry : partitionedNodes.entrySet()) {
            keys.add(entry.getValue().getKey());
        }
        return keys;
    }

    public List<String> getDistributedKeys() {
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<Integer, Node> entry : distributedNodes.entrySet()) {
            keys.add(entry.getValue().getKey());
        }
        return keys;
    }

    // return the indexing keys
    public Map<String, Integer> getIndexKeys() {
        // Maps each indexed field name to its node's index type; nested leaves never appear, while
        // the timestamp index node does when it exists.
        Map<String, Integer> indexes = new TreeMap<String, Integer>();
        for (Map.Entry<String, Node> entry : indexNodes.entrySet()) {
            String key = entry.getKey();
            Node node = entry.getValue();
            indexes.put(key, node.getIndexType());
        }
        return indexes;
    }

    public void setTimeRange(Long start, Long end, Long interval) {
        // Bounds are set when either end is given, and the timestamp is moved to start only when
        // start is non-null; the interval is passed on every call, null included.
        if (start != null || end != null) {
            primaryTSNode.setMinMaxValue(start, end);
            if (start != null) {
                primaryTSNode.set(start);
            }
        }
        primaryTSNode.setAutoIncrement(interval);
    }

    public long getTimestampUtc() {
        // Reads only the primary timestamp node chosen by init, not any other timestamp field.
        return primaryTSNode.getTimestamp();
    }

    public void setTimestamp(Object value) {
        primaryTSNode.set(value);
    }

    public String getTimestampKey() {
        return primaryTSNode.getKey();
    }

    public String getTimestampIdKey() {
        // Returns null when the primary timestamp has a negative index type, because init then
        // creates no index node.
        if (primaryTSIndexNode != null) {
            return primaryTSIndexNode.getKey();
        } else {
            return null;
        }
    }

    public Integer getTimestampId() {
        if (primaryTSIndexNode != null) {
            return primaryTSIndexNode.get();
        } else {
            return null;
        }
    }

    public String getUnitedPrimaryKey() {
        // Names are joined in primary position order, e.g. "ts" at 0 and "host" at 1 give
        // "ts_host"; the separator is only added while more entries follow.
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<Integer, Node>> iter =
                primaryNodes.entrySet().iterator();
        while (iter.hasNext()) {
            Node node = iter.next().getValue();
            builder.append(node.getKey());
            if (iter.hasNext()) {
                builder.append(Entity.unitedKeySeparator);
            }
        }
        return builder.toString();
    }

    public String getUnitedPrimaryValue() {
        return getUnitedPrimaryValue(false);
    }

    public String getUnitedPrimaryValue(boolean dimensionOnly) {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<Integer, Node>> iter =
                primaryNodes.entrySet().iterator();
        // The first flag, not the iterator, decides separators, so nodes skipped by dimensionOnly
        // leave no leading or doubled "|"; e.g. values 100 and "a" give "100|a", and a null value
        // is appended as "null".
        boolean first = true;
        while (iter.hasNext()) {
            Node node = iter.next().getValue();
            if (!dimensionOnly || (dimensionOnly && node.isDimension())) {
                // separator only between appended values
                if (!first) {
                    builder.append(Entity.unitedKeyValueSeparator);
                }
                builder.append(node.get());
                first = false;
            }
        }
        return builder.toString();
    }

    /**
     * Protected so a subclass can choose another name; init stores the index node under whatever
     * name this returns, in nodes, flatNodes and indexNodes alike.
     */
    protected String generateTSIndexName(String tsName) {
        return String.format("%sId", tsName);
    }
}
