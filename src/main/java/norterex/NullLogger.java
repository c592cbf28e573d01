/*
 * Console logger: debug and verbose output is dropped, info goes to standard output, and warnings
 * and errors go to standard error, with the stack trace printed when a Throwable is given.
 */
package norterex;

public class NullLogger implements LogSink {

  @Override
  public void debug(String message) {
  }

  @Override
  public void info(String message) {
    System.out.println(message);
  }

  @Override
  public void warn(String message) {
    System.err.println(message);
  }

  @Override
  public void warn(String message, Throwable e) {
    System.err.println(message);
    if (e != null) {
      e.printStackTrace();
    }
  }

  @Override
  public void error(String message, Throwable e) {
    System.err.println(message);
    if (e != null) {
      e.printStackTrace();
    }
  }

  @Override
  public void verbose(String message) {
    debug(message);
  }

}
