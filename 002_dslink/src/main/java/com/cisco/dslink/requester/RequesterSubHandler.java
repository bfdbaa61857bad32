package com.cisco.dslink.requester;

import org.dsa.iot.dslink.node.value.SubscriptionValue;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.util.handler.Handler;

/**
 * Subscription handler of a requester: each update is handed on with its path and value.
 */
public abstract class RequesterSubHandler implements Handler<SubscriptionValue> {

	protected abstract void handle(SubscriptionValue event, String path, Value value);

	@Override
	public void handle(SubscriptionValue event) {
		// The path and value are taken from the event so that subclasses receive them as
		// arguments.
		handle(event, event.getPath(), event.getValue());
	}
}
