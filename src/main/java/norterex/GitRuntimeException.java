/*
 * Unchecked exception type with an optional message and no constructor taking a cause.
 */
package norterex;

/**
 * Signal for runtime exceptions/situations.
 */
public class GitRuntimeException extends RuntimeException {
  public GitRuntimeException() {
  }

  public GitRuntimeException(String message) {
    super(message);
  }
}
