/*
 * Immutable description of where an SVN repository lives. It is built from a repository URL
 * string, which may be a path relative to a start directory, plus an optional translation root
 * inside that repository. create turns the string into a file, then into an SvnUrl, and appends
 * the translation root to get the target. As a LookupResult2 it reports the target as start and
 * previous, the repository as next, and never has more results. The raw strings are kept so they
 * can be stored back as given.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class SvnLocation2 implements LookupResult2 {
  @NotNull
  private final SvnUrl targetRoot;
  @NotNull
  private final SvnUrl repositoryDir;
  private final String repositoryUrl;
  private final String translationRoot;

  @NotNull
  public static SvnLocation2 create(@NotNull File repositoryDir, @NotNull String repositoryUrl, @Nullable String translationRoot) {
    SvnUrl repositoryUrl2 = SvnUrl.fromFile(resolveFile(repositoryDir, repositoryUrl));
    SvnUrl targetRoot = resolveChild(repositoryUrl2, translationRoot);
    return new SvnLocation2(targetRoot, repositoryUrl2, repositoryUrl, translationRoot);
  }

  @NotNull
  private static SvnUrl resolveChild(@NotNull SvnUrl parent, @Nullable String relativePath) {
    // A null translation root makes the target the repository root itself.
    if (relativePath == null) return parent;

    return parent.appendPath(relativePath);
  }

  private SvnLocation2(@NotNull SvnUrl targetRoot, @NotNull SvnUrl repositoryDir, @NotNull String repositoryUrl, @Nullable String translationRoot) {
    this.targetRoot = targetRoot;
    this.repositoryDir = repositoryDir;
    this.repositoryUrl = repositoryUrl;
    this.translationRoot = translationRoot;
  }

  @Override
  @NotNull
  public SvnUrl getStart() {
    return targetRoot;
  }

  @Override
  @NotNull
  public SvnUrl getPrevious() {
    return getStart();
  }

  @Override
  public SvnUrl getNext() {
    return repositoryDir;
  }

  @Override
  public boolean hasMore() {
    return false;
  }

  @NotNull
  public String getRepositoryUrl() {
    return repositoryUrl;
  }

  @Nullable
  public String getTranslationRoot() {
    return translationRoot;
  }

  @NotNull
  @SneakyThrows
  private static File resolveFile(@NotNull File start, @NotNull String urlResult) {
    // Absolute paths are used as given. Relative ones are resolved against start and made
    // canonical, so "../repo" from /work/git gives /work/repo.
    if (SVNPathUtil.isAbsolute(urlResult)) {
      return new File(urlResult);
    }
    try {
      return new File(start, urlResult).getCanonicalFile();
    } catch (IOException e) {
      throw GitException.wrap(e);
    }
  }
}
