/*
 * Sets the phase of the revision named by ref in one repository root, running the session's phase
 * command with the output mode taken from the output sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SetPhaseOperation extends KeySetOperation {

    private final TextSource2 ref;
    private final FileChanges phase;

    public SetPhaseOperation(@NotNull RepositoryRoot root,
            @NotNull TextSource2 ref, @NotNull FileChanges phase) {
        super(root);

        this.ref = ref;
        this.phase = phase;
    }

    @Override
    protected void applyToFile(@NotNull Changeset root,
            @NotNull CommandSession session, @NotNull OutputLineSink output,
            @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor,
            @NotNull CancelToken token) throws NorteRexException {
        // Only ref, phase and the output mode reach the command; the listener is not notified of
        // any change here.
        session.phase().setPhase(ref, phase, output.getOutputMode());
    }
}
