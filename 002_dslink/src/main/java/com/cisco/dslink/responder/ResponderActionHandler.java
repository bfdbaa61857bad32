package com.cisco.dslink.responder;

import com.cisco.dslink.param.DSLinkParams;

import java.util.List;

import org.dsa.iot.dslink.node.actions.ActionResult;
import org.dsa.iot.dslink.node.actions.table.Row;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.util.handler.Handler;

/**
 * Action handler: the invocation is parsed into the action's params, handed to handle, and the
 * values it returns are written as one row.
 */
public abstract class ResponderActionHandler implements Handler<ActionResult> {
	private DSLinkParams params;

	protected abstract List<Value> handle(ActionResult result, DSLinkParams params);

	/**
	 * createActionNode sets these params before the action is built.
	 */
	void setParams(DSLinkParams params) {
		this.params = params;
	}

	@Override
	public synchronized void handle(ActionResult result) {
		params.parseActionResult(result);
		List<Value> values = handle(result, params);
		// A null or empty list writes no row.
		if (values != null && !values.isEmpty()) {
			result.getTable().addRow(Row.make(values.toArray(new Value[values.size()])));
		}
	}
}
