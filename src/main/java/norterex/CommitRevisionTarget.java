package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit as the target of a revision selection; made by {@link RevisionTarget#fromCommit}.
 */
final class CommitRevisionTarget extends RevisionTarget {
   @NotNull
   final TextSource2 commit;

   CommitRevisionTarget(@NotNull TextSource2 commit) {
      super(null);
      this.commit = commit;
   }

   @NotNull
   public TextSource2 getTarget() {
      return commit;
   }

   @Override
   public int hashCode() {
      return commit.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof CommitRevisionTarget && commit.equals(((CommitRevisionTarget) other).commit);
   }

   @Override
   public String toString() {
      return commit.toString();
   }
}
