/*
 * Raised when a URL resolves to a server-side file rather than a directory.
 */
package norterex;

public final class ServerSideFileException extends GitException {
  public ServerSideFileException(String url) {
    super("'" + url + "' points to a server-side file.");
  }
}
