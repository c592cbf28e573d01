package norterex;

/**
 * Exception signalling some parse error on the commit message content
 */
public class CommitParseException extends GitException {
  /**
   * TextResolver parse failures raise this; findTree ignores them and treats the commit as having
   * no metadata.
   */
  public CommitParseException(String cause) {
    super(cause);
  }

  public CommitParseException(Throwable cause) {
    super(cause);
  }

  public CommitParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
