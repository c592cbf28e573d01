/*
 * Opens a repository for a git directory and takes it back with release.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface RepositoryPool {
  @NotNull
  FileRepository2 open(@NotNull File gitDir);

  void release(@NotNull FileRepository2 repository);
}
