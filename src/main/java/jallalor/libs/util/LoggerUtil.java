/*
 * Another name for SLogger's static logging methods, with no members of its own.
 */
package jallalor.libs.util;

import jallalor.libs.log.SLogger;

public class LoggerUtil extends SLogger {

  protected LoggerUtil() {
  }
}
