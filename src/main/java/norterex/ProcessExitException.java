package norterex;

/**
 * Signals a non-zero exit code of a process.
 */
public class ProcessExitException extends GitException {
  /**
   * The code is kept with the exception, and message holds the text.
   */
  private final int exitCode;

  public ProcessExitException(int exitCode, String message) {
    super(message);
    this.exitCode = exitCode;
  }
}
