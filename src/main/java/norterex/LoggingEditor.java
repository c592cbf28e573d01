package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Writes one verbose log line for each editor call, then forwards the call unchanged to the
 * delegate, as LoggingBranchEditor does for branch editors.
 */
public class LoggingEditor implements DeltaEditor {
    private final DeltaEditor delegate;
    private final LogSink log;

    public LoggingEditor(@NotNull DeltaEditor delegate, @NotNull LogSink log) {
        this.delegate = delegate;
        this.log = log;
    }

    @Override
    public void addWithCopy(@NotNull BranchBinding from, @Nullable String fromPath, long fromRev) {
        logCall("addBranch", from, fromPath, fromRev);
        delegate.addWithCopy(from, fromPath, fromRev);
    }

    @Override
    public void openWithRevision(@NotNull BranchBinding from, long fromRev) {
        logCall("openBranch", from, fromRev);
        delegate.openWithRevision(from, fromRev);
    }

    @Override
    public void flush() {
        logCall("closeBranch");
        delegate.flush();
    }

    @Override
    public void openRootNode(@NotNull BranchBinding target) {
        logCall("deleteBranch");
        delegate.openRootNode(target);
    }

    @Override
    public void targetRevision(long revision) {
        logCall("targetRevision", revision);
        delegate.targetRevision(revision);
    }

    @Override
    public void openRoot(long revision) {
        logCall("openRoot", revision);
        delegate.openRoot(revision);
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        logCall("deleteEntry", path, revision);
        delegate.deleteEntry(path, revision);
    }

    @Override
    public void absentDir(@NotNull String path) {
        logCall("absentDir", path);
        delegate.absentDir(path);
    }

    @Override
    public void absentFile(@NotNull String path) {
        logCall("absentFile", path);
        delegate.absentFile(path);
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        logCall("addDir", path, copyFromPath, copyFromRevision);
        delegate.addDir(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
        logCall("openDir", path, revision);
        delegate.openDir(path, revision);
    }

    @Override
    public void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value) {
        logCall("changeDirProperty", name, value);
        delegate.changeDirProperty(name, value);
    }

    @Override
    public void closeDir() throws IssueException {
        logCall("closeDir");
        delegate.closeDir();
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        logCall("addFile", path, copyFromPath, copyFromRevision);
        delegate.addFile(path, copyFromPath, copyFromRevision);
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        logCall("openFile", path, revision);
        delegate.openFile(path, revision);
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String propertyName, @Nullable SVNPropertyValue value) {
        logCall("changeFileProperty", path, propertyName, value);
        delegate.changeFileProperty(path, propertyName, value);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String textChecksum) throws IssueException {
        logCall("closeFile", path, textChecksum);
        delegate.closeFile(path, textChecksum);
    }

    @Override
    public SVNCommitInfo closeEdit() throws IssueException {
        logCall("closeEdit");
        return delegate.closeEdit();
    }

    @Override
    public void abortEdit() {
        logCall("abortEdit");
        delegate.abortEdit();
    }

    @Override
    public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum) {
        logCall("applyTextDelta", path, baseChecksum);
        delegate.applyTextDelta(path, baseChecksum);
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
        // The diff window is not logged, only the path.
        logCall("textDeltaChunk", path);
        return delegate.textDeltaChunk(path, diffWindow);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        logCall("textDeltaEnd", path);
        delegate.textDeltaEnd(path);
    }

    @Override
    public void finishPending() {
        delegate.finishPending();
    }

    /**
     * The call name and its arguments, separated by spaces, with strings quoted.
     */
    private void logCall(Object... args) {
        final StringBuilder buffer = new StringBuilder();
        for (Object arg : args) {
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            if (arg instanceof String) {
                buffer.append('"').append(arg).append('"');
            } else {
                buffer.append(arg);
            }
        }
        log.verbose(buffer.toString());
    }
}
