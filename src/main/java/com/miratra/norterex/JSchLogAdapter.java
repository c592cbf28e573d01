package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Logger2;
import norterex.LoggerFactory;

/**
 * Sends the log output of the JSch SSH library to the application log, at the matching level.
 */
final class JSchLogAdapter implements com.jcraft.jsch.Logger {

	private final Logger2 log = LoggerFactory.getLogger("norterex.ssh.jsch");
	final NorteRexMain main;

	JSchLogAdapter(@NotNull NorteRexMain main) {
		this.main = main;
	}

	@Override
	public boolean isEnabled(int level) {
		switch (level) {
			case DEBUG:
				return log.isDebugEnabled();
			case INFO:
				return log.isInfoEnabled();
			case WARN:
				return log.isWarnEnabled();
			case ERROR:
				return log.isErrorEnabled();
			default:
				return log.isFatalEnabled();
		}
	}

	@Override
	public void log(int level, String message) {
		switch (level) {
			case DEBUG:
				log.debug(message);
				break;
			case INFO:
				log.info(message);
				break;
			case WARN:
				log.warn(message);
				break;
			case ERROR:
				log.error(message);
				break;
			default:
				log.fatal(message);
				break;
		}
	}
}
