package norterex;

import java.util.logging.Level;

import org.tmatesoft.svn.util.SVNLogType;

/**
 * Forwards each message both to the given sink and to the SVNKit debug log, mapping debug to FINE,
 * info to INFO, warn to WARNING, error to SEVERE and verbose to FINEST.
 */
final class TeeLogger implements LogSink {
	final LogSink logSink;
	final TimestampedDebugLog svnLog;

	TeeLogger(LogSink logSink1, TimestampedDebugLog svnLog1)
	{
		logSink = logSink1;
		svnLog = svnLog1;
	}
	@Override
	public void debug(String message) {
		logSink.debug(message);
		svnLog.log(SVNLogType.DEFAULT, message, Level.FINE);
	}

	@Override
	public void info(String message) {
		logSink.info(message);
		svnLog.log(SVNLogType.DEFAULT, message, Level.INFO);
	}

	@Override
	public void warn(String message) {
		logSink.warn(message);
		svnLog.log(SVNLogType.DEFAULT, message, Level.WARNING);
	}

	@Override
	public void warn(String message, Throwable throwable) {
		logSink.warn(message, throwable);
		svnLog.log(SVNLogType.DEFAULT, message, Level.WARNING);
		svnLog.log(SVNLogType.DEFAULT, throwable, Level.WARNING);
	}

	@Override
	public void error(String message, Throwable throwable) {
		logSink.error(message, throwable);
		svnLog.log(SVNLogType.DEFAULT, message, Level.SEVERE);
		// The message and the throwable are logged as two separate entries.
		svnLog.log(SVNLogType.DEFAULT, throwable, Level.SEVERE);
	}

	@Override
	public void verbose(String message) {
		logSink.verbose(message);
		svnLog.log(SVNLogType.DEFAULT, message, Level.FINEST);

	}
}
