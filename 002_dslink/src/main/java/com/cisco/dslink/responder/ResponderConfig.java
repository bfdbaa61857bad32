package com.cisco.dslink.responder;

import com.cisco.dslink.common.DSLinkConfig;

import org.apache.commons.cli.Options;

/**
 * Base configuration of a responder link: subclasses add their instance options and fill the
 * default params, and any such option enables the default instance.
 */
public abstract class ResponderConfig extends DSLinkConfig implements IResponderConfig {
	/**
	 * This is the instance limit; getMaxRespImplNum always returns it.
	 */
	protected static final int defaultMaxRespImplNum = 16;

	private boolean defaultParamsEnabled = false;

	public ResponderConfig() {
		super();
	}

	protected abstract ResponderImplParams getDefaultParamsImpl();

	protected abstract void addResponderOptions(Options options);

	protected abstract void parseResponderOptionImpl(String option, String value);

	public void enableDefaultParams(boolean enabled) {
		this.defaultParamsEnabled = enabled;
	}

	@Override
	public ResponderImplParams getDefaultParams() {
		// The subclass params are built only while the default instance is enabled.
		return defaultParamsEnabled ? getDefaultParamsImpl() : null;
	}

	@Override
	public int getMaxRespImplNum() {
		return defaultMaxRespImplNum;
	}

	@Override
	protected void addOptionsImpl(Options opts) {
		addResponderOptions(opts);
	}

	@Override
	protected void parseCmdOptionImpl(String opt, String value) {
		parseResponderOptionImpl(opt, value);
	}
}
