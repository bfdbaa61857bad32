/*
 * Holds the server connection settings, copied from PanduitDSLinkParams at construction, so the
 * config does not see later changes to the params.
 */
package com.cisco.dslink.panduit;

import com.cisco.common.utils.StringUtils;

public class PanduitApiServerConfig {

	private String id;
	private String name;
	private String host;
	private int port;
	private boolean https;
	private String username;
	private String password;
	private int interval;

	public PanduitApiServerConfig(PanduitDSLinkParams params) {
		name = String.format("%s_%s:%s", params.getModel(), params.getHost(), params.getPort());
		try {
			id = StringUtils.md5(name);
		} catch (Exception e) {
			throw new IllegalArgumentException(String.format("generate controller id md5: %s", e.getMessage()));
		}
		host = params.getHost();
		port = params.getPort();
		https = params.isHttps();
		username = params.getUsername();
		password = params.getPassword();
		interval = params.getInterval();
	}

	public String getName() {
		return this.name;
	}

	public String getId() {
		return this.id;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	public boolean isHttps() {
		return this.https;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public int getInterval() {
		return this.interval;
	}
}
