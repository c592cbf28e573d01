/*
 * A base directory with conversion between repository paths and the files under it.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface RepositoryRoot {
  @NotNull
  File getDirectory();

  @NotNull
  File resolve(@NotNull UnixPath path);

  @NotNull
  UnixPath toRepoPath(@NotNull File file);
}
