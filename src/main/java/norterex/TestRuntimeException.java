/*
 * Unchecked exception carrying the given message; ThrowingTask passes the current time in
 * milliseconds.
 */
package norterex;

public class TestRuntimeException extends RuntimeException {

  TestRuntimeException(String s) {
    super(s);
  }

}
