package norterex;

/**
 * Records a conflict flag on the shared request, then forwards to the wrapped listener.
 */
class CherryPickCallback2 extends DelegatingCommandListener {
  final CancelCallback conflicts;
  final CherryPickExecutor owner;

  CherryPickCallback2(final CherryPickExecutor owner, final CommandListener listener, final CancelCallback conflicts) {
    super(listener);
    this.owner = owner;
    this.conflicts = conflicts;
  }

  @Override
  public void onFinished() {
    // The flag is set on every finish callback, not only when conflicts are reported.
    this.conflicts.set(true);
    super.onFinished();
  }
}
