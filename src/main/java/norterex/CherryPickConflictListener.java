package norterex;

/**
 * Records a conflict flag on the shared request, then forwards to the wrapped listener.
 */
class CherryPickConflictListener extends DelegatingCommandListener {
  final CancelCallback conflicts;
  final CherryPickExecutor owner;

  CherryPickConflictListener(final CherryPickExecutor owner, final CommandListener listener, final CancelCallback conflicts) {
    super(listener);
    this.owner = owner;
    this.conflicts = conflicts;
  }

  @Override
  public void flush() {
    // The command reports conflicts through flush, so the flag marks that the pick conflicted.
    this.conflicts.set(true);
    super.flush();
  }
}
