/*
 * Life-cycle contract for a link: init, start, stop, close, and its name.
 */
package com.cisco.dslink.common;

public interface IDSLink {
  void init() throws Exception;
  void start() throws Exception;
  void stop();
  void close();

  String getName();
}
