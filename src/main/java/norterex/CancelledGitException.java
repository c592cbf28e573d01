package norterex;

/**
 * GitException.wrap maps SVNCancelException to this type.
 */
public class CancelledGitException extends GitException {
  public CancelledGitException(String cause) {
    super(cause);
  }

  public CancelledGitException(Throwable cause) {
    super(cause);
  }

  public CancelledGitException() {
  }
}
