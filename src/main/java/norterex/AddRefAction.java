/*
 * Creates a new branch or bookmark as a repository operation. The constructor fixes the name and
 * its kind, and applyToFile, run later with an open session, calls the bookmark or branch command
 * with the sink's output mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AddRefAction extends KeySetOperation {
    private final RefName ref;
    private final boolean bookmark;

    public AddRefAction(@NotNull RepositoryRoot repository, @NotNull RefName ref, boolean bookmark) {
        super(repository);
        this.ref = ref;
        this.bookmark = bookmark;
    }

    @Override
    protected void applyToFile(@NotNull Changeset fileSet, @NotNull CommandSession session, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        // The flag comes from the dialog's radio choice and alone decides which command runs.
        if (this.bookmark) {
            session.bookmark().addBookmark(this.ref, outputSink.getOutputMode());
        } else {
            session.branch().createBranch(this.ref, outputSink.getOutputMode());
        }

    }
}
