/*
 * Immutable record tying a WtScope and a path string to a ConflictStatus.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FileConflictInfo {
  private final WtScope file;
  private final String path;
  private final ConflictStatus status;

  /**
   * A null for any argument is rejected with IllegalArgumentException, numbered 0 to 2 in the
   * message, so every field is non-null afterwards.
   */
  public FileConflictInfo(@NotNull WtScope file2, @NotNull String path2, @NotNull ConflictStatus status2) {
    if (file2 == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    if (path2 == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
    if (status2 == null) {
      throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
    }
    this.file = file2;
    this.path = path2;
    this.status = status2;
  }

  /**
   * getFile and getPath re-check their field before returning it and throw IllegalStateException
   * on null.
   */
  @NotNull
  public WtScope getFile() {
    var o = file;
    if (o == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return o;
  }

  @NotNull
  public String getPath() {
    var o = path;
    if (o == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return o;
  }

  /**
   * There is no re-check here; the constructor already guarantees a non-null status.
   */
  public ConflictStatus getStatus() {
    return this.status;
  }
}
