package com.cisco.dslink.responder;

import com.cisco.dslink.common.DSLinkObject;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;

/**
 * Responder DSLink: once the SDK has initialised the responder (and restored nodes.json), its
 * factory is made and inited under the root node.
 *
 * @param <T> responder impl
 */
public abstract class Responder<T extends ResponderImpl> extends DSLinkObject {
	private IResponderConfig config;
	private ResponderImplFactory<T> factory;

	protected Responder(IResponderConfig config) {
		super(config);
		this.config = config;
	}

	public abstract ResponderImplFactory<T> createResponderImplFactory(Node rootNode, IResponderConfig config);

	@Override
	public boolean isResponder() {
		return true;
	}

	@Override
	public void onResponderInitialized(DSLink link) {
		getLogger().info(String.format("Responder real path: %s", link.getPath()));
		try {
			// The factory is assigned before init(), so close() still deletes it when init()
			// throws.
			factory = createResponderImplFactory(link.getNodeManager().getSuperRoot(), getDSLinkConfig());
			factory.init();
			getLogger().info(String.format("DSLink Responder %s inited", getName()));
		} catch (Exception e) {
			// Errors are logged and not rethrown, so a failed init leaves the link running without
			// working instances.
			e.printStackTrace();
			getLogger().error(String.format("DSLink Responder %s inited: %s", getName(), e.getMessage()));
		}
	}

	@Override
	public void close() {
		// This is null when the responder was never initialised or the factory could not be made.
		if (factory != null) {
			factory.delete();
		}
	}

	@Override
	protected IResponderConfig getDSLinkConfig() {
		return config;
	}
}
