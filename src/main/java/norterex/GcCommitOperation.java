/*
 * Commits the staged changes of one repository as an asynchronous operation. collectChanges first
 * gathers changes and records the amend state in the shared checker. perform later hands a
 * staged-only status and that same checker to the owning commit action, so collectChanges must run
 * before perform.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GcCommitOperation extends AsyncOperation {

  private final AmendChecker state = new AmendChecker();

  final KeyedSource target;
  final GcOptionHandler parent;

  GcCommitOperation(GcOptionHandler handler, Changeset changeset, Runnable onCommitted, TrackingSettings trackingSettings, KeyedSource target) {
    super(changeset, onCommitted, trackingSettings);
    this.parent = handler;
    this.target = target;
  }

  @Override
  protected void collectChanges(@NotNull final ClientEnvironment e,
                                @NotNull final ProgressMonitor monitor,
                                @NotNull final CancelToken cancel) throws NorteRexException {
    super.collectChanges(e, monitor, cancel);

    state.checkAmend(e, parent.owner.repositoryContext, cancel);
  }

  @Override
  protected void perform(@NotNull final StatusResult2 firstLocalVersion, @Nullable final String message, @Nullable final AppRegistry registry) {
    // StatusResult2.stagedOnly derives a status limited to staged entries, and that one object is
    // passed in both status positions of doCommit.
    final StatusResult2 prepared = StatusResult2.stagedOnly(firstLocalVersion);
    parent.owner.doCommit(target.getSource(), prepared, prepared, true, null, message, registry, state, parent.dialogParent);
  }

}
