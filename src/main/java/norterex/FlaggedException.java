/*
 * Git exception carrying a quiet flag fixed at construction; constructors that take no flag pass
 * false, and getQuiet reports the flag to whoever catches the exception.
 */
package norterex;

/**
 * Exception which carries a quiet flag with it.
 */
public class FlaggedException extends GitException {
  private final boolean quiet;

  public FlaggedException() {
    this(false);
  }

  public FlaggedException(boolean quiet) {
    this.quiet = quiet;
  }

  public FlaggedException(String message) {
    this(message, false);
  }

  public FlaggedException(String message, boolean quiet) {
    super(message);
    this.quiet = quiet;
  }

  public FlaggedException(Throwable cause, boolean quiet) {
    super(cause);
    this.quiet = quiet;
  }

  public boolean getQuiet() {
    return this.quiet;
  }
}
