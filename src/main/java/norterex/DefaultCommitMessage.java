package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The commit message offered when the user gives none, set from the system property
 * "svn.defaultCommitMessage" at start-up.
 */
public final class DefaultCommitMessage {

  @Nullable
  private static volatile String message;

  private DefaultCommitMessage() {
  }

  public static void set(@Nullable String value) {
    message = value;
  }
}
