/*
 * Guards actions that rewrite commits: the action runs at once when none of the given commits is
 * pushed, and otherwise only after the user confirms a warning dialog.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class PushedCommitGuard {
  private final DialogParent owner;

  public PushedCommitGuard(final DialogParent owner) {
    this.owner = owner;
  }

  public void confirmModifyPushed(final @NotNull Collection commits, final @NotNull Runnable action) {
    boolean hasPushedCommits = false;
    // Scans the whole collection; each element must be an EditableCommit, and an empty collection
    // counts as not pushed, so the action runs directly.
    final Iterator iterator = commits.iterator();
    while (iterator.hasNext()) {
      final EditableCommit commit = (EditableCommit)iterator.next();
      hasPushedCommits |= commit.isPushed();
    }
    if (!hasPushedCommits) {
      action.run();
      return;
    }
    final CheckboxDialog dialog = new CheckboxDialog(
      "Journal",
      "Do you want to modify commits which are already pushed?",
      "Commits which are already pushed are known to other users and may have been used by them to build theirs commits upon. When modifying such commits, these users may run into unexpected conflicts later.",
      "Modify Pushed Commits", true,
      null, this.owner
    );
    dialog.showAndRunOnConfirm(new PushedCommitConfirmCallback(this, action));
  }
}
