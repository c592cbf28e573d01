/*
 * Immutable holder for one planned rebase: the branch to move, its base commit, and how many
 * commits it spans (at least 1 when built by RebaseActionFactory).
 */
package norterex;

final class RebaseRange {
   final BranchName range;
   final TextSource2 base;
   final int count;

   RebaseRange(BranchName range, TextSource2 base, int count) {
      this.range = range;
      this.base = base;
      this.count = count;
   }
}
