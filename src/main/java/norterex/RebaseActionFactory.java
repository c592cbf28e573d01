/*
 * Turns a drag of one or two commit rows onto a target row into rebase actions. createActions
 * takes the deepest source and rejects merges, root commits and moves onto the source's own
 * parent. It then walks the source's single-child chain until it reaches branches to move, and
 * collects a RebaseRange for each local branch, with HEAD's branch first. Each range becomes a
 * RebaseBranchRangeAction that shares this factory's callback, the target commit id and the
 * current repository snapshot. A rejection returns an empty list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class RebaseActionFactory implements ActionDescriptorProvider {
   private final List sources;
   private final LogCommitRow target;
   private final GraphLogModel model;
   /**
    * Package-visible so that each RebaseBranchRangeAction can pass it to the rebase task.
    */
   final BranchCallback callback;
   private final ViewActionContext context;

   public RebaseActionFactory(@NotNull List sources, @NotNull LogCommitRow target, @NotNull GraphLogModel model, @NotNull BranchCallback callback, @NotNull ViewActionContext context) {
      if(sources == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else if(target == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      } else if(model == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
      } else if(callback == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
      } else if(context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
      } else {
         this.sources = sources;
         this.target = target;
         this.model = model;
         this.callback = callback;
         this.context = context;
      }
   }

   @Override
   @NotNull
   public List createActions() {
      // deepest source first
      List sorted = CollectionUtils.sortedCopy(this.sources, (Comparator<LogCommitRow>)(left, right) -> {
         return -Integer.compare(left.getRank(), right.getRank());
      });
      // sources must be non-empty, because get(0) throws on an empty list.
      LogCommitRow first = (LogCommitRow)sorted.get(0);
      // With exactly two sources the walk stops at the shallower one; with one source, or more
      // than two, it stops at the first row that carries a branch.
      TextSource2 stopCommit = sorted.size() == 2?((LogCommitRow)sorted.get(1)).getCommit():null;
      ValueHolder2 problem = new ValueHolder2();
      List parents = first.getParents();
      // The deepest source must have exactly one parent, and that parent's commit is the base for
      // every range.
      if(parents.size() != 1) {
         problem.setValue("Merge commit (" + LogCommitRow.getDisplayLabel(first) + ") can\'t be rebased using Drag-and-Drop.");
         List empty = Collections.emptyList();
         if(empty == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return empty;
         }
      } else {
         TextSource2 parentCommit = ((LogCommitRow)parents.get(0)).getCommit();
         // A null parent commit is treated as an attempt to rebase the root commit.
         if(parentCommit == null) {
            problem.setValue("The root commit can\'t be rebased.");
            List empty = Collections.emptyList();
            if(empty == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return empty;
            }
         } else if(parentCommit.equals(this.target.getCommit())) {
            problem.setValue("Rebasing a commit onto its parent is a no-op.");
            List empty = Collections.emptyList();
            if(empty == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return empty;
            }
         } else {
            ArrayList ranges = new ArrayList();
            LogCommitRow current = first;
            // depth is incremented before any branch check, so count = depth - 1 equals the number
            // of commits from the source through the current row.
            int depth = 1;

            // walk up the linear child chain, collecting the branches to rebase
            while(true) {
               // Every row on the chain must have a single parent, not only the first row.
               if(current.getParents().size() != 1) {
                  problem.setValue("Merge commit (" + LogCommitRow.getDisplayLabel(current) + ") can\'t be rebased using Drag-and-Drop.");
                  List empty = Collections.emptyList();
                  if(empty == null) {
                     throw new IllegalStateException(String.format("@NotNull method must not return null"));
                  } else {
                     return empty;
                  }
               }

               List children = new ArrayList(current.getChildren());
               // Children that are merge sources are ignored, so only the linear continuation
               // counts.
               children.removeIf((Predicate<LogCommitRow>)(child) -> {
                  return child.getMergeSource() != null;
               });
               depth = depth + 1;
               int childCount = children.size();
               // More than one remaining child means the chain forks, and no action is created.
               if(childCount > 1) {
                  problem.setValue("Fork commits (" + LogCommitRow.getDisplayLabel(current) + ") can\'t be rebased -- this operation is too complex.");
                  List empty = Collections.emptyList();
                  if(empty == null) {
                     throw new IllegalStateException(String.format("@NotNull method must not return null"));
                  } else {
                     return empty;
                  }
               }

               // Without a stop commit every row is checked for branches; with one, only the stop
               // row is checked.
               if(stopCommit == null || Objects.equals(current.getCommit(), stopCommit)) {
                  boolean found = false;
                  Iterator branchIterator = current.getRefs().iterator();

                  while(branchIterator.hasNext()) {
                     BranchListItem item = (BranchListItem)branchIterator.next();
                     BranchName branch = item.getBranch();
                     // Non-branch refs are skipped and do not count as found.
                     if(!branch.isBranch()) {
                        continue;
                     }

                     found = true;
                     // HEAD's branch is inserted at index 0 and others are appended. Example:
                     // source S has no branch and its child C has branch "feature"; the first pass
                     // (depth 2) finds nothing, and the second pass (depth 3) records count 2 for
                     // "feature".
                     ranges.add(item.isHead()?0:ranges.size(), new RebaseRange(branch, parentCommit, depth - 1));
                  }

                  // The walk ends at the stop row whether or not branches were found, or at the
                  // first row with a branch when there is no stop commit.
                  if(stopCommit != null || found) {
                     break;
                  }
               }

               // A row with no remaining children ends the chain; if a stop commit was never
               // reached, ranges stay empty.
               if(childCount == 0) {
                  break;
               }

               current = (LogCommitRow)children.get(0);
            }

            String message = (String)problem.getValue();
            ArrayList actions = new ArrayList();
            if(ranges.isEmpty() && message != null) {
               actions.add(new EmptyActionDescriptor("Rebase (not possible)", message));
            } else {
               TextSource2 targetCommit = this.target.getCommitId();
               GitRepoSnapshot repository = this.model.getCurrent().getRepository();
               Iterator rangeIterator = ranges.iterator();

               while(rangeIterator.hasNext()) {
                  RebaseRange range = (RebaseRange)rangeIterator.next();
                  int count = range.count;
                  BranchName branch = range.range;
                  TextSource2 base = range.base;
                  // The title uses the plural from count: 1 gives "Rebase 1 commit", 3 gives
                  // "Rebase 3 commits". The description shows the branch and the shortened base
                  // commit.
                  actions.add(new RebaseBranchRangeAction(this, "Rebase", "Rebase " + count + " commit" + (count > 1?"s":"") + " from " + branch.getTitle() + " to " + LogCommitRow.getDisplayLabel(this.target), "Rebase the commit range " + branch.getTitle() + " ... " + ShortSha.shortenSource(base) + " to the selected target node.", repository, this.context, targetCommit, branch, base));
               }
            }

            if(actions == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return actions;
            }
         }
      }
   }
}
