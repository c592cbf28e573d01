/*
 * Closes one head revision through a commit session. If the current branch is already that head,
 * it commits the close directly. Otherwise it updates to the head, commits the close, and then
 * updates back to where the working copy was.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CloseHeadOperation extends KeySetOperation {
    private final TextSource2 head;

    public CloseHeadOperation(@NotNull RepositoryRoot repository, @NotNull TextSource2 head) {
        super(repository);
        this.head = head;
    }

    @Override
    protected void applyToFile(@NotNull Changeset fileSet, @NotNull CommandSession session, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        RefName currentHead = session.getSession().getCommittedBranch();
        RefName currentBranch = session.getSession().getCurrentBranch();
        CommandListener options = outputSink.getOutputMode();
        if (currentBranch != null && currentBranch.equals(this.head)) {
            session.commit().commitCloseBranch("<closed>", options, progressMonitor, cancelToken);
        } else {
            // Switch to the head, close it, then switch back to where we were
            session.update().update(CheckoutMode.CHECK, new LabeledValue(this.head), options, progressMonitor, cancelToken);
            session.commit().commitCloseBranch("<closed>", options, progressMonitor, cancelToken);
            // The return target prefers the committed branch, then the current branch, then the
            // session's head revision wrapped in a LabeledValue, so some target exists even when
            // neither branch is known.
            Pathed target = currentHead != null ? currentHead : (currentBranch != null ? currentBranch : new LabeledValue(session.getSession().getHeadRevision()));
            session.update().update(CheckoutMode.CHECK, target, options, progressMonitor, cancelToken);
        }

    }
}
