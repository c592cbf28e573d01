/*
 * Marks authentication failures; GitException.wrap creates it for svn authentication errors.
 */
package norterex;

public class GitAuthException extends GitException {
  protected GitAuthException(Throwable cause) {
    super(cause);
  }
}
