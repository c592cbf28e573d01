/*
 * Lists the three supported version-control systems, each carrying a fixed display name that
 * getDisplayName returns.
 */
package norterex;

public enum VcsType2
{
  GIT("Git"),
  HG("Mercurial"),
  SVN("SVN");

  private final String displayName;

  private VcsType2(String displayName)
  {
    this.displayName = displayName;
  }

  public String getDisplayName()
  {
    return displayName;
  }
}
