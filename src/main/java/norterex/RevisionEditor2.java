/*
 * Receives a stream of tree edits and applies them to a BranchTreeBuilder2 session, which copyFrom
 * creates anew with the repository, remote, filter and mode flags given to the constructor. Most
 * other callbacks act on the session's current or parent node, so copyFrom must run before them.
 * Enter and leave calls push and pop paths and prepare nodes. Delta calls write blob content to
 * the repository and record the resulting hash on the current entry. currentRevision holds the
 * object id captured by reset until an enter or leave call clears it.
 */
package norterex;

import java.io.InputStream;

import lombok.SneakyThrows;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class RevisionEditor2 implements ChangeReceiver {
    private final GitSvnRepository repository;
    private final SvnRemote workspace;
    private final EditFlag pathFilter;

    /**
     * These four mode flags are only passed on to each new session built in copyFrom.
     */
    private final boolean detachedMode;
    private final boolean bareMode;
    private final boolean indexMode;
    private final boolean compatMode;
    
    /**
     * Null until copyFrom runs, and replaced on each later copyFrom.
     */
    private BranchTreeBuilder2 session;
    /**
     * Set by reset and preferred by getNode over the current entry's commit.
     */
    private CommitHash currentRevision;
    /**
     * Set by setStrict, passed to each new session, and logged in diagnostics.
     */
    private boolean firstFetch;
    /**
     * Handed to the session only at the next copyFrom, so a later setCallback does not reach a
     * session already built.
     */
    private PropertyRuleSet listener;

    public RevisionEditor2(
            GitSvnRepository repository, SvnRemote workspace, EditFlag pathFilter,
            boolean detachedMode, boolean bareMode, boolean indexMode, boolean compatMode) {
        this.repository = repository;
        this.workspace = workspace;
        this.detachedMode = detachedMode;
        this.bareMode = bareMode;
        this.indexMode = indexMode;
        this.compatMode = compatMode;

        session = null;
        currentRevision = null;

        listener = null;
        this.pathFilter = pathFilter;
    }

    @Override
    public void enterDirectory(String path, boolean exists, boolean checkExists) {
        // The current node takes the path before the session descends into it.
        Element current = session.currentNode();
        current.setPath(path);
        session.pushPath(path);
        currentRevision = null;
    }

    @Override
    public void leaveDirectory() {
        // The path is popped before the node that is then current gets prepared.
        session.popPath();
        session.currentNode().prepare();
        currentRevision = null;
    }

    @Override
    public void enterFile(String path, boolean exists, boolean checkExists) {
        Element current = session.currentNode();
        current.setPath(path);

        // checkExistence throws when the entry contradicts the caller's exists or checkExists
        // flags. When there was no prior file, the node is cleared and becomes a new FILE entry
        // named by path.
        boolean previousFile = checkExistence(path, exists, checkExists, current.getEntry());
        if (!previousFile) {
            current.clearState();
            current.getEntry().setStatus(EntryType.FILE);
            current.getEntry().setName(path);
        }
        currentRevision = null;
    }

    @Override
    public void leaveFile() {
        Element current = session.currentNode();
        current.prepare();
        currentRevision = null;
    }

    @Override
    public void deletePath(String path) {
        Element current = session.currentNode();
        current.setPath(path);
        // Deletion swaps in GitTreeEntry.NULL_NODE and prepares the node at once, without pushing
        // a path.
        current.setEntry(GitTreeEntry.NULL_NODE);
        current.prepare();
    }

    @Override
    public void setBaseNode(CommitHash node) {
        Element current = session.currentNode();
        GitTreeEntry treeEntry = current.getEntry();
        treeEntry.setCommit(node);
    }

    @Override
    public void applyNode(GitTreeEntry treeNode) {
        Element current = session.currentNode();
        current.setEntry(treeNode);
    }

    @Override
    public CommitHash getNode() {
        if (currentRevision != null) {
            return currentRevision;
        }
        return session.currentNode().getEntry().getCommit();
    }

    @Override
    public void reset() {
        // The object id is captured before any finish, so getNode can still return it. At the
        // root, reset also finishes the session.
        currentRevision = session.currentNode().getObjectId();

        if (session.isAtRoot()) {
            session.finish();
        }
    }

    @Override
    public void applyDeltaBytes(byte[] bytes, final int offset, final int length) {
        // Each call writes the given range as a blob and sets its hash on the current entry,
        // replacing any earlier hash.
        CommitHash node = repository.writeBlobRange(bytes, offset, length);
        Element currentNode = session.currentNode();
        GitTreeEntry treeEntry = currentNode.getEntry();
        treeEntry.setCommit(node);
    }

    @Override
    public void applyDeltaStream(InputStream stream, long length) {
        // The stream and length go straight to the repository; the stream is not closed here.
        CommitHash node = repository.writeBlobStream(stream, length);
        Element current = session.currentNode();
        GitTreeEntry treeNode = current.getEntry();
        treeNode.setCommit(node);
    }

    @Override
    public boolean hasChanges() {
        // Delegates to the session's root check, so it needs a session from copyFrom.
        return session.isAtRoot();
    }

    @Override
    public void setFileProperty(String property, SVNPropertyValue value) {
        Element current = session.currentNode();
        current.setProperty(property, value);
    }

    @Override
    public void setDirProperty(String property, SVNPropertyValue value) {
        // Directory properties go to the parent node, while file properties go to the current
        // node.
        Element parent = session.parentNode();
        parent.setProperty(property, value);
    }

    @Override
    public void setCallback(PropertyRuleSet callback) {
        listener = callback;
    }

    @Override
    public void setStrict(boolean strict) {
        firstFetch = strict;
    }

    @Override
    public void commit() {
        // The only session callback that tolerates a missing session.
        if (session != null) session.finish();
    }

    @Override
    public void abort() {
        Element current = session.currentNode();
        current.reset();
    }

    @Override
    public Attributes2 getReport() {
        Element current = session.currentNode();
        return current.getAttributes();
    }

    @Override
    public void copyFrom(final BranchBinding binding, long oldRevision, String from, long newRevision) {
        // Builds a fresh session for each copy and gives it the stored callback and strict flag
        // before replaying. With no source path, newRevision -1 selects replayRoot and any other
        // value selects replayBetween on the same binding. With a source path, replayToPath is
        // used.
        session = new BranchTreeBuilder2(repository, workspace, pathFilter,
                detachedMode, bareMode, indexMode, compatMode);
        if (listener != null) {
            session.setPendingCallback(listener);
        }
        session.setStrict(firstFetch);
        if (from == null) {
            if (newRevision != -1) {
                session.replayBetween(binding, oldRevision, binding, newRevision);
            } else {
                session.replayRoot(binding, oldRevision, binding, newRevision);
            }
        } else {
            session.replayToPath(binding, oldRevision, from, newRevision);
        }
        session.currentNode().prepare();
    }

    @SneakyThrows
    private boolean checkExistence(String path, boolean exists, boolean checkExists, GitTreeEntry entry) {
        // An entry that is not expanded counts as a prior file. exists without a prior file, or
        // checkExists with one, logs state and throws IssueException through @SneakyThrows.
        boolean previousFile = !entry.isExpanded();
        if (exists && !previousFile) {
            logDiagnostics();
            throw new IssueException(IssueType.MAYBE_ISSUE4129,
                    describeEntry(entry) + " " + path + " doesn't exist but should");
        } else if (checkExists && previousFile) {
            logDiagnostics();
            throw new IssueException(IssueType.MAYBE_ISSUE4129,
                    describeEntry(entry) + " " + path + " exists but shouldn't");
        }
        return previousFile;
    }

    /**
     * Logs remote and repository state, then lists entry names from the current node until it
     * reaches an expanded entry. Any failure is logged and swallowed, so the caller still throws
     * its IssueException.
     */
    private void logDiagnostics() {
        try {
            Diagnostics.getLogger().debug("Remote=" + workspace.getRemoteId() +
                    ", latestFetchedRevision=" + workspace.getLastRevision() +
                    ", firstFetch=" + firstFetch +
                    ", detachedState=" + repository.hasSvnRemoteHead() +
                    ", hasIndex=" + (!repository.isBare() && !repository.isIndexAbsent()) +
                    ", bare=" + repository.isBare() +
                    ", compatibilityMode=" + repository.isCompatibilityMode());
            Element current = session.currentNode();
            current.open();
            StringBuilder sb = new StringBuilder();
            while (true) {
                current.advance();
                GitTreeEntry entry = current.getEntry();
                if (entry.isExpanded()) {
                    break;
                }
                sb.append(entry.getName()).append('\n');
            }
            Diagnostics.getLogger().debug("Current directory contents: " + sb);
            Diagnostics.getLogger().debug("Current directory name: " + session.currentPath());
        } catch (Throwable e1) {
            Diagnostics.getLogger().error(e1.getMessage(), e1);
        }
    }

    private String describeEntry(GitTreeEntry entry) {
        // Entries whose status is not a tree are called File; all others are called Directory.
        return entry.getStatus().isNotTree() ? "File" : "Directory";

    }
}
