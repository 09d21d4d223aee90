/*
 * Static helpers that send info, warn and error messages to the single log4j logger named
 * jallalor; the protected constructor permits subclasses.
 */
package jallalor.libs.log;

import org.apache.log4j.Logger;

/**
 * 静态日志方法，基于log4j
 */
public class SLogger {

	private static final Logger LOGGER = Logger.getLogger("jallalor");

	protected SLogger() { }

	public static void info(String msg) {
		LOGGER.info(msg);
	}

	public static void warn(String msg) {
		LOGGER.warn(msg);
	}

	public static void error(Object msg) {
		LOGGER.error(msg);
	}

	public static void error(Object msg, Throwable t) {
		LOGGER.error(msg, t);
	}
}
