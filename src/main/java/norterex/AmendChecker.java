/*
 * Records a reason to refuse an amend in one shared error field, and gates the amend on
 * confirmation when the commit is already pushed. Callers run checkAmend off the SWT thread along
 * with the other check methods, then read getError. If it is null, they call confirmAmend on the
 * SWT thread. The pushedCommit flag set by checkAmend is what makes confirmAmend show a dialog
 * instead of running the commit at once.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AmendChecker {
   private String error;
   private boolean pushedCommit;

   public void checkAmend(@NotNull ClientEnvironment environment, @NotNull RepositoryActionContext actionContext, @NotNull CancelToken cancelToken) {
      UiThread.checkNoSwtThread();
      Boolean upstreamAhead = BranchTrackingState.isUpstreamAhead(environment, cancelToken);
      // A null answer is reported as amending the first commit, and true means the commit is
      // already on the upstream.
      if (upstreamAhead == null) {
         this.error = "Can't amend first commit.";
      } else if (upstreamAhead) {
         if (actionContext.getConfigAccess().isAllowModificationOfPushedHistory()) {
            // Pushed history may be changed only when the configuration allows it; the flag then
            // forces the confirmation dialog.
            this.pushedCommit = true;
         } else {
            this.error = "Can't modify an already pushed commit. If you know what you are doing and want to enable it, select the option '" + PushTexts.allowModifyingPushedLabel() + "' in the preferences.";
         }
      }

   }

   public void checkRepositoryState(GitRepositoryState state) {
      // This check replaces any earlier error, unlike checkCommitSelection, which keeps one
      // already set.
      if (state == GitRepositoryState.CHERRY_PICKING || state == GitRepositoryState.REVERTING) {
         this.error = "Can't amend in cherry-picking or reverting state.";
      }

   }

   public void checkCommitSelection(@Nullable Changeset changeset, int unstagedNode, boolean missingFiles) {
      // An earlier error is kept, so calling this after the other checks lets their messages
      // stand.
      if (this.error == null) {
         if (changeset != null && changeset.getRoot() instanceof RepoScanner2) {
            BranchTrackingInfo trackingInfo = ((GitRepoSnapshot)changeset.getRoot()).getStore();
            if (trackingInfo != null && !trackingInfo.isGone()) {
               this.error = "Can't amend already pushed SVN commit.";
            }
         } else if (unstagedNode > 1) {
            this.error = "Can't amend when committing to multiple repositories.";
         } else if (unstagedNode == 0 && missingFiles) {
            this.error = "Can't amend a merge commit.";
         }
      }

   }

   @Nullable
   public String getError() {
      return this.error;
   }

   public void confirmAmend(String title, @NotNull DialogParent parent, Runnable onCommit) {
      UiThread.checkSwtThread();
      // Without a pushed commit the commit runs immediately; otherwise it runs only after the user
      // confirms the dialog.
      if (!this.pushedCommit) {
         onCommit.run();
      } else {
         CheckboxDialog checkboxDialog = new CheckboxDialog(title, "Are you sure to amend an already pushed commit?", "If you amend a pushed commit, you will need to force-push it later. This might overwrite other users' changes.", "Amend", true, (String)null, parent);
         checkboxDialog.show(new AmendConfirmAction(this, onCommit));
      }

   }
}
