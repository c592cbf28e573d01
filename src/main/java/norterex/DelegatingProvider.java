/*
 * Answers repository queries by forwarding to a RepositoryViewContext: per-root log and root
 * settings come from the changed-files root configuration, and status comes from the repository
 * status. Each getter turns a null result into IllegalStateException, so callers receive either a
 * value or an exception.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DelegatingProvider implements RepositoryAccess {

  private final RepositoryViewContext source;

  public DelegatingProvider(RepositoryViewContext source) {
    this.source = source;
  }

  @Override
  @NotNull
  public ItemSource getRepository(@NotNull RepositoryRoot repository) {
    if(repository == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    // Both per-root getters look the root up through getChangedFiles().getRootConfig(repository)
    // on every call; nothing is cached here.
    final ItemSource tmp =
        this.source.getChangedFiles().getRootConfig(repository).
            getLog();
    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }

  @Override
  @NotNull
  public LogRootSettings getRevision(RepositoryRoot repository) {
    final LogRootSettings settings =
        this.source.getChangedFiles().getRootConfig(repository).
            getRootSettings();
    if(settings == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return settings;
  }

  @Override
  @NotNull
  public RangeLookup getStatus() {
    final RangeLookup tmp = this.source.getRepositoryStatus();
    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }
}
