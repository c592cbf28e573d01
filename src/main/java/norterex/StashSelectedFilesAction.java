/*
 * Action that stashes only the selected files. canExecute requires a head and no marked items,
 * plus at least one selected entry whose worktree or index state is in the stashable sets. execute
 * queues a runner that checks the Git version in a short-lived environment and returns a follow-up
 * taking a dialog parent. That follow-up either reports that the Git version is too old or
 * re-checks the repository and passes the filtered paths to StashOperations.stashFiles.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashSelectedFilesAction extends RepositoryAction {
   /**
    * Index states that make a file stashable: added, intent-to-add, modified and removed.
    */
   private static final Set<IndexStatusType> statusFilter;
   /**
    * Worktree states that make a file stashable: modified, removed, added, untracked and missing.
    */
   private static final Set<FileStatusType> changeStatuses;
   private static final FileStatusFilter filter;
   private final WindowStateProvider windowState;

   static {
      statusFilter = IndexStatusType.setOf(IndexStatusType.ADDED, IndexStatusType.INTENT_TO_ADD, IndexStatusType.MODIFIED, IndexStatusType.REMOVED);
      changeStatuses = FileStatusType.setOf(FileStatusType.MODIFIED, FileStatusType.REMOVED, FileStatusType.ADDED, FileStatusType.UNTRACKED, FileStatusType.MISSING);
      // Built from the same two status sets that canExecute checks.
      filter = new SetSelectionFilter(StashSelectedFilesAction.statusFilter, StashSelectedFilesAction.changeStatuses, null, false, false);
   }

   public StashSelectedFilesAction(ViewActionContext actionContext, @Nullable WindowStateProvider windowState) {
      super(actionContext);
      this.windowState = windowState;
   }

   @Override
   public boolean canExecute(@NotNull RepoView repoView) {
      if(repoView == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if(repoView.getHead() == null) {
         return false;
      } else {
         FileSelection fileSelection = repoView.getSelection();
         // Any marked item disables the action; otherwise a single matching worktree or index
         // state is enough to enable it.
         return fileSelection.isAnyMarked()?false:fileSelection.hasAnyWorktreeStateIn(StashSelectedFilesAction.changeStatuses) || fileSelection.hasAnyIndexStateIn(StashSelectedFilesAction.statusFilter);
      }
   }

   @Override
   public void execute(@NotNull final RepoView repoView) {
      if(repoView == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // Captured once before queuing, so the runner and its follow-up both work on this
         // snapshot.
         final GitRepoSnapshot repository = Assertions.checkNotNull(repoView.getHead());
         this.context.getTaskQueue().setRunner((factory, progress, cancelToken, parent) -> {
            if (repoView == null) {
               throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
            } else {
               ClientEnvironment environment = factory.createClientEnvironment(repository);
               Throwable exception = null;

               try {
                  // The cached Git version string is compared against "2.14".
                  String version = environment.getGitCommand().getCachedValue();
                  if (!GitExecutable.isVersionAtLeast(version, "2.14")) {
                     // The error is returned as a follow-up instead of being shown here, so it is
                     // displayed through the dialog parent given to that follow-up.
                     return dialogParent -> {
                        Dialogs.showErrorAsync("Stash", "Your Git version does not supported stashing individual files.", "You are using Git version " + version + ", but version " + "2.14" + " or higher is required to stash files selectively.", false, dialogParent);
                     };
                  }
               } catch (Throwable throwable) {
                  exception = throwable;
                  throw throwable;
               } finally {
                  // Same close pattern as in the other runners: a close failure after an error is
                  // attached as suppressed.
                  if (environment != null) {
                     if (exception != null) {
                        try {
                           environment.close();
                        } catch (Throwable thrown) {
                           exception.addSuppressed(thrown);
                        }
                     } else {
                        environment.close();
                     }
                  }
               }

               // Runs after the environment is closed and re-checks repository and head with the
               // dialog parent it receives.
               return dialogParent -> {
                  if (repoView == null) {
                     throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
                  } else if (!this.checkRepositoryAndHead(repository, StashTexts.saveStashName(), dialogParent)) {
                  } else {
                     FileSelection fileSelection = repoView.getSelection();
                     // The selection is read when the follow-up runs, not when execute was called,
                     // and the static filter is applied to it.
                     Collection selectedStatuses = StatusResult2.fromStatus(fileSelection, filter).getSelection().getPaths();
                     // An empty result stashes nothing and shows no message.
                     if (selectedStatuses.isEmpty()) {
                     } else {
                        // windowState may be null, in which case stashFiles saves at once without
                        // a dialog.
                        StashOperations.stashFiles(selectedStatuses, fileSelection.getItems().size(), this.windowState, this.context.getTaskQueue(), dialogParent);
                     }
                  }
               };
            }
         });
      }
   }
}
