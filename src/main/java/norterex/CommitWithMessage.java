/*
 * Commits the pending message for a changeset root with files added and removed, then clears the
 * stored message and reports the root as changed to unlimited depth.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitWithMessage extends KeySetOperation {
    private final HgPendingMessage pendingMessage;

    public CommitWithMessage(@NotNull RepositoryRoot root,
            @NotNull HgPendingMessage pendingMessage) {
        super(root);
        this.pendingMessage = pendingMessage;
    }

    @Override
    protected void applyToFile(@NotNull Changeset root,
            @NotNull CommandSession session, @NotNull OutputLineSink output,
            @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor,
            @NotNull CancelToken token)
        throws NorteRexException {

        log.info("Commit " + root);

        session.commit().commitAddRemove(pendingMessage.getMessage(), output.getOutputMode(),
                monitor, token);

        // Clearing runs only after commitAddRemove returns, so if the commit throws, the message
        // stays in memory and in its file for another attempt.
        pendingMessage.clear();
        listener.notifyChanged(root, DepthLevel.INFINITY, false);
    }
}
