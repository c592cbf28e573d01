/*
 * Defines the kinds of revision a view can refer to: three shared singletons for the working tree,
 * the index and HEAD, plus commit targets made by fromCommit. The private constructor and a
 * package-private one taking a WorkingTreeTarget marker allow subclasses only within this package;
 * HeadTarget passes null as the marker. describe turns any target into display text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class RevisionTarget {
   public static final RevisionTarget WORKING_TREE;
   public static final RevisionTarget INDEX;
   public static final RevisionTarget HEAD;

   public static String describe(RevisionTarget target) {
      // The singletons are matched by identity; anything else must be a CommitRevisionTarget or the cast
      // fails.
      if(target == WORKING_TREE) {
         return "Working Tree";
      } else if(target == INDEX) {
         return "Index";
      } else if(target == HEAD) {
         return "HEAD";
      } else {
         CommitRevisionTarget commitTarget = (CommitRevisionTarget)target;
         // A commit target is shown as its shortened commit id.
         return ShortSha.shortenSource(commitTarget.commit);
      }
   }

   @NotNull
   public static RevisionTarget fromCommit(@NotNull TextSource2 commit) {
      if(commit == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         CommitRevisionTarget commitTarget = new CommitRevisionTarget(commit);
         if(commitTarget == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return commitTarget;
         }
      }
   }

   private RevisionTarget() {
   }

   RevisionTarget(WorkingTreeTarget marker) {
      this();
   }

   static {
      // The singletons are created once in the static initializer, so the identity checks in
      // describe and HeadTarget.equals hold for as long as the class is loaded.
      WORKING_TREE = new WorkingTreeTarget();
      INDEX = new IndexTarget();
      HEAD = new HeadTarget();
   }
}
