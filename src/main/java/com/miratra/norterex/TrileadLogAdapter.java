package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.trilead.ssh2.DebugLogger;

import norterex.Logger2;
import norterex.LoggerFactory;

/**
 * Sends the debug output of the Trilead SSH library to the application log. Trilead numbers its
 * messages by detail, higher numbers being more detailed; all of it is debug output.
 */
final class TrileadLogAdapter implements DebugLogger {

	private final Logger2 log = LoggerFactory.getLogger("norterex.ssh.trilead");
	final NorteRexMain main;

	TrileadLogAdapter(@NotNull NorteRexMain main) {
		this.main = main;
	}

	@Override
	public void log(int level, String className, String message) {
		if (log.isDebugEnabled()) {
			log.debug("[" + level + "] " + className + ": " + message);
		}
	}
}
