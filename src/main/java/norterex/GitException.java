/*
 * Base checked exception whose static wrap sorts arbitrary throwables into subclasses. wrap
 * returns an existing GitException unchanged, then tests for authentication errors, then network
 * errors, then svn cancellation, and falls back to a plain GitException. Because of that order, an
 * svn authentication error whose message also looks like a network failure becomes a
 * GitAuthException.
 */
package norterex;

import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;

/**
 * Checked exception which also wraps other failures.
 */
public class GitException extends Exception {
  public static GitException wrap(Throwable ex) {
    if (ex instanceof GitException) {
      return (GitException)ex;
    } else if (isAuthError(ex)) {
      return new GitAuthException(ex);
    } else if (NetworkException.isNetworkError(ex)) {
      return new NetworkException(ex);
    } else {
      return ex instanceof SVNCancelException ? new CancelledGitException(ex) : new GitException(ex);
    }
  }

  public GitException() {
  }

  public GitException(String message) {
    super(message);
  }

  public GitException(String message, Throwable cause) {
    super(message, cause);
  }

  protected GitException(Throwable cause) {
    // Reuses the cause's message so the wrapper shows the same text as the failure it wraps.
    super(cause.getMessage(), cause);
  }

  private static boolean isAuthError(Throwable error) {
    if (error instanceof SVNAuthenticationException) {
      return true;
    } else {
      if (error instanceof SVNException) {
        // Any SVNException whose error code is flagged as authentication counts, not only
        // SVNAuthenticationException.
        SVNErrorCode errorCode = ((SVNException)error).getErrorMessage().getErrorCode();
        if (errorCode.isAuthentication()) {
          return true;
        }
      }

      return false;
    }
  }
}
