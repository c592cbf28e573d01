/*
 * Git-backed annotate frame that checks its arguments and supplies the content, blame action and
 * menu action that the base frame asks for. The AnnotateSource passed to the constructor is kept
 * in owner, and the overrides and the actions built here read it through this frame. createContent
 * wraps its inputs in an AnnotateProviderFactory. createBlame and createMenu turn the selected
 * line's commit into a RevisionEntry action, or return null when the selection has no usable
 * commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitAnnotateFrame extends AnnotateFrame {
   final AnnotateSource owner;

   public GitAnnotateFrame(@NotNull Changeset changeset, @NotNull KeyStrokeMapping keyStrokeMapping, CommitGraph2 commitGraph, String title, @NotNull AnnotateSource owner, @NotNull String id) {
      // Java requires the super call to come first, so the base constructor receives the arguments
      // before the null checks below run.
      super(changeset, keyStrokeMapping, commitGraph, title, owner, id, true);
      if (changeset == null) {
         // The digit in each message is the zero-based parameter position, so "4" names owner;
         // commitGraph and title are not checked.
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
      if (keyStrokeMapping == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }
      if (owner == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      }
      if (id == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      }
      this.owner = owner;
      // owner is assigned before ensureInitialized runs, so any override that reads this.owner
      // during initialization sees it set.
      this.ensureInitialized();
   }

   @Override
   protected AnnotateContent createContent(
      @NotNull HistoryCommands historyCommands,
      @NotNull AnnotateSettings settings,
      @NotNull AnnotateView view,
      @Nullable DetailsTable detailsTable,
      @NotNull EditorSettings editorSettings,
      @NotNull HistoryModel2 historyModel,
      @NotNull AnnotateColumns columns,
      TaskRunner3 taskRunner,
      @NotNull KeyStrokeMapping keyStrokeMapping,
      @NotNull TaskScheduler scheduler,
      @NotNull DialogParent dialogParent
   ) {
      // detailsTable (position 3) and taskRunner (position 7) are skipped here; detailsTable is
      // instead passed through Checks.notNull when the factory is built.
      if (historyCommands == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (settings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (view == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (editorSettings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (historyModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else if (columns == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
      } else if (keyStrokeMapping == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
      } else if (scheduler == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
      } else if (dialogParent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
      } else {
         // This ClientEnvironmentFactory is built with the dialog parent, whereas the actions in
         // this package build theirs with the frame's repository.
         return new AnnotateProviderFactory(this, this.owner, historyCommands, keyStrokeMapping, settings, view, Checks.notNull(detailsTable), editorSettings, dialogParent, historyModel, columns, scheduler, new ClientEnvironmentFactory(this.owner.getEnvironmentServices(), false, dialogParent));
      }
   }

   @Override
   @Nullable
   protected UiAction createBlame(@NotNull Changeset changeset, @NotNull LineHistoryEntry selection, @NotNull AnnotateSettings settings, @NotNull TaskRunner3 taskRunner) {
      if (changeset == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (selection == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (settings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (taskRunner == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         // prefer the focused node, fall back to the first selected one
         RevisionEntry focused = (RevisionEntry)selection.getCommit();
         // The casts assume the selection's commits are RevisionEntry instances; any other type
         // fails with ClassCastException.
         RevisionEntry node = focused != null ? focused : (RevisionEntry)selection.getFallbackCommit();
         // When neither commit is available, no action is offered and null is returned, which the
         // @Nullable return type allows.
         return node == null ? null : new AnnotateDiffWithPreviousAction(this, AnnotateLabels.diffWithPreviousLabel(), settings, node, changeset, taskRunner);
      }
   }

   @Override
   protected UiAction createMenu(@NotNull Changeset changeset, @NotNull LineHistoryEntry selection) {
      if (changeset == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (selection == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         // Unlike createBlame, only the fallback commit is consulted here, so the focused commit
         // is ignored; null again means no action.
         RevisionEntry node = (RevisionEntry)selection.getFallbackCommit();
         return node == null ? null : new UpdateTask(this, AnnotateLabels.commitDetailsLabel(), node, changeset);
      }
   }
}
