/*
 * Adapts the LogSink interface onto a Logger2 by forwarding each call to the Logger2 method of the
 * same level, passing any throwable along unchanged.
 */
package com.miratra.norterex;

import norterex.LogSink;
import norterex.Logger2;

class LogSinkAdapter implements LogSink {

	final Logger2 logger;
	final NorteRexMain main;

	LogSinkAdapter(final NorteRexMain main, final Logger2 logger) {
		this.main = main;
		this.logger = logger;
	}

	@Override
	public void debug(final String message) {
		logger.debug(message);
	}

	@Override
	public void info(final String message) {
		logger.info(message);
	}

	@Override
	public void warn(final String message) {
		logger.warn(message);
	}

	@Override
	public void warn(final String message, final Throwable throwable) {
		logger.warn(message, throwable);
	}

	@Override
	public void error(final String message, final Throwable throwable) {
		logger.error(message, throwable);
	}

	@Override
	public void verbose(final String message) {
		// The verbose level has no same-named method on Logger2 and is mapped to trace.
		logger.trace(message);
	}
}
