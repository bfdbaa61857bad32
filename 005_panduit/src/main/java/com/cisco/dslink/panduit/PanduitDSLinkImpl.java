/*
 * Sets up one server instance: initImpl creates a data node, the API client and the publisher, and
 * hands both the client and the publisher the same queue of PanduitSensorData. The start and stop
 * order keeps the publisher running for as long as the client runs.
 */
package com.cisco.dslink.panduit;

import com.cisco.dslink.panduit.data.PanduitSensorData;
import com.cisco.dslink.param.DSLinkParam;
import com.cisco.dslink.param.DSLinkStrParam;
import com.cisco.dslink.responder.ResponderImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;

public class PanduitDSLinkImpl extends ResponderImpl {

	private static final Logger LOGGER = LogManager.getLogger(PanduitDSLinkImpl.class);
	private static final String defaultDataNodeName = "data";

	private PanduitDSLinkParams params;
	private BlockingQueue<PanduitSensorData> dataQueue;
	private PanduitApiClient apiClient;
	private PanduitDsaPublisher<PanduitSensorData> dsaPublisher;
	private Node dataNode;

	public PanduitDSLinkImpl(Node parentNode, String name, PanduitDSLinkParams params) {
		super(parentNode, name, params);
		this.params = params;
		dataQueue = new LinkedBlockingQueue<PanduitSensorData>();
		apiClient = null;
		dsaPublisher = null;
		dataNode = null;
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected PanduitDSLinkParams getParams() {
		return this.params;
	}

	@Override
	protected void initImpl() throws Exception {
		if (dataNode == null) {
			DSLinkParam param = new DSLinkStrParam(getDataNodeName());
			dataNode = createValueNode(getParentNode(), param);
		}
		// The password is read from the data node's parent and written into params before the
		// server config is built, because PanduitApiServerConfig copies it at construction.
		String password = new String(dataNode.getParent().getPassword());
		getParams().setPassword(password);
		// The null checks make a repeated init reuse the existing client and publisher; the
		// publisher is given one thread and no status node.
		if (apiClient == null) {
			apiClient = new PanduitApiClient(getName(),
			                                 this.dataQueue,
			                                 getParams().getThreadNum(),
			                                 getStatusNode(),
			                                 new PanduitApiServerConfig(getParams()));
			apiClient.init();
		}

		if (dsaPublisher == null) {
			dsaPublisher = new PanduitDsaPublisher<>(getName(),
			                                         this.dataQueue,
			                                         1,
			                                         null,
			                                         this.dataNode);
			dsaPublisher.init();
		}
	}

	@Override
	protected void startImpl() throws Exception {
		// The publisher starts before the client, and stopImpl stops the client first, so the
		// publisher is up for the whole time the client runs.
		if (dsaPublisher != null) {
			dsaPublisher.start();
		}

		if (apiClient != null) {
			apiClient.start();
		}
	}

	@Override
	protected void stopImpl() {
		if (apiClient != null) {
			apiClient.stop();
		}
		if (dsaPublisher != null) {
			dsaPublisher.stop();
		}
	}

	@Override
	protected void closeImpl() {
		// The fields are nulled after closing so a later initImpl builds fresh objects and a fresh
		// data node.
		if (apiClient != null) {
			apiClient.close();
			apiClient = null;
		}

		if (dsaPublisher != null) {
			dsaPublisher.close();
			dsaPublisher = null;
		}
		dataNode = null;
	}

	private String getDataNodeName() {
		return defaultDataNodeName;
	}
}
