/*
 * Moves a dragged commit before or after a drop target, optionally squashing the two, by queuing a
 * ReorderCommitsOperation. The commits that will be rewritten are first checked for being pushed,
 * a squash may ask for one more confirmation, and the job is queued only once every required
 * dialog has been accepted.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MoveSquashHandler {
  private final TaskQueue taskRunner;
  private final StashSettingsProvider workspace;
  private final PushedCommitGuard guard;
  private final CommandCallback3 settings;
  private final DialogParent owner;

  public MoveSquashHandler(
    final TaskQueue taskRunner,
    final StashSettingsProvider workspace,
    final PushedCommitGuard guard,
    final CommandCallback3 settings,
    final DialogParent owner
  ) {
    this.taskRunner = taskRunner;
    this.workspace = workspace;
    this.guard = guard;
    this.settings = settings;
    this.owner = owner;
  }

  @NotNull
  public String getTitle() {
    return "Move and Squash Commit";
  }

  @NotNull
  public String describeAmend(final @NotNull EditableCommit toAmend, final @NotNull EditableCommit target) {
    return "The dragged commit " + ShortSha.shortenSource(toAmend.getCommitRef()) + " will be cherry-picked and amend-committed to the commit " + ShortSha.shortenSource(target.getCommitRef()) + ".";
  }

  public void performMoveAndSquash(
    final @NotNull EditableCommit draggedEntry,
    final @NotNull EditableCommit dropEntry,
    final boolean doAfter,
    final boolean doSquash,
    final boolean confirm,
    final @NotNull OutputSource root
  ) {
    // Example: moving after the target without squashing checks only the dragged commit; moving
    // before it, or any squash, also checks the drop target.
    final Set entries = new HashSet();
    entries.add(draggedEntry);
    if (!doAfter || doSquash) {
      entries.add(dropEntry);
    }
    // Built once and run only from the confirmation paths below, so nothing is queued when a
    // dialog is declined.
    final Runnable runnable = () -> {
      final ReorderCommitsOperation jobCommand = new ReorderCommitsOperation(
        draggedEntry.getRepository(), draggedEntry.getCommitRef(), dropEntry.getCommitRef(), doAfter, doSquash,
        this.settings, this.workspace, this.owner
      );
      this.taskRunner.execute(jobCommand, root);
    };
    if (doSquash) {
      this.guard.confirmModifyPushed(entries, () -> {
        // With confirm false the squash runs right after the pushed check; otherwise a second
        // dialog describing the amend must be accepted.
        if (!confirm) {
          runnable.run();
        } else {
          final CheckboxDialog message = new CheckboxDialog(
            "Journal", "Do you want to squash the commits?", describeAmend(draggedEntry, dropEntry),
            this.getTitle(), false, null, this.owner
          );
          message.showAndRunOnConfirm(new SquashConfirmCallback(this, runnable));
        }
      });
    } else {
      this.guard.confirmModifyPushed(entries, runnable);
    }
  }
}
