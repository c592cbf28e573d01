/*
 * Starts branch creation from a repository and an optional selection. The base class calls addTag
 * with the ref repository and related data, and addTag opens an AddBranchDialog. Confirming that
 * dialog passes control to BranchAddCallback, which reads this session's fields to queue the
 * command on the task runner.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchAddSession extends AbstractAddTagAction {
   final RepositoryRoot repository3;
   final ViewActionContext context;
   final TaskQueue taskRunner;
   final Pathed selection;
   final StashSettingsProvider listener;
   final BranchCallback callback;

   public BranchAddSession(RepositoryRoot repository, ViewActionContext context, TaskQueue taskRunner, @Nullable Pathed selection, @NotNull StashSettingsProvider listener, @NotNull BranchCallback callback) {
      super(repository, selection);
      // The repository is kept here as well as passed to the base class, because BranchAddCallback
      // reads it from this field.
      this.repository3 = repository;
      this.context = context;
      this.taskRunner = taskRunner;
      this.selection = selection;
      this.listener = listener;
      this.callback = callback;
   }

   @Override
   protected void addTag(@NotNull RefRepository refRepository, @NotNull TagStore tagStore, @NotNull List tags, @NotNull RemoteInfo remoteInfo, @Nullable TextSource2 textSource) {
      // The tag store, tag list and remote info are not used; only the ref repository and the
      // optional text source reach the dialog.
      AddBranchDialog dialog = new AddBranchDialog(refRepository, textSource, this.context.getSettings(), this.context.getDialogParent());
      dialog.show(new BranchAddCallback(this, dialog));
   }
}
