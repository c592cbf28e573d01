package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Plugin info that a pull-request provider registers for a commit: the pull request's ref, the
 * commit it points at and the provider that owns the entry, so the provider can find (and drop)
 * its own entries again by identity. As the commit's snapshot source it draws the commit as a
 * plain one and does not mark it special.
 */
public class ProviderHolder extends PluginInfo implements SnapshotSource {

  /** Ref of the pull request. */ private final BranchName repository;
  /** Commit the pull request points at. */ private final TextSource2 settings;
  /** Provider that registered this entry. */ private final Object provider;

  public ProviderHolder(@NotNull BranchName repository, @NotNull TextSource2 settings, @NotNull Object provider) {
    this.repository = repository;
    this.settings = settings;
    this.provider = provider;
  }

  /** @return the ref of the pull request */
  @NotNull
  public BranchName getRepository() {
    return repository;
  }

  /** @return the commit the pull request points at */
  @NotNull
  public TextSource2 getSettings() {
    return settings;
  }

  /** @return the provider that registered this entry */
  @NotNull
  public Object getProvider() {
    return provider;
  }

  @Override
  public DotStyle getSnapshot() {
    return DotStyle.CIRCLE;
  }

  @Override
  public boolean isActive() {
    return false;
  }
}
