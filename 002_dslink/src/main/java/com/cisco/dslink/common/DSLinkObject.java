package com.cisco.dslink.common;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.DSLinkFactory;
import org.dsa.iot.dslink.DSLinkHandler;

/**
 * DSLink handler base class that records its own class name in the config and checks that config
 * when constructed.
 */
public abstract class DSLinkObject extends DSLinkHandler implements IDSLinkObject {

  private IDSLinkConfig config;
  private volatile boolean started;
  private Lock lock;

  protected DSLinkObject(IDSLinkConfig config) {
    this.config = config;
    // The class name must be set before verify, which needs it to write the handler_class entry of
    // the DSLink JSON file.
    this.config.setClassName(this.getClass().getName());
    this.config.verify();
    started = false;
    lock = new ReentrantLock();
  }

  protected abstract Logger getLogger();

  @Override
  public void start(boolean blocked) {
    // The lock and the started flag make a second start call return at once while the link is
    // still running.
    lock.lock();
    try {
      if (started) return;
      started = true;

      if (blocked) {
        // Blocking start runs on the calling thread and clears started only once
        // DSLinkFactory.start returns. The lock is released meanwhile, so another start call
        // returns at once.
        lock.unlock();
        try {
          DSLinkFactory.start(this.getDSLinkConfig().generateDSLinkArgs(), getMe());
        }
        finally {
          lock.lock();
        }
        started = false;
      }
      else {
        Runnable job = new Runnable(){
          @Override
          public void run() {
            DSLinkFactory.start(getDSLinkConfig().generateDSLinkArgs(), getMe());
            // Runs on the new thread without the lock; started is volatile, so other threads see
            // it cleared once the link stops.
            started = false;
          }
        };
        Thread thread = new Thread(job);
        thread.start();
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void start() throws Exception {
    this.start(false);
  }

  @Override
  public String getName() {
    return this.getDSLinkConfig().getName();
  }

  @Override
  public boolean isStarted() {
    return this.started;
  }

  @Override
  public void init() throws Exception {
  }

  protected IDSLinkConfig getDSLinkConfig() {
    return this.config;
  }

  private DSLinkObject getMe() {
    return this;
  }
}
