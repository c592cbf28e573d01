/*
 * Maps repository paths to files under one base directory and maps files back to repository paths.
 */
package norterex;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirectoryRepository implements RepositoryRoot {
  private final File directory;

  @NotNull
  public static DirectoryRepository create(@NotNull RepositoryRoot root, @NotNull UnixPath subDirectory) {
    final DirectoryRepository result = new DirectoryRepository(new File(root.getDirectory(), subDirectory.getPath()));
    return result;
  }

  /**
   * Two nulls count as the same root and one null as different; otherwise two roots match when
   * their directories are equal as File objects.
   */
  public static boolean sameRoot(@Nullable RepositoryRoot first, @Nullable RepositoryRoot second) {
    if (first == null && second == null) return true;
    if (first != null && second != null) {
      return Objects.equals(first.getDirectory(), second.getDirectory());
    }
    else return false;
  }

  /**
   * Removes one trailing slash or backslash, but only if the shortened path is still absolute, so
   * a root such as "/" is kept rather than becoming an empty path.
   */
  public static File stripTrailingSlash(File file) {
    String path = file.getPath();
    if (path.endsWith("/") || path.endsWith("\\")) {
      File stripped = new File(path.substring(0, path.length() - 1));
      if (stripped.isAbsolute()) {
        file = stripped;
      }
    }
    return file;
  }


  public DirectoryRepository(@NotNull File directory) {
    this.directory = stripTrailingSlash(directory);
  }

  @Override
  @NotNull
  public File resolve(@NotNull UnixPath unixPath) {
    // The root path maps to the base directory itself rather than to a child named by the root's
    // path string.
    if (UnixPath.ROOT.equals(unixPath)) {
      return this.directory;
    } else {
      return new File(this.directory, unixPath.getPath());
    }
  }

  @Override
  @NotNull
  public UnixPath toRepoPath(@NotNull File file) {
    UnixPath unixPath = PathUtils2.relativize(this.directory, file);
    return Assertions.checkNotNull(unixPath);
  }

  @Override
  @NotNull
  public File getDirectory() {
    return this.directory;
  }

  public String toString() {
    return this.directory + Debug.identityTag(this);
  }
}
