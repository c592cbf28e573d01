/*
 * GitException subtype built from either a message or a wrapped cause.
 */
package norterex;

public class GitWrapperException extends GitException {
  public GitWrapperException(String cause) {
    super(cause);
  }

  public GitWrapperException(Throwable cause) {
    super(cause);
  }
}
