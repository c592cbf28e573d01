package norterex;

import java.util.List;

class RemoveCommitsTask extends ConfirmedAction {

  final RemoveCommitAction action;
  final List commits;
  final int count;

  RemoveCommitsTask(RemoveCommitAction action, List commits, int count) {
    this.action = action;
    this.commits = commits;
    this.count = count;
  }

  @Override
  protected void onConfirmed() {
    // get index of the last selected entry
    int i = action.owner.todoList.indexOf(commits.get(count - 1));
    if (i < 0) {
      return;
    } else {
      action.owner.todoList.removeAll(commits);

      // select the entry following the removed ones, or the one before them
      i -= count;
      if (i + 1 < action.owner.todoList.size()) {
        i += 1;
      }
      action.callback.selectRow(i);
    }
  }
}
