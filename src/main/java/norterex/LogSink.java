/*
 * Logging interface with six methods; the two warn forms differ only in that one takes a
 * Throwable.
 */
package norterex;

public interface LogSink {

  void debug(String message);

  void info(String message);

  void warn(String message);

  void warn(String message, Throwable e);

  void error(String message, Throwable e);

  void verbose(String message);
}
