package norterex;

/**
 * Records a conflict flag on the shared request, then forwards to the wrapped listener.
 */
class CherryPickCallback2 extends DelegatingCommandListener {
  final HostRequest conflicts;
  final CherryPickExecutor owner;

  CherryPickCallback2(final CherryPickExecutor owner, final BranchOptions listener, final HostRequest conflicts) {
    super(listener);
    this.owner = owner;
    this.conflicts = conflicts;
  }

  @Override
  public void onFinished() {
    // The flag is set on every finish callback, not only when conflicts are reported.
    this.conflicts.setConflicts(true);
    super.onFinished();
  }
}
