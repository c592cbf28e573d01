package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes one bookmark of a repository through the command session.
 */
final class DeleteBookmarkOperation extends KeySetOperation {
    private final RefName bookmark;

    public DeleteBookmarkOperation(@NotNull RepositoryRoot repository, @NotNull RefName bookmark) {
        super(repository);
        this.bookmark = bookmark;
    }

    @Override
    protected void applyToFile(@NotNull Changeset fileSet, @NotNull CommandSession session, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        session.bookmark().deleteBookmark(this.bookmark, outputSink.getOutputMode());
    }
}
