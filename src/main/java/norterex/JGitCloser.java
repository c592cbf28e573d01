/*
 * Closes JGit inserters, readers and walks by calling close or release through reflection, so the
 * same code runs against JGit APIs that have either method. Failures are logged rather than
 * thrown.
 */
package norterex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevWalk;

public class JGitCloser {


  public static void closeInserter(ObjectInserter inserter) {
    closeQuietly(inserter);
  }

  public static void closeReader(ObjectReader reader) {
    closeQuietly(reader);
  }

  public static void closeWalk(RevWalk walk) {
    closeQuietly(walk);
  }

  private static void closeQuietly(Object object) {
    // A null object throws NullPointerException from getClass, which none of the handlers here
    // catch.
    try {
      Method close = null;

      try {
        close = object.getClass().getMethod("close");
      } catch (NoSuchMethodException e) {
        // older JGit versions only provide release()
      }
      // close is preferred; release is looked up only when close is missing.
      if (close == null) {
        try {
          close = object.getClass().getMethod("release");
        } catch (NoSuchMethodException e) {
          // neither close() nor release() is available
        }
      }
      if (close == null) {
        // The outer handler below catches this GitException and only logs it.
        throw unsupportedVersion();
      } else {
        try {
          // Accessibility is forced for the call and restored afterwards. Errors raised by the
          // closed object arrive as InvocationTargetException and are logged.
          boolean accessible = close.isAccessible();
          try {
            close.setAccessible(true);
            close.invoke(object);
          } finally {
            close.setAccessible(accessible);
          }
        } catch (IllegalAccessException e) {
          Diagnostics.getLogger().error(e.getMessage(), e);
        } catch (InvocationTargetException e) {
          Diagnostics.getLogger().error(e.getMessage(), e);
        }

      }
    } catch (GitException e) {
      Diagnostics.getLogger().error(e.getMessage(), e);
    }
  }

  private static GitException unsupportedVersion() {
    return new GitException("Unsupported JGit version");
  }
}
