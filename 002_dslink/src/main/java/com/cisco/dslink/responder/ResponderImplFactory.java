package com.cisco.dslink.responder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.Permission;
import org.dsa.iot.dslink.node.actions.Action;
import org.dsa.iot.dslink.node.actions.ActionResult;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;
import org.dsa.iot.dslink.util.StringUtils;
import org.dsa.iot.dslink.util.handler.Handler;
import org.dsa.iot.dslink.util.json.JsonObject;

/**
 * Makes responder instances under the parent node: through its create action, from the default
 * params, and again from the instance nodes the SDK restored from nodes.json. Each instance node
 * keeps its params as a read-only config; the password goes only into the node's password.
 *
 * @param <T> responder impl
 */
public abstract class ResponderImplFactory<T extends ResponderImpl> implements IResponderImplFactory {
	/**
	 * The create action's node name under the parent node.
	 */
	private static final String createActionName = "create";
	private static final String paramsConfigName = "params";

	private Node parentNode;
	private String name;
	private ResponderImplParams params;
	private int maxSize;
	private Map<String, T> impls;

	/**
	 * @param parentNode  node under which the instances are made
	 * @param name        link name
	 * @param params      default instance params, or null for none
	 * @param maxSize     maximum number of instances
	 */
	public ResponderImplFactory(Node parentNode, String name, ResponderImplParams params, int maxSize) {
		this.parentNode = parentNode;
		this.name = name;
		this.params = params;
		this.maxSize = maxSize;
		// Keeps insertion order, so delete stops instances in the order they were put in. An
		// instance restored again is removed and put back, so it moves to the end.
		this.impls = new LinkedHashMap<String, T>();
	}

	protected abstract Logger getLogger();

	/**
	 * A new, unfilled params object of the instances; its params are the create action's.
	 */
	protected abstract ResponderImplParams getCreateActionParams();

	protected abstract T createImpl(Node node, String name, ResponderImplParams params);

	@Override
	public synchronized void init() throws Exception {
		// Permission.READ: anyone who can read the parent node can invoke create. An exception
		// thrown by create leaves this handler.
		Action action = new Action(Permission.READ, new Handler<ActionResult>() {
			@Override
			public void handle(ActionResult result) {
				// A fresh params object per call, so values parsed for one invocation never carry
				// into the next.
				ResponderImplParams actionParams = getCreateActionParams();
				actionParams.parseActionResult(result);
				create(actionParams);
			}
		});
		action.setParams(getCreateActionParams().build());
		// Not serializable: the action node is built again on each init, not restored from
		// nodes.json.
		parentNode.createChild(createActionName).setAction(action).setSerializable(false).build();

		// instances saved before, and those of an earlier init, come up again from their nodes
		for (Node node : new ArrayList<Node>(parentNode.getChildren().values())) {
			Value saved = node.getRoConfig(paramsConfigName);
			// Only nodes holding a map under params are instances. The create action and any other
			// child are skipped.
			if (saved == null || saved.getType() != ValueType.MAP) {
				continue;
			}
			try {
				ResponderImplParams savedParams = getCreateActionParams();
				Map<String, Value> values = new LinkedHashMap<String, Value>();
				// Stored values come back as plain objects. toValue turns each one into a typed
				// Value before set.
				for (Map.Entry<String, Object> entry : saved.getMap()) {
					values.put(entry.getKey(), toValue(entry.getValue()));
				}
				savedParams.set(values);
				// create strips the password from the stored params, so it is taken from the
				// node's password instead.
				if (savedParams.getPasswordKey() != null && node.getPassword() != null) {
					savedParams.setPassword(new String(node.getPassword()));
				}
				// An impl of the same name from an earlier init is stopped and closed first, so
				// one name never has two running impls.
				T old = impls.remove(savedParams.getName());
				if (old != null) {
					old.stop();
					old.close();
				}
				startImpl(node, savedParams);
			} catch (Exception e) {
				getLogger().error(String.format("'%s' restore instance %s: %s", name, node.getName(), e.getMessage()));
			}
		}

		if (params != null) {
			// A restored instance of the default name takes precedence, and the default params are
			// not applied over it.
			if (impls.containsKey(params.getName())) {
				getLogger().info(String.format("'%s' default instance %s exists", name, params.getName()));
			} else {
				create(params);
			}
		}
	}

	@Override
	public synchronized void delete() {
		// A failure in one impl is logged, and the others are still stopped. Instance nodes stay
		// and only the map is cleared.
		for (T impl : impls.values()) {
			try {
				impl.stop();
				impl.close();
			} catch (Exception e) {
				getLogger().error(String.format("'%s' delete instance %s: %s", name, impl.getName(), e.getMessage()));
			}
		}
		impls.clear();
	}

	/**
	 * Makes one instance: its node, holding its params, then the impl, inited and started.
	 */
	protected synchronized void create(ResponderImplParams instanceParams) {
		instanceParams.verify();
		String instanceName = instanceParams.getName();
		// Checks the encoded node name too, because a node can exist without a running impl, such
		// as one whose restore failed.
		if (impls.containsKey(instanceName) || parentNode.hasChild(StringUtils.encodeName(instanceName))) {
			throw new IllegalArgumentException(String.format("instance %s exists", instanceName));
		}
		// Counts running impls only. With maxSize 1 and one impl running, the next create is
		// refused.
		if (impls.size() >= maxSize) {
			throw new IllegalArgumentException(String.format("no more than %d instances", maxSize));
		}

		JsonObject json = instanceParams.getJsonParams();
		// Instances without a password param get an empty password.
		String password = "";
		if (instanceParams.getPasswordKey() != null) {
			Value value = instanceParams.getValue(instanceParams.getPasswordKey());
			password = value == null ? "" : value.getString();
			// The password is left out of the JSON that becomes the node's read-only params
			// config.
			json.remove(instanceParams.getPasswordKey());
		}
		Node node = parentNode.createChild(instanceName)
				.setRoConfig(paramsConfigName, new Value(json))
				.setPassword(password.toCharArray())
				.build();
		// On a failed init or start, the node is removed again, so a later create of the same name
		// is not refused as existing.
		try {
			startImpl(node, instanceParams);
		} catch (Exception e) {
			parentNode.removeChild(node);
			throw new IllegalArgumentException(String.format("instance %s: %s", instanceName, e.getMessage()), e);
		}
	}

	private void startImpl(Node node, ResponderImplParams instanceParams) throws Exception {
		T impl = createImpl(node, instanceParams.getName(), instanceParams);
		impl.init();
		impl.start();
		// Added only after start succeeds, so a failed impl never counts toward maxSize.
		impls.put(instanceParams.getName(), impl);
		getLogger().info(String.format("'%s' instance %s started", name, instanceParams.getName()));
	}

	/**
	 * Anything other than a number or boolean, null included, becomes its string form. For
	 * example, null becomes "null".
	 */
	private static Value toValue(Object data) {
		if (data instanceof Number) {
			return new Value((Number) data);
		} else if (data instanceof Boolean) {
			return new Value((Boolean) data);
		}
		return new Value(String.valueOf(data));
	}
}
