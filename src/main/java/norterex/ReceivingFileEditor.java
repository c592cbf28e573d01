/*
 * Receives file contents from an editor drive and hands each finished file to a ChangeReceiver.
 * addFile and openFile choose a source baton and create a fresh ContentBuffer, and applyTextDelta
 * streams delta output into that buffer. closeFile then copies the source, reports the source's
 * revision, or sends the buffer, checking checksums first where content is sent. isAdd and
 * hasCopySource together decide which of these paths closeFile takes, so the calls for one file
 * must run open, then an optional delta, then close, one file at a time. A system property names
 * one path whose steps are logged in detail.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDeltaProcessor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class ReceivingFileEditor extends NoOpEditor {

    private final ChangeReceiver session;
    private final GitSvnRepository repositoryAccess;
    private final SvnRemote workspace;
    private final SVNDeltaProcessor deltaProcessor;

    /**
     * These four flags and configuration are only passed on to ElementFactory when the baton for a
     * copied file is built.
     */
    private final boolean useDiffMode;
    private final boolean useRaw;
    private final boolean useAll;
    private final boolean verbose;
    private final ProgressListener2 progressReporter;
    private final TransferStats dumpTracker;
    /**
     * Source of the current file's content and digest: the empty baton, a baton built from a copy
     * source, or the session's report.
     */
    private Attributes2 currentFile;
    private ContentBuffer fileBuffer;
    /**
     * Together with hasCopySource, decides whether closeFile expects delta output in the buffer;
     * see isTextDeltaPending.
     */
    private boolean isAdd;
    private boolean hasCopySource;
    /**
     * Set when openFile finds no report in the session. closeFile then does nothing, and the delta
     * and property calls assert that the flag is clear.
     */
    private boolean skipped;
    /**
     * Checksum of the produced text, taken either from textDeltaEnd or from the copied content's
     * digest in closeFile.
     */
    private String expectedChecksum;
    private String baseChecksum;
    private long revision;
    private String actualChecksum;
    private final EditFlag configuration;

    public ReceivingFileEditor(ChangeReceiver session, GitSvnRepository repositoryAccess, SvnRemote workspace, EditFlag configuration, ProgressListener2 progressReporter, TransferStats dumpTracker, boolean verbose, boolean useDiffMode, boolean useRaw, boolean useAll) {
        this.session = session;
        this.repositoryAccess = repositoryAccess;
        this.workspace = workspace;
        this.configuration = configuration;
        this.progressReporter = progressReporter;
        this.dumpTracker = dumpTracker;
        this.verbose = verbose;
        this.useDiffMode = useDiffMode;
        this.useRaw = useRaw;
        this.useAll = useAll;

        deltaProcessor = new SVNDeltaProcessor();
        expectedChecksum = null;
        baseChecksum = null;
    }

    @Override
    public void targetRevision(long revision) {
        // Kept for logging, progress events and building copy-source batons.
        this.revision = revision;
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        baseChecksum = null;
        actualChecksum = null;
        // A null copy-from path means a plain add with no source content, so the empty baton is
        // used.
        if (!hasContent(copyFromPath)) {
            currentFile = emptyBaton();
            hasCopySource = false;
        } else {
            copyFromPath = Diagnostics.requireNotNull(copyFromPath);
            // The baton is looked up under the fetch binding of the destination path but built
            // from the copy source. The new node takes the last segment of the destination path as
            // its name.
            currentFile = createFileBaton(workspace.getRemote().getBranchSpec().findFetchBinding(path), PathUtils3.getLastSegment(path), copyFromPath, copyFromRevision);
            hasCopySource = true;
        }
        fileBuffer = new ContentBuffer();
        isAdd = true;
        logAdded(path, copyFromPath, copyFromRevision);
        dumpTracker.increment();
        skipped = false;
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        baseChecksum = null;
        actualChecksum = null;
        // Without a report there is no source for an opened file, so every later call for that
        // file is skipped or asserted against.
        skipped = session.getReport() == null;
        if (skipped) {
            return;
        }
        currentFile = currentFileBaton();
        fileBuffer = new ContentBuffer();
        isAdd = false;
        hasCopySource = false;
        logOpened(path);
        dumpTracker.increment();
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String expectedChecksum) throws IssueException {
        if (skipped) {
            return;
        }
        logClosed(path, expectedChecksum);
        try {
            // There are three cases. Delta output already in the buffer means the buffer is sent.
            // No delta with a repository source means only that source's revision is sent. No
            // delta and no repository source means the source is copied into the buffer first.
            boolean isEmptyContent = !isTextDeltaPending() && currentFile.hasRepositorySource();
            boolean isCopyNeeded = !isTextDeltaPending() && !isEmptyContent;
            if (isCopyNeeded) {
                FileUtils3.copyStream(currentFile.getChecksumStream(), fileBuffer);
            }
            // Both streams are closed before the digest is read, so all reading through the
            // checksum stream has ended by then.
            FileUtils3.closeQuietly(currentFile);
            FileUtils3.closeQuietly(fileBuffer);
            actualChecksum = currentFile.getDigest();
            if (isCopyNeeded) {
                // For a copy the produced text is the source itself, so its digest also serves as
                // the expected checksum.
                this.expectedChecksum = actualChecksum;
            }
            if (isEmptyContent) {
                Diagnostics.getLogger().info("successfully received '" + path + "'");
                // No bytes are sent and no checksum is checked here; the receiver gets the base
                // revision instead.
                sendReport(Diagnostics.requireNotNull(currentFile.getRevision()));
            } else {
                verifyChecksum(path, expectedChecksum);
                Diagnostics.getLogger().info("successfully received '" + path + "' with size=" + fileBuffer.getSize());
                sendFileBuffer(fileBuffer);
            }
            finishFile(path);
        } finally {
            // Runs even when a checksum check throws; by then finishFile has already read the
            // buffer size.
            fileBuffer.discard();
        }
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
        logPropertyChange(path, name, value);
        Diagnostics.assertTrue(!skipped);
    }

    @Override
    public void applyTextDelta(@NotNull String path, String baseChecksum) {
        Diagnostics.assertTrue(!skipped);
        this.baseChecksum = baseChecksum;
        // With the third argument true, SVNDeltaProcessor computes an MD5 of the output, which
        // textDeltaEnd later returns. The current baton's checksum stream is the delta base.
        deltaProcessor.applyTextDelta(currentFile.getChecksumStream(), wrapForDump(fileBuffer, path, revision), true);
        // Marks the file as delta-built, whatever addFile or openFile set, so closeFile sends the
        // buffer and checks both the base and the result checksums.
        isAdd = true;
        hasCopySource = false;
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        Diagnostics.assertTrue(!skipped);
        expectedChecksum = deltaProcessor.textDeltaEnd();
    }

    @Override
    @SneakyThrows
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow window) {
        Diagnostics.assertTrue(!skipped);
        OutputStream stream = deltaProcessor.textDeltaChunk(window);
        // Progress is reported after every window, using the buffer size reached so far.
        reportDump(path);
        return stream;
    }

    @Override
    public void finishPending() {
        // Null check because finishPending may come before any file, or twice.
        if (fileBuffer != null) {
            fileBuffer.discard();
            fileBuffer = null;
        }
    }

    private void logAdded(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        if (!isDumpFile(path)) {
            return;
        }
        Diagnostics.getLogger().debug("Added " + path + (copyFromPath != null ? ", copy-from-path=" + copyFromPath + ", copy-from-revision=" + copyFromRevision : ""));
    }

    private void logOpened(@NotNull String path) {
        if (!isDumpFile(path)) {
            return;
        }
        Diagnostics.getLogger().debug("Opened " + path);
    }

    private void logClosed(@NotNull String path, @Nullable String expectedChecksum) {
        if (!isDumpFile(path)) {
            return;
        }
        Diagnostics.getLogger().debug("Closed " + path + ", expectedChecksum=" + expectedChecksum);
    }

    private void logPropertyChange(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value) {
        if (!isDumpFile(path)) {
            return;
        }
        // Only names that PropertiesManager.isNotWcProperty accepts are logged.
        if (!PropertiesManager.isNotWcProperty(name)) {
            return;
        }
        if (value == null) {
            Diagnostics.getLogger().debug("Property " + name + " is removed from " + path + " near r" + revision);
            return;
        }
        if (value.isString()) {
            Diagnostics.getLogger().debug("Property " + name + " is set to \"" + value.getString() + "\" on " + path + " near r" + revision);
            return;
        }
        if (value.isBinary()) {
            Diagnostics.getLogger().debug("Property " + name + " is set to some binary value on " + path + " near r" + revision);
        }
    }

    @NotNull
    private OutputStream wrapForDump(@NotNull OutputStream stream, @NotNull String path, long revision) {
        if (!isDumpFile(path)) {
            return stream;
        }
        return new DumpOutputStream(stream, path, revision, Diagnostics.getLogger());
    }

    private boolean isDumpFile(@NotNull String path) {
        String dumpPath = dumpFilePath();
        return dumpPath != null && dumpPath.equals(path);
    }

    @Nullable
    private String dumpFilePath() {
        // Names the single path whose add, open, close, property and delta steps are logged; when
        // it is unset, none of this logging happens. The property is read on each call.
        String property = System.getProperty("svngitkit.debug.dump.file");
        if (property == null) {
            return null;
        }
        // Values starting with "/" are normalized before being compared with drive paths; other
        // values are compared as given.
        if (property.startsWith("/")) {
            return PathUtils3.normalize(property);
        }
        return property;
    }

    private boolean hasContent(String path) {
        return path != null;
    }

    private void verifyChecksum(String path, String expectedChecksum) throws IssueException {
        // A delta-built file gets two checks: the caller's expected value against the delta
        // result, and the declared base checksum against the source's digest. Any other file
        // compares the caller's value with the source's digest.
        if (isTextDeltaPending()) {
            checkChecksum(path, expectedChecksum, this.expectedChecksum);
            checkChecksum(path, baseChecksum, actualChecksum);
        } else {
            checkChecksum(path, expectedChecksum, actualChecksum);
        }
    }

    private void sendFileBuffer(@NotNull ContentBuffer buffer) {
        long size = buffer.getSize();
        if (buffer.isInMemory()) {
            // In-memory content is sent directly, with the long size cast to int. Otherwise the
            // buffer is streamed, and the stream is closed even if sending fails.
            sendBytes(buffer.getBytes(), (int) size);
        } else {
            InputStream stream = buffer.openStream(false);
            try {
                sendStream(stream, size);
            } finally {
                FileUtils3.closeQuietly(stream);
            }
        }
    }

    private void sendReport(@NotNull CommitHash commit) {
        // Each of the three send helpers calls session.reset() after handing over its content.
        session.setBaseNode(commit);
        session.reset();
    }

    private void sendBytes(byte[] bytes, int length) {
        session.applyDeltaBytes(bytes, 0, length);
        session.reset();
    }

    private void sendStream(InputStream stream, long size) {
        session.applyDeltaStream(stream, size);
        session.reset();
    }

    private void finishFile(@NotNull String path) {
        reportDump(path);
        // Progress is reported before the size is added to the tracker.
        dumpTracker.add(fileBuffer.getSize());
    }

    private void reportDump(String path) {
        long total = dumpTracker.plus(fileBuffer.getSize());
        progressReporter.onEntry(revision, path, true, EventMessage.RECEIVE_DELTA, total);
    }

    private boolean isTextDeltaPending() {
        // True for a plain add or after applyTextDelta; false for an opened file or a copy that
        // received no delta.
        return !hasCopySource && isAdd;
    }

    @NotNull
    private Attributes2 createFileBaton(BranchBinding branch, String name, @NotNull String fullPath, long copyFromRevision) {
        // A new factory is built on every call from this editor's settings.
        ElementFactory factory = new ElementFactory(repositoryAccess, workspace, configuration, verbose, useDiffMode, useRaw, useAll);
        String parentPath = PathUtils3.getParentPath(fullPath);
        // The element is created from the target revision, the parent path of the copy source and
        // copyFromRevision, then pointed at the copy source's last segment.
        Element element = factory.create(branch, revision, parentPath, copyFromRevision);
        element.setPath(PathUtils3.getLastSegment(fullPath));
        GitTreeEntry node = element.getEntry();
        Attributes2 attributes = element.getAttributes();
        // The node is renamed to the destination name before the session applies it. The element's
        // path is then cleared, with a cast that selects the String overload.
        node.setName(name);
        session.applyNode(node);
        element.setPath((String) null);
        return attributes;
    }

    private Attributes2 currentFileBaton() {
        return session.getReport();
    }

    private Attributes2 emptyBaton() {
        return Attributes2.EMPTY;
    }

    private void checkChecksum(@NotNull String path, @Nullable String expected, @NotNull String actual) throws IssueException {
        // A null or empty expected value skips the check. Otherwise a mismatch raises an
        // IssueException naming the path and both checksums.
        if (expected == null || expected.length() <= 0 || expected.equals(actual)) {
            return;
        }
        throw IssueException.of(IssueType.MAYBE_ISSUE4129, new GitWrapperException("Checksum mismatch in " + path + ": expected " + expected + " but found " + actual));
    }
}
