package norterex;

import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for releasing resources in finally blocks.
 */
public class ResourceUtil {

  /**
   * Releases the walk's object reader; a null walk is ignored, so this can run in a finally
   * block whether or not the walk was created.
   */
  public static void close(@Nullable RevWalk walk) {
    if (walk != null) {
      walk.close();
    }
  }
}
