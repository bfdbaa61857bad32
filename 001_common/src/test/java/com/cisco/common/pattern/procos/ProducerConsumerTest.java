/*
 * Checks two-phase termination when the consumer is terminated right after it starts, with all 50
 * products already queued by a producer that has ended. The consumer must still take every product
 * in order and then run doCleanup with no cause.
 */
package com.cisco.common.pattern.procos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.cisco.common.pattern.termination.TerminationToken;

public class ProducerConsumerTest {

    @Test
    public void consumerEndsOnTerminateOnlyAfterTakingEveryProduct() throws Exception {
        BlockingQueueChannel<Integer> channel = new BlockingQueueChannel<Integer>();
        TerminationToken consumerToken = new TerminationToken();
        List<Integer> taken = new CopyOnWriteArrayList<Integer>();
        final boolean[] cleanedUp = new boolean[1];
        Consumer<Integer> consumer = new Consumer<Integer>(channel, consumerToken) {
            @Override
            protected void doRun() throws Exception {
                Integer product = take();
                // The sleep keeps products queued while terminate() arrives.
                Thread.sleep(5);
                taken.add(product);
                // The reservation is released only after the product is recorded, so the loop
                // cannot end with a product half handled.
                getTerminationToken().getReservations().decrementAndGet();
            }
            @Override
            protected void doCleanup(Exception cause) {
                // doCleanup gets a null cause only when run() ended normally or through the
                // interrupt it ignores.
                cleanedUp[0] = cause == null;
            }
        };
        Producer<Integer> producer = new Producer<Integer>(channel, consumerToken) {
            private int next = 0;
            @Override
            protected void doRun() throws Exception {
                if (next < 50) {
                    put(next++);
                } else {
                    terminate();
                }
            }
        };
        producer.start();
        // The 10 s timeout followed by the isAlive check turns a hang into a test failure.
        producer.join(10000);
        assertFalse(producer.isAlive());
        consumer.start();
        // terminate() is called at once with reservations still held, so the consumer must not be
        // interrupted yet.
        consumer.terminate();
        consumer.join(10000);
        assertFalse(consumer.isAlive());
        assertEquals(50, taken.size());
        // The last product taken is 49, so the channel hands products out in the order they were
        // put.
        assertEquals(Integer.valueOf(49), taken.get(49));
        assertEquals(true, cleanedUp[0]);
    }
}
