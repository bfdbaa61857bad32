package com.cisco.dslink.dual;

import com.cisco.dslink.common.DSLinkObject;
import com.cisco.dslink.responder.IResponderConfig;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;

/**
 * DSLink which works as both Responder and Requester. That means, it has a field of DualDSLinkImplFactory.
 * It also monitors link server connection status of the Responder and Requester. Whenever
 * Requester connects, DualDSLinkImplFactory is reset with new Requester. But Responder 
 * won't reset.
 *
 * @param <N>
 */
public abstract class 
	DualDSLink<N extends DualDSLinkImpl> extends DSLinkObject 
	implements IDualDSLink<N> {
	/**
	 * Responder factory for generating responder impl object when a new data
	 * node is created.
	 */
	private DualDSLinkImplFactory<N> factory;
	
	// link configuration
	private IResponderConfig config;
	
	// DSA link root node
	private Node rootNode;
	
	// Requester link
	private DSLink link;
	
	/**
	 * Guards creation and re-initialisation of the factory, so the responder and requester
	 * callbacks never build and init it at the same time.
	 */
	private Lock lock;
	
	/**
	 * default class constructor
	 * 
	 * @param config
	 */
	protected DualDSLink(IResponderConfig config) {
		super(config);
		this.config = config;
		this.rootNode = null;
		this.link = null;
		this.lock = new ReentrantLock();
	}
	

	/**
	 * implement {@link IDSLink.isResponder}
	 */
	@Override
	public boolean isResponder() {
		// Responder is always enabled
		return true;
	}



	/**
	 * implement {@link IDSLink.isRequester}
	 */
	@Override
	public boolean isRequester() {
		// Requester is always enabled
		return true;
	}



	@Override
	public void onResponderInitialized(DSLink link) {
		this.rootNode = link.getNodeManager().getSuperRoot();
		this.getLogger().info(String.format("Responder real path: %s", link.getPath()));
		
		// The factory is assigned under the lock, so a requester connecting concurrently either
		// sees no factory yet or a complete one.
		this.lock.lock();
		try {
			// Built even when no requester is connected yet; the factory then holds a null
			// requester link until onRequesterConnected sets one.
			this.factory = this.createDualDSLinkImplFactory(
					this.getRequesterDSLink(), 
					this.rootNode, 
					this.getDSLinkConfig());
	
			// init runs here only if the requester connected first; otherwise onRequesterConnected
			// runs it once the requester link exists.
			if (this.getRequesterDSLink() != null) {
				this.factory.init();
			}
			
			this.getLogger().info(String.format("Dual DSLink Responder %s inited", this.getName()));
		} catch (Exception e) {
			e.printStackTrace();
			this.getLogger().error(String.format("Dual DSLink Responder %s inited: %s", this.getName(), e.getMessage()));
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public void onResponderConnected(DSLink link) {
		this.getLogger().info(String.format("Dual DSLink Responder %s connected", this.getName()));
	}


	@Override
	public void onResponderDisconnected(DSLink link) {
		this.getLogger().info(String.format("Dual DSLink Responder %s connection lost", this.getName()));
	}
	
	@Override
	public void close() {
		// Null when close runs before onResponderInitialized; nothing to delete then.
		if (this.factory != null) {
			try {
				this.factory.delete();
			} catch (Exception e) {
				e.printStackTrace();
				this.getLogger().error(String.format("Dual DSLink Responder %s delete factory: %s", this.getName(), e.getMessage()));
			}
		}
	}



	@Override
	public void onRequesterConnected(DSLink link) {
		// Stored before taking the lock, so a responder initialising afterwards passes this link
		// into the new factory.
		this.link = link;
		
		this.lock.lock();
		
		try {
			// Null when the requester connects before the responder is initialised;
			// onResponderInitialized then creates and inits the factory itself.
			if (this.getDualDSLinkImplFactory() != null) {
				this.getDualDSLinkImplFactory().setRequesterDSLink(link);
				// Runs on every requester connection, so init is called again after each reconnect
				// with the new link.
				this.getDualDSLinkImplFactory().init();
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.getLogger().error(String.format("Dual DSLink Responder %s inited after Requester: %s", this.getName(), e.getMessage()));			
		} finally {
			this.lock.unlock();
		}

		this.getLogger().info(String.format("Dual DSLink Requester %s connected", this.getName()));
	}
	
	@Override
	public void onRequesterDisconnected(DSLink link) {
		this.getLogger().info(String.format("Dual DSLink Requester %s connection lost", this.getName()));
	}


	@Override
	public DualDSLinkImplFactory<N> getDualDSLinkImplFactory() {
		return this.factory;
	}



	@Override
	protected IResponderConfig getDSLinkConfig() {
		return this.config;
	}
	
	protected Node getRootNode() {
		return this.rootNode;
	}



	@Override
	public DSLink getRequesterDSLink() {
		return this.link;
	}
}
