/*
 * Ordered collection of DSLinkParam objects keyed by their keys, which subclasses fill by
 * overriding initParams. Values flow in through set, setDefault, setValue, append or
 * parseActionResult, with type checks against each parameter. They flow out through getValues,
 * getJsonParams and build, which produces the SDK Parameter list for an action. Disabled
 * parameters are skipped by build, verify and parseActionResult, but not by the value getters and
 * setters.
 */
package com.cisco.dslink.param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dsa.iot.dslink.node.actions.ActionResult;
import org.dsa.iot.dslink.node.actions.Parameter;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.util.json.JsonObject;

public class DSLinkParams {
    /**
     * Insertion order is kept, so build and getValues list the parameters in the order they were
     * added.
     */
    private Map<String, DSLinkParam> params;

    /**
     * The map must exist before initParams runs, because subclasses append into it there. That
     * override runs before the subclass's own field initializers, as with any constructor call to
     * an overridable method.
     */
    public DSLinkParams() {
        this.initParamsMap();
        this.initParams();
    }

    /**
     * Iterates over the registered parameters, not the input map, so extra keys in values are
     * ignored. For example, {"a": 1, "zz": 2} touches only "a" when "zz" is unknown.
     */
    public void set(Map<String, Value> values) {
        if (values == null) {
            throw new IllegalArgumentException("values map is null");
        }

        for (Map.Entry<String, DSLinkParam> entry : params.entrySet()) {
            String name = entry.getKey();
            DSLinkParam param = entry.getValue();
            // A required param absent from the map, or mapped to null, is accepted only if it
            // already holds data, from a default or an earlier set.
            if (values.get(name) == null && param.isRequired()) {
                if (param.getData() == null) {
                    throw new IllegalArgumentException(String.format("'%s' is missing", name));
                }
            }

            // A null entry, as getValues gives for a param without data, leaves the param as it is.
            if (values.get(name) != null) {
                Value value = values.get(name);
                // A STRING Value given to a NUMBER parameter throws here before any conversion
                // happens. Parameters earlier in the map may already have been updated.
                if (param.getValueType() != value.getType()) {
                    throw new IllegalArgumentException(String.format("'%s' value type is not matched: %s, current one: %s", name,
                                    value.getType(), param.getValueType()));
                }
                param.setValue(value);
            }
        }
    }

    /**
     * The other collection's getValues gives null for its unset parameters, and set leaves those
     * unchanged here unless required and empty.
     */
    public void set(DSLinkParams params) {
        if (params == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        set(params.getValues());
    }

    /**
     * Only defaults change, since the Value overload of setDefaultValue does not touch the current
     * value. Unknown keys and null entries are ignored, while type mismatches throw.
     */
    public void setDefault(Map<String, Value> values) {
        if (values == null) {
            throw new IllegalArgumentException("values map is null");
        }

        for (Map.Entry<String, DSLinkParam> entry : params.entrySet()) {
            String name = entry.getKey();
            DSLinkParam param = entry.getValue();

            if (values.get(name) != null) {
                Value value = values.get(name);
                if (param.getValueType() != value.getType()) {
                    throw new IllegalArgumentException(String.format("'%s' value type is not matched: %s, current one: %s", name,
                                    value.getType(), param.getValueType()));
                }
                param.setDefaultValue(value);
            }
        }
    }

    /**
     * Infers the parameter type from each JSON value: strings, numbers and booleans. Any other
     * value, including nested objects, arrays and JSON null, throws. Entries processed before that
     * point stay appended. New parameters are required by default.
     */
    public void append(String jsonStr) {
        JsonObject json = new JsonObject(jsonStr);
        Map<String, Object> map = json.getMap();
        for (Map.Entry<String, Object> entry: map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            DSLinkParam param = null;
            if (value instanceof String) {
                param = new DSLinkStrParam(key);
                param.setValue(value);
            } else if (value instanceof Number) {
                param = new DSLinkNumParam(key);
                param.setValue(value);
            } else if (value instanceof Boolean) {
                param = new DSLinkBoolParam(key);
                param.setValue(value);
            } else {
                throw new IllegalArgumentException("unsupport value type");
            }
            append(param);
        }
    }

    /**
     * An existing key is replaced, and LinkedHashMap keeps the original position for the
     * replacement.
     */
    public void append(DSLinkParam param) {
        if (param == null) {
            throw new IllegalArgumentException("parameter to append is null");
        }
        this.params.put(param.getKey(), param);
    }


    /**
     * Unknown keys throw instead of being silently ignored.
     */
    public void enable(String key, boolean value) {
        if (params.containsKey(key)) {
            params.get(key).enable(value);
        } else {
            throw new IllegalArgumentException(String.format("param %s not existed", key));
        }
    }

    public int size() {
        return this.params.size();
    }

    public boolean isEmpty() {
        return this.params.isEmpty();
    }

    public boolean containsKey(String key) {
        return this.params.containsKey(key);
    }

    /**
     * Unset parameters appear with a null value, so the result always has one entry per parameter.
     */
    public Map<String, Value> getValues() {
        Map<String, Value> values = new LinkedHashMap<String, Value>();
        for (Map.Entry<String, DSLinkParam> entry: params.entrySet()) {
            values.put(entry.getKey(), entry.getValue().getValue());
        }
        return values;
    }

    /**
     * Null means either an unknown key or a parameter without a value.
     */
    public Value getValue(String key) {
        Value value = null;
        if (params.containsKey(key)) {
            value = params.get(key).getValue();
        }
        return value;
    }

    /**
     * The type check is left to the parameter, which throws on a mismatched object.
     */
    public void setValue(String key, Object data) {
        if (params.containsKey(key)) {
            params.get(key).setValue(data);
        } else {
            throw new IllegalArgumentException(String.format("param %s not existed", key));
        }
    }

    public void setValue(String key, Value value) {
        if (params.containsKey(key)) {
            params.get(key).setValue(value);
        } else {
            throw new IllegalArgumentException(String.format("param %s not existed", key));
        }
    }

    public void parseActionResult(ActionResult result) {
        parseActionResult(this.params, result);
    }

    /**
     * Delegates to the static build over this instance's map.
     */
    public List<Parameter> build() {
        return build(this.params);
    }

    /**
     * Disabled parameters are included too. A missing optional value is omitted, and a missing
     * required value throws.
     */
    public JsonObject getJsonParams() {
        JsonObject jsonParams = new JsonObject();
        for (DSLinkParam param : params.values()) {
            String key = param.getKey();
            Object data = param.getData();
            if (data != null) {
                jsonParams.put(key, data);
            } else if (param.isRequired()) {
                throw new IllegalArgumentException(String.format("param %s is required", key));
            }
        }
        return jsonParams;
    }


    /**
     * Only enabled parameters are checked, so a disabled required parameter may stay empty.
     */
    public void verify() {
        for (DSLinkParam param : params.values()) {
            if (!param.isEnabled()) {
                continue;
            }
            String key = param.getKey();
            Object data = param.getData();
            if (data == null && param.isRequired()) {
                throw new IllegalArgumentException(String.format("param %s is required", key));
            }
        }
    }

    /**
     * Hook that creates the backing map, called before initParams.
     */
    protected void initParamsMap() {
        this.params = new LinkedHashMap<String, DSLinkParam>();
    }

    /**
     * Subclasses override this to append their parameters during construction.
     */
    protected void initParams() {
        // do nothing
    }

    protected Map<String, DSLinkParam> getParams() {
        return this.params;
    }

    /**
     * Each enabled parameter adds one entry, so the list may be shorter than the map. Because only
     * enabled ones are built, DSLinkParam.build's null branch for disabled parameters is not
     * reached from here.
     */
    public static List<Parameter> build(Map<String, DSLinkParam> params) {
        List<Parameter> result = new ArrayList<Parameter>();
        for (Map.Entry<String, DSLinkParam> entry: params.entrySet()) {
            DSLinkParam param = entry.getValue();
            if (param.isEnabled()) {
                result.add(param.build());
            }
        }
        return result;
    }

    /**
     * A null result leaves every parameter as it was. Otherwise each enabled parameter takes the
     * result's value for its key, and a null goes through setValue's rule: default if optional,
     * exception if required.
     */
    public static void parseActionResult(Map<String, DSLinkParam> params, ActionResult result) {
        if (result == null) {
            return;
        }

        for (DSLinkParam param : params.values()) {
            if (param.isEnabled()) {
                param.setValue(result.getParameter(param.getKey()));
            }
        }
    }
}
