package com.cisco.common.pattern.procos;

/**
 * Channel
 */
public interface Channel<P> {
	/**
     * Puts the product to channel.
     *
     * @param product the product to be put into the channel
     * @throws InterruptedException
     */
	void put(P product) throws InterruptedException;
	
	/**
     * Takes the product from channel
     * 
     * @return the product that has been added to the channel
     * @throws InterruptedException
     */
	P take() throws InterruptedException;
}
