/*
 * Lets the user modify or split a selected commit: the selection qualifies only when
 * getSingleCommit yields an entry that can be squashed, and a two-button dialog then asks for the
 * mode and hands the answer to ModifyCommitCallback, which starts the rebase.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModifyCommitAction {
  final BranchCallback repository;
  final ViewActionContext context;

  public ModifyCommitAction(final @NotNull BranchCallback repository, final @NotNull ViewActionContext context) {
    this.repository = repository;
    this.context = context;
  }

  public boolean hasEditableCommit(final @NotNull CommitSelection3 selection) {
    final EditableCommit entry = this.findEditableCommit(selection);
    return entry != null;
  }

  public void modifyOrSplit(final @NotNull CommitSelection3 selection) {
    final EditableCommit entry = this.findEditableCommit(selection);
    if (entry == null) {
      return;
    }
    final TextSource2 commit = entry.getCommitRef();
    // The stored modifyNotSplit setting, true by default, is passed to the dialog as its initial
    // choice; the callback rewrites it after each answer.
    final TwoButtonDialog dialog = new TwoButtonDialog(
      RebaseTexts.modifyOrSplitName(),
      "Do you want to modify or split commit " + ShortSha.shortenSource(commit) + "?",
      "'Modify' will stop after the commit.\n\n'Split' will put the changes into the Index. You may discard some changes that should go into the second commit.\n\nAfter you've done the changes, process the remaining commits by continuing the rebase.",
      "Modify", "Split",
      this.context.getSettings().getBoolean("modifyNotSplit", true),
      false,
      this.context.getDialogParent()
    );
    dialog.show(new ModifyCommitCallback(this, commit, entry));
  }

  @Nullable
  private EditableCommit findEditableCommit(final @NotNull CommitSelection3 selection) {
    // No single commit, or one that can't be squashed, returns null, so hasEditableCommit reports
    // false and modifyOrSplit does nothing.
    final EditableCommit entry = (EditableCommit)selection.getSingleCommit();
    if (entry != null && entry.canBeSquashed()) {
      return entry;
    }
    return null;
  }
}
