package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What reads a repository's files for Git: the file system view of the configured Git.
 */
public interface GitExecutor {

  @NotNull
  org.eclipse.jgit.util.FS getFs();
}
