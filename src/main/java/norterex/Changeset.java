package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A file in a repository, described by its root and its path relative to that root.
 */
public interface Changeset {
  @NotNull
  RepositoryRoot getRoot();

  @NotNull
  UnixPath getRepoPath();

  @NotNull
  File getFile();

  @NotNull
  String getName();

  @NotNull
  String getRelativePath();

  /**
   * Whether the path is the repository's root or a path inside it.
   */
  @NotNull
  default PathKind getKind() {
    return PathKind.of(getRepoPath());
  }
}
