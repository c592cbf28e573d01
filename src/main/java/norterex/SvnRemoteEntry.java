package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An SVN remote of a working tree: the SVN repository it stands for, its URL and the name of the
 * Git remote its branches are tracked under.
 */
public final class SvnRemoteEntry extends RemoteEntry2 {
  private final VcsType repository;
  private final String remoteName;

  public SvnRemoteEntry(@NotNull VcsType repository, @NotNull RemoteLocation url, @NotNull String remoteName) {
    super(repository.toString(), url);
    this.repository = repository;
    this.remoteName = remoteName;
  }

  @NotNull
  public VcsType getRepository() {
    return repository;
  }

  @NotNull
  public String getRemoteName() {
    return remoteName;
  }

  /**
   * The default SVN remote ("svn") is the primary one; further SVN remotes are secondary.
   */
  public boolean isPrimary() {
    return VcsType.SVN.equals(repository);
  }

  /**
   * An SVN remote can always be fetched from.
   */
  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  @NotNull
  public RemoteRef getSettings() {
    // Always throws: an SVN remote has no Git remote settings.
    throw new RegistrationException();
  }

  @Override
  @NotNull
  public SvnRemoteEntry getTarget() {
    return this;
  }
}
