package com.cisco.common.pattern.termination;

/**
 * Terminatable interface.
 */
public interface Terminatable {
	/**
     * Terminates the component.
     */
	public void terminate();
}
