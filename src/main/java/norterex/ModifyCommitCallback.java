/*
 * Turns the modify/split dialog answer into a rebase: the primary button means modify, the
 * secondary means split.
 */
package norterex;

class ModifyCommitCallback extends TwoOptionHandler {
  final TextSource2 commit;
  final EditableCommit entry;
  final ModifyCommitAction owner;

  ModifyCommitCallback(final ModifyCommitAction owner, final TextSource2 commit, final EditableCommit entry) {
    this.owner = owner;
    this.commit = commit;
    this.entry = entry;
  }

  @Override
  protected void onPrimary() {
    this.applyChoice(false);
  }

  @Override
  protected void onSecondary() {
    this.applyChoice(true);
  }

  private void applyChoice(final boolean split) {
    // Stored inverted, so true means modify, which the next dialog reads as its initial choice.
    this.owner.context.getSettings().setBoolean("modifyNotSplit", !split);
    RebaseActions.rebaseOntoCommit(this.commit, split, this.entry.getRepository(), this.owner.repository, this.owner.context);
  }
}
