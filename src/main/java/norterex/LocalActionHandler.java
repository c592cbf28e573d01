package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a local operation on what a repository node holds: a whole module, a submodule or a changed
 * file. resolveTarget picks the entry's path and, when its revision is a commit, that commit,
 * taking the other side for deleted entries. isEnabledFor and runForNode both use it to decide
 * whether the action applies and what to pass on. Local runs go through runLocalAction to
 * actionRunner with the node's head, a path and an optional commit, while submodule entries are
 * scheduled as a SubmoduleLogAction. The constructor registers the handler with the base class
 * only after all fields are set.
 */
public final class LocalActionHandler extends ProjectActionBase {
   /**
    * Index states for which a single selected item qualifies even without a non-shallow source;
    * filled in the static block.
    */
   public static final Set localActionTypes;
   final TaskScheduler taskRunner;
   final EdtHolder uiDispatcher;
   final ChangeListener6 actionRunner;
   private final CommitGraphView changeTracker;
   final EnvironmentFactory viewState;

   @NotNull
   public static BlockSplit resolveTarget(@NotNull ChangeEntry3 entry) {
      if(entry == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         RevisionTarget target;
         UnixPath path;
         // A deleted entry takes its path and revision from the other side; every other entry uses
         // its own.
         if(entry.getStatus() == ChangeKind4.DELETED) {
            target = entry.getOtherKind();
            path = entry.getOtherCommit();
         } else {
            target = entry.getKind();
            path = entry.getCommit();
         }

         // A revision target that is not a commit gives a null commit, which isEnabledFor treats
         // as not runnable when nothing is selected.
         if(!(target instanceof CommitRevisionTarget)) {
            BlockSplit split = new BlockSplit(path, null);
            if(split == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return split;
            }
         } else {
            BlockSplit split = new BlockSplit(path, ((CommitRevisionTarget)target).getTarget());
            if(split == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return split;
            }
         }
      }
   }

   public LocalActionHandler(@NotNull RepositoryNode node, @NotNull ChangeListener6 actionRunner, @NotNull CommitGraphView changeTracker, @NotNull EnvironmentFactory viewState, @NotNull TaskScheduler taskRunner, @NotNull EdtHolder uiDispatcher) {
      super(node);
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      }
      if(actionRunner == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      }
      if(changeTracker == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
      }
      if(viewState == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
      }
      if(taskRunner == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
      }
      if(uiDispatcher == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
      }
      this.actionRunner = actionRunner;
      this.changeTracker = changeTracker;
      this.viewState = viewState;
      this.taskRunner = taskRunner;
      this.uiDispatcher = uiDispatcher;
      this.register();
   }

   protected boolean isEnabledFor(@NotNull RepositoryNode node) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else if(node.getFileBacked() instanceof ModelNode) {
         return true;
      } else {
         ChangeEntry3 entry = node.getChangeEntry();
         if(entry == null) {
            return false;
         } else {
            FileSelection selection = node.getSelection();
            // With a selection, only a single item counts. It needs a non-shallow source, or else
            // an index state from localActionTypes.
            if(selection.hasItems()) {
               ItemDetail detail = selection.getSingle();
               if(detail == null) {
                  return false;
               } else {
                  RefKey source = detail.getSource();
                  if(source != null && !source.isShallow()) {
                     return true;
                  } else {
                     return localActionTypes.contains(detail.getKey());
                  }
               }
            } else {
               // With no selection, the entry must resolve to a commit.
               BlockSplit split = resolveTarget(entry);
               return split.getSecond() != null;
            }
         }
      }
   }

   protected void runForNode(@NotNull RepositoryNode node) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         FileBacked fileBacked = node.getFileBacked();
         if(fileBacked instanceof ModelNode) {
            // A whole-module run uses the repository root path and an empty ResultPair.
            this.actionRunner.onChange(new RepoPath(((ModelNode)fileBacked).getKey().getRepository(), UnixPath.ROOT), ResultPair.EMPTY, this.taskRunner, this.uiDispatcher);
         } else {
            ChangeEntry3 entry = Assertions.checkNotNull(node.getChangeEntry());
            FileSelection selection = node.getSelection();
            BlockSplit split = resolveTarget(entry);
            UnixPath path = (UnixPath)split.getFirst();
            TextSource2 commit = (TextSource2) split.getSecond();
            // Submodule entries are handed to the scheduler instead of running here.
            if(entry.getSource() != EntryKind.SUBMODULE) {
               // A null commit here means isEnabledFor passed through its selection branch, so a
               // single selected item is expected. Its non-shallow source path is preferred over
               // its changeset's path.
               if(commit == null) {
                  ItemDetail detail = Assertions.checkNotNull(selection.getSingle());
                  RefKey source = detail.getSource();
                  UnixPath sourcePath = source != null && !source.isShallow()?source.getFrom():null;
                  Changeset changeset = detail.getPath();
                  this.runLocalAction(node, sourcePath != null?sourcePath:changeset.getRepoPath(), null);
               } else {
                  this.runLocalAction(node, path, commit);
               }

            } else {
               this.taskRunner.schedule(new SubmoduleLogAction(this, node, commit, path));
            }
         }
      }
   }

   final void runLocalAction(@NotNull RepositoryNode node, @NotNull UnixPath path, @Nullable TextSource2 commit) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else if(path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      } else {
         // Details are refreshed first. The commit, when present, goes wrapped in a LabeledValue
         // into the first slot of the ResultPair, with the second slot null.
         this.changeTracker.refreshDetails();
         LabeledValue commitValue = commit != null?new LabeledValue(commit):null;
         this.actionRunner.onChange(new RepoPath(node.getHead(), path), new ResultPair(commitValue, null), this.taskRunner, this.uiDispatcher);
      }
   }

   @Override
   protected boolean isApplicableTo(@NotNull Object selectable) {
      if(selectable == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         return this.isEnabledFor((RepositoryNode)selectable);
      }
   }

   @Override
   protected void performOn(@NotNull Object item) {
      if(item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         this.runForNode((RepositoryNode)item);
      }
   }

   static {
      localActionTypes = IndexStatusType.setOf(new IndexStatusType[]{IndexStatusType.CONFLICTED, IndexStatusType.MODIFIED, IndexStatusType.REMOVED, IndexStatusType.UNCHANGED});
   }
}
