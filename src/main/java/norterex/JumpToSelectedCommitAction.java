/*
 * Activation handler of the comments table that jumps to the commit of the selected comment, using
 * the same arguments as the context-menu jump item. It does nothing unless exactly one row is
 * selected.
 */
package norterex;

import java.util.List;

class JumpToSelectedCommitAction extends UiAction {
  final CommitTable owner;

  JumpToSelectedCommitAction(CommitTable owner) {
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    List rows = owner.table.getSelectedRows();

    if (rows.size() == 1) {
      LogEntry2 entry = (LogEntry2) rows.get(0);
      new JumpToCommitAction(entry, owner.graphModel, owner.commitStore, owner.logFilesOptions,
          owner.filter, owner.dateFormatSource.getOptions(), owner.taskContext, owner.dialogParent).executeAction();
    }
  }
}
