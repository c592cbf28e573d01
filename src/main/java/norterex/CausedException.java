package norterex;

/**
 * Exception that has a causing exception.
 */
public class CausedException extends GitException {
  /**
   * The message is explicit, and the chained cause is kept.
   */
  public CausedException(String cause, Throwable chain) {
    super(cause, chain);
  }
}
