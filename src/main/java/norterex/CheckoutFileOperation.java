/*
 * Writes one file's content, as of a commit or as of the state before it, to a local file the user
 * chose. SaveFileCallback schedules it with the change entry, the target file, the before/after
 * flag, the work tree and an environment factory. execute opens a client environment for the work
 * tree and picks which commit and path to read. It creates the target's parent directories, writes
 * the blob to a temporary file and replaces the target with it. It then notifies the file monitor
 * that the target changed.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CheckoutFileOperation extends AbstractCommand2 {
    private final ChangeEntry3 request;
    private final File target;
    private final boolean fromPrevious;
    private final RepositoryRoot workTree;
    private final EnvironmentFactory environment;

    public CheckoutFileOperation(@NotNull ChangeEntry3 request, File target, boolean fromPrevious, RepositoryRoot workTree, EnvironmentFactory environment) {
        if (request == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        this.request = request;
        this.target = target;
        this.fromPrevious = fromPrevious;
        this.workTree = workTree;
        this.environment = environment;
    }

    @Override
    @Nullable
    protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
        if (monitor == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (token == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        // The kind is always cast to CommitRevisionTarget, even when fromPrevious is set, so any
        // other kind fails here with ClassCastException.
        TextSource2 commitSource = ((CommitRevisionTarget)this.request.getKind()).getTarget();
        UnixPath unixPath = this.request.getCommit();
        // try-with-resources closes the client environment after the content is written and the
        // monitor notified, also when an exception escapes.
        try (ClientEnvironment repositoryEnvironment = this.environment.createClientEnvironment(this.workTree)) {
            SourcedPath sourcedPath;
            if (this.fromPrevious) {
                // the state before the commit lives at the entry's previous path
                BlockSplit<UnixPath, RevisionTarget> blockSplit = ChangeEntry3.toPathAndKind(this.request);
                // toPathAndKind returns null when the entry has no previous path, so there is no
                // before-state to read and the operation aborts.
                if (blockSplit == null) {
                    throw new NorteRexException(this.request.getKind() + " has no previous path");
                }
                CommitRevisionTarget commitTarget = (CommitRevisionTarget)blockSplit.getSecond();
                sourcedPath = new SourcedPath(commitTarget.getTarget(), blockSplit.getFirst());
            } else {
                sourcedPath = new SourcedPath(commitSource, unixPath);
            }
            File parentFile = this.target.getParentFile();
            // A target with no parent (a bare relative name) skips this step. Otherwise missing
            // directories are created, and a failed mkdirs aborts before any content is read.
            if (parentFile != null && !parentFile.isDirectory() && !parentFile.mkdirs()) {
                throw new NorteRexException("Could not create directory '" + parentFile + "'.");
            }
            // The content goes to a temporary file first, so the target itself is only changed
            // once the blob has been read.
            File tempFile = CompareFilesTask.createCompareFile(sourcedPath.getPath(), TreeRef.ofCommit(sourcedPath.getSource()), true, repositoryEnvironment, null, true);
            try {
                FileUtils2.replaceFile(tempFile, this.target);
                // The result of delete is ignored, so a temp file that cannot be removed does not
                // fail the checkout.
                tempFile.delete();
            }
            catch (IOException e) {
                throw new NorteRexException("Could not check out '" + this.target + "'.", e);
            }
            // Marks the written target as changed and then refreshes the monitor, so open views
            // see the new content.
            FileMonitorController.fileChanged(this.target, DepthLevel.EMPTY);
            FileMonitorController.refreshAll();
        }
        return null;
    }
}
