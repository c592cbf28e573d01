/*
 * Marks network failures and holds the test that GitException.wrap uses to choose this type.
 */
package norterex;

import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import org.tmatesoft.svn.core.SVNException;

/** Exceptions signalling network failures */
public class NetworkException extends GitException {
  protected NetworkException(Throwable cause) {
    super(cause);
  }

  /**
   * Detects network failures: known svn transport messages, or a
   * SocketTimeoutException or NetworkException anywhere in the cause chain.
   */
  public static boolean isNetworkError(Throwable ex) {
    if (ex == null) {
      return false;
    } else {
      // Message matching applies only to SVNException; for any other throwable only the cause
      // chain is inspected.
      String message = ex instanceof SVNException ? ex.getMessage() : null;
      if (message != null && (message.contains("Malformed network data") || message.contains("Connection reset") || message
        .contains("chunked stream ended unexpectedly") || message.contains("Compression of svndiff data failed") || message
        .contains("CRLF expected at end of chunk: -1/-1"))) {
        return true;
      } else {
        Set loopMark = new HashSet();
        Throwable cause = ex;

        // The walk starts at ex itself, so ex being a NetworkException or SocketTimeoutException
        // already returns true.
        do {
          if (cause == null) {
            return false;
          }

          if (cause instanceof SocketTimeoutException) {
            return true;
          }

          if (cause instanceof NetworkException) {
            return true;
          }

          cause = cause.getCause();
          // loopMark ends the walk when a cause repeats, for example an exception that is its own
          // cause, which would otherwise loop forever; a null cause is added once and then returns
          // false at the top.
          if (loopMark.contains(cause)) {
            cause = null;
          } else {
            loopMark.add(cause);
          }
        } while(true);
      }
    }
  }
}
