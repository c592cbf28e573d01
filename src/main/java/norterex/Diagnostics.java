/*
 * Holds the process-wide LogSink and offers assertion helpers that throw GitRuntimeException when
 * a check fails. The logger starts as a NullLogger. setLogger replaces it with a TeeLogger that
 * writes both to the given sink and to a timestamped log, which is also installed as SVNKit's
 * default log.
 */
package norterex;

import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.util.SVNDebugLog;

public final class Diagnostics {

	/**
	 * Whether the costlier consistency checks run: in strict debugging, see Debug.STRICT.
	 */
	public static final boolean enabled = Debug.STRICT;

	private static LogSink logger = new NullLogger();

	public static LogSink getLogger() {
		return logger;
	}
	public static void setLogger(LogSink logSink1, PrintStream svnLog1) {
		// The timestamp is taken once, at the moment the log is installed.
		TimestampedDebugLog svnLog = new TimestampedDebugLog(svnLog1, System.currentTimeMillis());
		SVNDebugLog.setDefaultLog(svnLog);
		logger = new TeeLogger(logSink1, svnLog);
	}

	@NotNull
	public static <T> T requireNotNull(T object) {
		// A null argument already fails here with GitRuntimeException carrying this message, so
		// that is the exception callers see.
		assertTrue(object != null, "Object must not be null!");
		if (object != null) return object;
		throw new IllegalStateException(
				String.format("@NotNull method must not return null")
		);
	}

	@NotNull
	public static <T> T requireNotNull(T object, String message) {
		assertTrue(object != null, "Object must not be null: " + message);
		if (object != null) return object;
		throw new IllegalStateException(
				String.format("@NotNull method must not return null")
		);
	}

	public static void requireNull(Object object) {
		assertTrue(object == null);
	}

	public static void assertEquals(int expected, int actual) {
		assertTrue(expected == actual, expected + " != " + actual);
	}

	public static void assertTrue(boolean expected) {
		assertTrue(expected, "");
	}

	public static void assertTrue(boolean expected, String s) {
		if (! expected) {
			fail(s);
		}
	}

	public static void fail(String message) {
		throw new GitRuntimeException(message);
	}
}
