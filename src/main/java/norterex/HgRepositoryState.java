package norterex;

/**
 * Fixed set of named instances; the private constructor prevents any others, so identity
 * comparison is enough.
 */
public final class HgRepositoryState
{
  public static final HgRepositoryState NORMAL = new HgRepositoryState("Normal");
  public static final HgRepositoryState MERGING = new HgRepositoryState("Merging");
  public static final HgRepositoryState REBASING = new HgRepositoryState("Rebasing");
  public static final HgRepositoryState CHERRY_PICKING = new HgRepositoryState("Cherry-Picking");
  public static final HgRepositoryState UNSHELVING = new HgRepositoryState("Unshelving");

  private final String description;

  private HgRepositoryState(String paramString) {
    description = paramString;
  }
}
