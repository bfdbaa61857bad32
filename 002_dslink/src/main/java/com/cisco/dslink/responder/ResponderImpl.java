package com.cisco.dslink.responder;

import com.cisco.dslink.common.IDSLink;
import com.cisco.dslink.param.DSLinkParam;
import com.cisco.dslink.param.DSLinkParams;

import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.NodeBuilder;
import org.dsa.iot.dslink.node.Permission;
import org.dsa.iot.dslink.node.actions.Action;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;
import org.dsa.iot.dslink.util.StringUtils;

/**
 * One responder instance, living in its own node with a string status node; subclasses build
 * their nodes and modules in the init, start, stop and close hooks.
 */
public abstract class ResponderImpl implements IDSLink {
	private static final String statusNodeName = "status";

	private Node parentNode;
	private String name;
	private Node statusNode;

	/**
	 * @param parentNode  the instance's own node
	 * @param name        instance name
	 * @param params      instance parameters
	 */
	public ResponderImpl(Node parentNode, String name, ResponderImplParams params) {
		this.parentNode = parentNode;
		this.name = name;
		// The status node is made here, before init, so every instance has one; an existing
		// "status" child is reused.
		this.statusNode = createValueNode(parentNode, statusNodeName, ValueType.STRING, null);
	}

	protected abstract Logger getLogger();

	protected abstract ResponderImplParams getParams();

	protected abstract void initImpl() throws Exception;

	protected abstract void startImpl() throws Exception;

	protected abstract void stopImpl();

	protected abstract void closeImpl();

	@Override
	public void init() throws Exception {
		// The message is logged only after the hook returns, so a hook that throws propagates
		// without it.
		initImpl();
		getLogger().info(String.format("'%s' inited", getName()));
	}

	@Override
	public void start() throws Exception {
		startImpl();
		getLogger().info(String.format("'%s' started", getName()));
	}

	@Override
	public void stop() {
		stopImpl();
		getLogger().info(String.format("'%s' stopped", getName()));
	}

	@Override
	public void close() {
		closeImpl();
		getLogger().info(String.format("'%s' closed", getName()));
	}

	@Override
	public String getName() {
		return name;
	}

	protected Node getParentNode() {
		return parentNode;
	}

	protected Node getStatusNode() {
		return statusNode;
	}

	/**
	 * A child value node named by the param's key, typed and valued by it; an existing child is
	 * reused.
	 */
	protected Node createValueNode(Node parent, DSLinkParam param) {
		// The param's key names the node, and its type and value set it up.
		return createValueNode(parent, param.getKey(), param.getValueType(), param.getValue());
	}

	/**
	 * A child action node whose parameters are the given params; the handler parses each
	 * invocation into them.
	 */
	protected Node createActionNode(Node parent, String name, DSLinkParams params, ResponderActionHandler handler) {
		// The handler gets the same params object whose build() defines the action's parameters,
		// so invocations parse into matching fields.
		handler.setParams(params);
		Action action = new Action(Permission.READ, handler);
		action.setParams(params.build());
		// The action node is not serialised and is built anew each time.
		return parent.createChild(name).setAction(action).setSerializable(false).build();
	}

	private static Node createValueNode(Node parent, String name, ValueType type, Value value) {
		// The child is looked up by the encoded form of the name.
		Node node = parent.getChild(StringUtils.encodeName(name));
		if (node == null) {
			NodeBuilder builder = parent.createChild(name).setValueType(type);
			// Without a value, the new node is left without one.
			if (value != null) {
				builder.setValue(value);
			}
			node = builder.build();
		} else {
			// On a reused node the type is reset, and its current value is kept unless a new one
			// is given.
			node.setValueType(type);
			if (value != null) {
				node.setValue(value);
			}
		}
		return node;
	}
}
