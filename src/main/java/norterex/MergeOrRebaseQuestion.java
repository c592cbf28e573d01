/*
 * Two-button dialog that asks whether to merge instead of rebase, because a merge commit is among
 * the changes to rebase. The detail text names that commit in shortened form.
 * PullPlanner.resolveMergeCommits shows it through getOption and maps the returned option to
 * merge, rebase or cancellation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeOrRebaseQuestion extends DialogTask {
  final TextSource2 commit;
  final DialogParent context;

  MergeOrRebaseQuestion(TextSource2 commit, DialogParent context) {
    this.commit = commit;
    this.context = context;
  }

  @Override
  @NotNull
  protected BaseDialog createDialog() {
    TwoButtonDialog dialog = new TwoButtonDialog(
            PullStrings.getMergeOrRebaseTitle(),
            "Do you want to merge your local changes instead of rebasing?",
            "Amongst the changes to rebase there is merge-commit " + ShortSha.shortenSource(this.commit) + ". "
                    + "Rebasing merge-commits can easily cause troubles.",
            "Merge",
            "Rebase",
            true,
            true,
            this.context);
    if (dialog == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return dialog;
  }
}
