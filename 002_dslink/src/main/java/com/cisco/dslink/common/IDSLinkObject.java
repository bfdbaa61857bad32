/*
 * A link that starts either blocking the caller or on its own thread, and reports whether it runs.
 */
package com.cisco.dslink.common;

public interface IDSLinkObject extends IDSLink {
  void start(boolean blocked);
  boolean isStarted();
}
