/*
 * Static helpers that subscribe and unsubscribe DSA paths through a DSLink's requester.
 */
package com.cisco.dslink.requester;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.methods.responses.UnsubscribeResponse;
import org.dsa.iot.dslink.util.SubData;
import org.dsa.iot.dslink.util.handler.Handler;

/**
 * Requester calls of a DSLink: subscribe and unsubscribe DSA node paths.
 */
public class RequesterImpl {

	private RequesterImpl() {
	}

	public static void subscribe(DSLink link, String path, int qos, RequesterSubHandler handler) {
		// Subscribing without a link throws, while unsubscribe below skips a null link silently.
		if (link == null) {
			throw new IllegalArgumentException("requester link is null");
		}
		link.getRequester().subscribe(new SubData(path, qos), handler);
	}

	public static void unsubscribe(DSLink link, String path, Handler<UnsubscribeResponse> handler) {
		// Unsubscribing a path that is not subscribed does nothing.
		if (link != null && link.getRequester().isSubscribed(path)) {
			link.getRequester().unsubscribe(path, handler);
		}
	}
}
