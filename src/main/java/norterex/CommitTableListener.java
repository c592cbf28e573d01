/*
 * Fills the context menu of the comments table from the current selection. With exactly one row
 * selected, it offers jumping to the commit and editing the comment, and also replying when the
 * comment controller allows it. Any selection that contains deletable comments also gets a delete
 * command covering all the selected rows.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CommitTableListener extends AbstractMenuHandler {
  final CommitTable owner;

  CommitTableListener(CommitTable owner) {
    this.owner = owner;
  }

  @Override
  protected void buildMenu(@NotNull MenuBuilder menuBuilder) {
    if (menuBuilder == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      List rows = owner.table.getSelectedRows();

      // The single row is cast to LogEntry2; with zero or several rows selected, only the delete
      // command can appear.
      if (rows.size() == 1) {
        LogEntry2 row = (LogEntry2) rows.get(0);
        menuBuilder.addNonDefault(new JumpToCommitAction(row, owner.graphModel, owner.commitStore, owner.logFilesOptions,
            owner.filter, owner.dateFormatSource.getOptions(), owner.taskContext, owner.dialogParent));
        menuBuilder.refreshDirty();
        menuBuilder.addNonDefault(new EditCommentCommand(row, owner.commitList));

        if (owner.commitList.canReply(row)) {
          menuBuilder.addNonDefault(new ReplyCommentCommand(row, owner.commitList));
        }

        menuBuilder.refreshDirty();
      }

      if (DeleteCommentsCommand.hasDeletable(rows)) {
        menuBuilder.addNonDefault(new DeleteCommentsCommand(rows, owner.commitList, owner.dateFormatSource.getOptions(),
            owner.dialogParent));
      }
    }
  }
}
