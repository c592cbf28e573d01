package norterex;

/**
 * Fixed set of repository states compared by identity; the private constructor means no further
 * instances exist.
 */
public final class GitRepositoryState {
   public static final GitRepositoryState NORMAL = new GitRepositoryState("Normal");
   public static final GitRepositoryState MERGING = new GitRepositoryState("Merging");
   public static final GitRepositoryState REBASING = new GitRepositoryState("Rebasing");
   public static final GitRepositoryState CHERRY_PICKING = new GitRepositoryState("Cherry-Picking");
   public static final GitRepositoryState REVERTING = new GitRepositoryState("Reverting");
   public static final GitRepositoryState BISECTING = new GitRepositoryState("Bisecting");
   private final String label;

   private GitRepositoryState(String pLabel) {
      this.label = pLabel;
   }

   public String getLabel() {
      return this.label;
   }
}
