package com.cisco.dslink.responder;

import com.cisco.dslink.common.IDSLinkConfig;

/**
 * Configuration of a responder link: the default instance parameters and the instance limit.
 */
public interface IResponderConfig extends IDSLinkConfig {
	/**
	 * Null unless an option or property enabled the default instance.
	 */
	ResponderImplParams getDefaultParams();

	/**
	 * ResponderConfig fixes this at 16.
	 */
	int getMaxRespImplNum();
}
