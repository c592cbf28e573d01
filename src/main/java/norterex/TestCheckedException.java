/*
 * Checked exception with the fixed text test-message, wrapping the given cause.
 */
package norterex;

class TestCheckedException extends Exception {

  TestCheckedException(Throwable cause) {
    super("test-message", cause);
  }
}
