package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface RepoScanner {

  /**
   * Scans the repository at <code>baseDir</code> using <code>root</code>.
   *
   * @param baseDir the repository directory
   * @param root    the repository context
   * @return the scanned repository
   */
  GitRepoSnapshot scanRoot(@NotNull final File baseDir, @NotNull final GitRepositoryHandle root);

}
