/*
 * Thin wrappers over log4j2 that pass each message and throwable straight to one log call. The
 * call goes either to a logger the caller supplies or to the shared logger named after the
 * plug-in's package. The methods keep no state and can be called in any order.
 */
package com.md.mdcms;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logging of the plug-in over log4j2. The forms without a logger write to the plug-in's own logger.
 */
public class MdLog
{
	private static final Logger LOG = LogManager.getLogger("com.md.mdcms");

	public static void logInfo(Logger logger, String message)
	{
		logger.info(message);
	}

	public static void logInfo(String message)
	{
		LOG.info(message);
	}

	public static void logDebug(Logger logger, String message)
	{
		logger.debug(message);
	}

	public static void logError(Logger logger, Throwable throwable)
	{
		// The throwable's toString, usually its class and message, becomes the log text, so
		// callers need not write one.
		logger.error(String.valueOf(throwable), throwable);
	}

	public static void logError(Logger logger, String message, Throwable throwable)
	{
		logger.error(message, throwable);
	}

	public static void logError(Throwable throwable)
	{
		logError(LOG, throwable);
	}

	public static void logError(String message, Throwable throwable)
	{
		LOG.error(message, throwable);
	}
}
