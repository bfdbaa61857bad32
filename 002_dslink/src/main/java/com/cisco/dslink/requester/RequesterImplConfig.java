package com.cisco.dslink.requester;

/**
 * What a requester subscribes to: the DSA node path and the subscription QoS.
 */
public class RequesterImplConfig {
	private String path;
	/**
	 * This stays 0 unless it is set.
	 */
	private int qos;

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setQos(int qos) {
		this.qos = qos;
	}

	public int getQos() {
		return qos;
	}
}
