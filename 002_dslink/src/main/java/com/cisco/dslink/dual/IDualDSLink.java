package com.cisco.dslink.dual;

import com.cisco.dslink.common.IDSLink;
import com.cisco.dslink.responder.IResponderConfig;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;

/**
 * Interface of dual-mode DSLink
 *
 * @param <N>
 */
public interface IDualDSLink<N extends DualDSLinkImpl> extends IDSLink {

	/**
	 * factory to create data node impl object
	 * 
	 * @return
	 */
	DualDSLinkImplFactory<N> createDualDSLinkImplFactory(DSLink link, Node rootNode, IResponderConfig config);

	/**
	 * Null until the responder has been initialised.
	 */
	DualDSLinkImplFactory<N> getDualDSLinkImplFactory();


	/**
	 * Null until the requester has connected.
	 */
	DSLink getRequesterDSLink();
}
