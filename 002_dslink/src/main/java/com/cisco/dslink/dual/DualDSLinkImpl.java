package com.cisco.dslink.dual;

import com.cisco.dslink.requester.RequesterImplConfig;
import com.cisco.dslink.responder.ResponderImpl;
import com.cisco.dslink.responder.ResponderImplParams;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;

/**
 * base impl class of dual mode link.
 * 
 * Extended from ResponderImpl, it also contains a requester DSLink field
 * which works for requester features.
 *
 */
public abstract class DualDSLinkImpl extends ResponderImpl {

	/**
	 * Fixed when the impl is built; later requester reconnects update the factory, not impls
	 * already created.
	 */
	private DSLink requesterDSLink;
	
    /**
     * Constructor
     * 
     * @param link        requester DSLink
     * @param parentNode  parent node
     * @param name        node name
     * @param params      parameters for impl object
     */
	public DualDSLinkImpl(DSLink link, Node parentNode, String name, ResponderImplParams params) {
		super(parentNode, name, params);
		this.requesterDSLink = link;
	}
	

	/////////////////////////////////////////////////////////////////////////////////////
	// private and protected methods
	/////////////////////////////////////////////////////////////////////////////////////
	

    /**
     * help to create configuration object for {@link RequesterImpl}
     * 
     * @return
     */
    protected abstract RequesterImplConfig createRequesterImplConfig();

    
    protected DSLink getRequesterDSLink() {
    	return this.requesterDSLink;
    }
}
