package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class RemoveCommitAction extends RowSelectionFilter {
  final RewriteHistoryDialog owner;
  final AcceleratorTable callback;

  RemoveCommitAction(RewriteHistoryDialog owner, RowSelectionModel selectionModel, AcceleratorTable callback) {
    super(selectionModel);
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  protected boolean checkActive(@NotNull RowSelectionModel selectionModel) {
    if (selectionModel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (!super.checkActive(selectionModel)) {
      return false;
    } else {
      int selectionCount = selectionModel.getSelectionCount();
      // For example, with 5 entries, selecting 1 to 4 enables the action and selecting all 5
      // disables it.
      return selectionCount > 0 && selectionCount < owner.todoList.size();
    }
  }

  protected void removeCommits(@NotNull RowSelectionModel selectionModel) {
    if (selectionModel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      List groups = selectionModel.getItems();
      int count = groups.size();
      if (count < 1) {
        return;
      }
      // The singular text is used only for exactly one selected group holding one commit;
      // otherwise the text counts selected entries, not commits.
      final CommitGroup selected = count == 1 ? (CommitGroup)groups.get(0) : null;
      List commits = selected != null ? selected.getCommits() : Collections.emptyList();
      String message;
      String message2;
      if (commits.size() == 1) {
        // The one commit is cast to CommitInfo to get the short SHA for the message.
        CommitInfo source = (CommitInfo)commits.get(0);
        message = "commit " + ShortSha.shortenSource(source.getCommit());
        message2 = "the commit";
      } else {
        message = count + " commits";
        message2 = "them";
      }

      CheckboxDialog dialog = new CheckboxDialog("Remove Commit",
          "Are you sure to remove the selected " + message + "?",
          "It might become hard or impossible to recover " + message2 + " again.",
          DialogStrings.getRemoveLabel(), true, null, owner.getOwner()
      );
      // Removal happens only on confirmation, using the groups and count captured now.
      dialog.showAndRunOnConfirm(new RemoveCommitsTask(this, groups, count));
    }
  }

  @Override
  protected void performOn(@NotNull Object target) {
    if (target == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      removeCommits((RowSelectionModel)target);
    }
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object target) {
    if (target == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return checkActive((RowSelectionModel)target);
    }
  }
}
