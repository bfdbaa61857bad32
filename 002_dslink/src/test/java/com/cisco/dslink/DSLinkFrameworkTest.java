/*
 * Unit checks of two framework pieces that need no broker: copying one params set onto another,
 * and a publisher module that stops taking from its queue once stopped.
 */
package com.cisco.dslink;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.ValueType;
import org.junit.Test;

import com.cisco.dslink.module.StringDsaPublisher;
import com.cisco.dslink.param.DSLinkParams;
import com.cisco.dslink.param.DSLinkStrParam;

public class DSLinkFrameworkTest {

	@Test
	public void copiesParamsWithoutData() {
		DSLinkParams from = new DSLinkParams();
		from.append("{\"host\":\"localhost\"}");
		from.append(new DSLinkStrParam("topic"));
		DSLinkParams to = new DSLinkParams();
		to.append("{\"host\":\"other\",\"topic\":\"kept\"}");
		// from has a value for host but none for topic, so set overwrites host with localhost and
		// leaves topic at kept.
		to.set(from);
		assertEquals("localhost", to.getValue("host").getString());
		assertEquals("kept", to.getValue("topic").getString());
	}

	@Test
	public void stoppedModuleTakesNoMoreData() throws Exception {
		BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		Node data = new Node("data", null, null);
		data.setValueType(ValueType.STRING);
		StringDsaPublisher<String> publisher = new StringDsaPublisher<String>("p", queue, 1, null, data);
		publisher.start();
		queue.put("first");
		while (publisher.getOutCount() < 1) {
			Thread.sleep(10);
		}
		publisher.stop();
		// The sleeps give the stopped module time to settle, then time to take second if it still
		// ran; second staying queued and inCount staying at 1 show that it took nothing more.
		Thread.sleep(200);
		queue.put("second");
		Thread.sleep(300);
		assertEquals(1, queue.size());
		assertEquals(1, publisher.getInCount());
	}
}
