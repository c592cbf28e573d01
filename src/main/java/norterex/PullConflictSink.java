/*
 * Listener for pull command output. It flags git's refusal to rebase over a working tree that is
 * not up to date as a warning. When the base class gives no message, exit code 1 becomes a
 * merge-conflict message unless the strategy is REBASE. Example: code 1 with MERGE_COMMIT gives
 * the conflict text; code 1 with REBASE gives null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class PullConflictSink extends CallbackAdapter {
  final PullPlanner owner;
  final PullStrategy strategy;

  PullConflictSink(PullPlanner owner, CommandListener handler, ProgressTracker tracker, PullStrategy strategy) {
    super(handler, tracker);
    this.owner = owner;
    this.strategy = strategy;
  }

  @Override
  protected boolean isWarning(String line) {
    return line.equals("refusing to pull with rebase: your working tree is not up-to-date");
  }

  @Override
  @Nullable
  public String getOutput(int code) {
    String superMessage = super.getOutput(code);
    if (superMessage != null) {
      return superMessage;
    } else {
      return code == 1 && strategy != PullStrategy.REBASE ? "Merging the remote changes failed with conflicts." : null;
    }
  }
}
