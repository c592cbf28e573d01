/*
 * Git exception for a failed process, built from a message or by wrapping a ProcessExitException.
 */
package norterex;

public class ProcessFailedException extends GitException {
  public ProcessFailedException(String message) {
    super(message);
  }

  public ProcessFailedException(ProcessExitException pe) {
    super(pe);
  }
}
