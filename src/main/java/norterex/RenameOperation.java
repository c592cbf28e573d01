package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Renames or moves one file or directory of a Mercurial repository with hg rename; both the old
 * and the new path are then marked changed so the views refresh.
 */
public final class RenameOperation extends SingleFileOperation {
    private final UnixPath newPath;

    public RenameOperation(@NotNull Changeset file, @NotNull UnixPath newPath) {
        super(file);
        this.newPath = newPath;
    }

    @Override
    protected void applyToFile(UnixPath path, CommandSession repository, OutputLineSink logger,
                               CollectionChangeListener handler, ProgressMonitor monitor, CancelToken token)
            throws NorteRexException {
        Log.debug("Rename " + path + " to " + this.newPath);
        repository.rename().rename(path, this.newPath, logger.getOutputMode());
        handler.notifyItemChanged(path, DepthLevel.INFINITY, false);
        handler.notifyItemChanged(this.newPath, DepthLevel.INFINITY, false);
    }
}
