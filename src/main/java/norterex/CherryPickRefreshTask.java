package norterex;

/**
 * Deferred continuation that calls loadCommits with the stored flag.
 */
class CherryPickRefreshTask implements Runnable {
  CherryPickRefreshTask(CherryPickCommitChooser parent, boolean continueAfter) {
    this.owner = parent;
    this.flag = continueAfter;
  }

  @Override
  public void run() {
    this.owner.loadCommits(this.flag);
  }

  final CherryPickCommitChooser owner;
  final boolean flag;
}
