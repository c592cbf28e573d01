/*
 * On confirmation, replaces the dragged and target groups with one merged CommitGroup at the
 * target's row and selects it. The merged group's subject is the dragged group's normalized key.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class SquashCommitsTask extends ConfirmedAction {

  final CommitDropHandler owner;
  final int fromIndex;
  final int toIndex;
  final CommitGroup dragged;
  final CommitGroup target;

  SquashCommitsTask(CommitDropHandler owner, int fromIndex, int toIndex, CommitGroup dragged, CommitGroup target) {
    this.owner = owner;
    this.fromIndex = fromIndex;
    this.toIndex = toIndex;
    this.dragged = dragged;
    this.target = target;
  }

  @Override
  protected void onConfirmed() {
    List commits = new ArrayList(2);
    // Commits keep list order: a dragged group from row 4 onto row 2 gives [dragged, target].
    if (fromIndex > toIndex) {
      commits.add(dragged);
      commits.add(target);
    } else {
      commits.add(target);
      commits.add(dragged);
    }

    String subject = CommitSelections.normalizeSubject(dragged.getKey());
    CommitGroup newValue = new CommitGroup(commits, subject);
    // Inserting first puts the merged group in the target's slot; dragged and target are then
    // removed by identity, wherever they have shifted to.
    owner.commits.add(toIndex, newValue);
    owner.commits.remove(dragged);
    owner.commits.remove(target);
    owner.callback.selectItem(newValue);
  }
}
