package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote of a repository, by name and URL: either a Git remote (RemoteRef) or an SVN remote of
 * the working tree (SvnRemoteEntry).
 */
public abstract class RemoteEntry2 {
  private final String name;
  private final RemoteLocation url;

  protected RemoteEntry2(@NotNull String name, @NotNull RemoteLocation url) {
    this.name = name;
    this.url = url;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public RemoteLocation getUrl() {
    return url;
  }

  /**
   * True for a remote that can be fetched from right now.
   */
  public abstract boolean isActive();

  /**
   * The Git remote that holds this entry's settings.
   */
  @NotNull
  public abstract RemoteRef getSettings();

  /**
   * The SVN remote this entry resolves to.
   */
  @NotNull
  public abstract SvnRemoteEntry getTarget();

  /**
   * The remote as a named item, keyed by its name.
   */
  @NotNull
  public NamedItem toRef() {
    return new NamedItem(name);
  }

  @Override
  public String toString() {
    return name + " (" + url + ")";
  }
}
