/*
 * Repository-view action that renames the stash selected in the branches panel. isVisible shows it
 * only while that panel has focus and has entries. canExecute adds the requirement of a clean
 * selection state and an available branch tree. execute takes the first selected stash, checks the
 * head and passes the stash's current message to StashOperations.renameStash, which opens the
 * rename dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RenameStashAction extends RepositoryAction {

   private final WindowStateProvider windowState;

   public RenameStashAction(@NotNull WindowStateProvider windowState, @NotNull ViewActionContext context) {
      super(context);
      if(windowState == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if(context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         this.windowState = windowState;
      }
   }

   @Override
   public boolean canExecute(@NotNull RepoView repo) {
      if(repo == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // Disabled when the branch selection has unmatched entries or the file selection has
         // items; otherwise enablement follows the branch tree's availability.
         return !repo.getBranchSelection().hasUnmatched() && !repo.getSelection().hasItems()?repo.getBranchTreeState().isAvailable():false;
      }
   }

   @Override
   public boolean isVisible(@NotNull RepoView repo) {
      if(repo == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return repo.isBranchesFocused()?repo.getBranchSelection().hasEntries():false;
      }
   }

   @Override
   public int getPriority(@NotNull RepoView repo) {
      if(repo == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // Ranks 1 when a stash is selected and -1 when none is.
         return repo.getBranchSelection().firstCommit() != null?1:-1;
      }
   }

   @Override
   public void execute(@NotNull RepoView repo) {
      if(repo == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         StashItem stash = repo.getBranchSelection().firstCommit();
         // With no stash selected, the view prompts the user to pick one instead of failing.
         if(stash == null) {
            repo.select("Select the stash to rename.");
         } else {
            // checkNotNull asserts that a head snapshot exists; that snapshot is then passed as
            // the repository to renameStash.
            GitRepoSnapshot localRepo = Assertions.checkNotNull(repo.getHead());
            DialogParent parent = this.context.getDialogParent();
            if(this.checkHeadValid(localRepo, StashTexts.renameName(), parent)) {
               // The current message pre-fills the dialog; renameStash rejects a null message with
               // IllegalArgumentException.
               String message = stash.getStashMessage();
               StashOperations.renameStash(stash.getOwner(), localRepo, message, this.windowState, this.context.getTaskQueue(), parent);
            }
         }
      }
   }
}
