package norterex;

/**
 * Fixed set of repository states compared by identity; the private constructor means no further
 * instances exist.
 */
public final class RepositoryState3 {
   public static final RepositoryState3 NORMAL = new RepositoryState3("Normal");
   public static final RepositoryState3 MERGING = new RepositoryState3("Merging");
   public static final RepositoryState3 REBASING = new RepositoryState3("Rebasing");
   public static final RepositoryState3 CHERRY_PICKING = new RepositoryState3("Cherry-Picking");
   public static final RepositoryState3 REVERTING = new RepositoryState3("Reverting");
   public static final RepositoryState3 BISECTING = new RepositoryState3("Bisecting");
   private final String label;

   private RepositoryState3(String pLabel) {
      this.label = pLabel;
   }

   public String getLabel() {
      return this.label;
   }
}
