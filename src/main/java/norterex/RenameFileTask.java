/*
 * Moves one path to a new path with the Git move command, then reports both the old and the new
 * path as changed at infinite depth so listeners refresh each side.
 */
package norterex;

final class RenameFileTask extends PathTask {
    private final UnixPath newPath;

    public RenameFileTask(Changeset changeset, UnixPath newPath) {
        super(changeset);
        this.newPath = newPath;
    }

    @Override
    protected void execute(UnixPath oldPath, ClientEnvironment environment, OutputLineSink output, CollectionChangeListener changeListener, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
        Log.debug("Rename " + oldPath + " to " + this.newPath);
        environment.getGitMoveCommand().move(oldPath, this.newPath, output.getOutputMode());
        changeListener.notifyItemChanged(oldPath, DepthLevel.INFINITY, false);
        changeListener.notifyItemChanged(this.newPath, DepthLevel.INFINITY, false);
    }
}
