package com.cisco.dslink.responder;

import com.cisco.dslink.param.DSLinkParams;
import com.cisco.dslink.param.DSLinkStrParam;

/**
 * Parameters of one responder instance: the instance name comes first, then the subclass's own
 * params. A subclass with a password param names it in getPasswordKey.
 */
public class ResponderImplParams extends DSLinkParams {
	private static final String nameKey = "name";
	private static final String defaultName = "default";

	private DSLinkStrParam nameParam;

	@Override
	protected void initParamsMap() {
		super.initParamsMap();
		// The name param comes after the base params. Its default comes from getDefaultName, which
		// a subclass may override.
		nameParam = new DSLinkStrParam(nameKey);
		nameParam.setDefaultValue(getDefaultName());
		append(nameParam);
	}

	protected String getDefaultName() {
		return defaultName;
	}

	public void setName(String name) {
		// An empty name is refused as well as null.
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name to set is null");
		}
		nameParam.setValue(name);
	}

	public String getName() {
		return nameParam.getData();
	}

	/**
	 * Null when the instance has no password param.
	 */
	public String getPasswordKey() {
		// A subclass with a password param overrides this together with setPassword. The factory
		// only calls setPassword when this is not null.
		return null;
	}

	public void setPassword(String password) {
		// no password param by default
	}
}
