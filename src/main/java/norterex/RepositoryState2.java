package norterex;

/**
 * Fixed set of named instances; the private constructor prevents any others, so identity
 * comparison is enough.
 */
public final class RepositoryState2
{
  public static final RepositoryState2 NORMAL = new RepositoryState2("Normal");
  public static final RepositoryState2 MERGING = new RepositoryState2("Merging");
  public static final RepositoryState2 REBASING = new RepositoryState2("Rebasing");
  public static final RepositoryState2 CHERRY_PICKING = new RepositoryState2("Cherry-Picking");
  public static final RepositoryState2 UNSHELVING = new RepositoryState2("Unshelving");

  private final String description;

  private RepositoryState2(String paramString) {
    description = paramString;
  }
}
