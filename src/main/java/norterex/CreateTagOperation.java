/*
 * Creates a tag as a repository operation. It logs the tag name with its overwrite and local
 * flags, then asks the session's tag command to create the tag at the target revision, using the
 * sink's output mode and the progress monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CreateTagOperation extends KeySetOperation {
    private final RefName tagRef;
    private final TextSource2 target;
    private final boolean localOnly;
    private final boolean overwrite;

    public CreateTagOperation(@NotNull RepositoryRoot repository, @NotNull RefName tagRef, @NotNull TextSource2 target, boolean localOnly, boolean overwrite) {
        super(repository);
        this.tagRef = tagRef;
        this.target = target;
        this.localOnly = localOnly;
        // Carries the dialog's overwrite answer, which is false unless the name was taken and the
        // user confirmed the overwrite.
        this.overwrite = overwrite;
    }

    @Override
    protected void applyToFile(@NotNull Changeset fileSet, @NotNull CommandSession session, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        Log.info("Add Tag " + this.tagRef + " (overwriteExistingTag=" + this.overwrite + ", local=\'" + this.localOnly + "\')");
        session.tag().createTag(this.tagRef, this.target, this.localOnly, this.overwrite, outputSink.getOutputMode(), progressMonitor);
    }
}
