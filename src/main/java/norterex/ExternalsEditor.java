/*
 * Turns DeltaEditor calls into ChangeReceiver calls, passing only the last path segment as a name.
 * The receiver learns the directory structure only through its enter and leave calls. An added
 * directory with a copy source is first rebuilt from that source with a new BranchTreeBuilder2 and
 * applied as a single entry. An opened branch seeds the receiver's base tree from the commit at
 * the given revision. targetRevision should arrive before the copy calls, because they pass the
 * stored target revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class ExternalsEditor extends NoOpEditor {

    private final GitSvnRepository repository;
    private final SvnRemote remote;
    private final boolean ignoreExternals;
    private final boolean followCopies;
    private final boolean detectRenames;
    private final boolean checkMerges;
    private final ChangeReceiver receiver;
    /**
     * Set by targetRevision and zero until then.
     */
    private long targetRev;
    private final EditFlag options;

    public ExternalsEditor(ChangeReceiver receiver, GitSvnRepository repository, SvnRemote remote, EditFlag options,
                           boolean checkMerges, boolean ignoreExternals, boolean followCopies, boolean detectRenames) {
        this.repository = repository;
        this.remote = remote;
        this.options = options;
        this.receiver = receiver;
        this.checkMerges = checkMerges;
        this.ignoreExternals = ignoreExternals;
        this.followCopies = followCopies;
        this.detectRenames = detectRenames;
    }

    @Override
    public void targetRevision(long revision) {
        this.targetRev = revision;
    }

    @Override
    public void addWithCopy(@NotNull BranchBinding from, @Nullable String fromPath, long fromRev) {
        // Without a source path the revision becomes -1, so a copy with no path never carries a
        // revision.
        receiver.copyFrom(from, targetRev, fromPath, fromPath == null ? -1 : fromRev);
    }

    @Override
    public void openWithRevision(@NotNull BranchBinding from, long fromRev) {
        // The commit is null when the branch has none at that revision. The copy is recorded
        // either way, but the base only when a commit is found.
        CommitHash commitId = remote.getBranch(from.getRemoteRef()).getAt(fromRev);
        receiver.copyFrom(from, targetRev, null, fromRev);
        if (commitId != null) {
            CommitHash rootId = repository.getTreeId(commitId);
            receiver.setBaseNode(rootId);
        }

    }

    @Override
    public void flush() {
    }

    @Override
    public void openRootNode(@NotNull BranchBinding target) {
        super.openRootNode(target);
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        // Only the final segment is used. For example, trunk/src/a.txt deletes a.txt from the
        // receiver's current directory.
        String name = PathUtils3.getLastSegment(path);
        receiver.deletePath(name);
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String fromPath, long revision) {
        String name = PathUtils3.getLastSegment(path);
        // The copied content is applied under the new name before the receiver enters the
        // directory, which is entered with force set.
        replayCopy(name, fromPath, revision);
        receiver.enterDirectory(name, false, true);
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
        String name = PathUtils3.getLastSegment(path);
        receiver.enterDirectory(name, false, false);
    }

    @Override
    public void closeDir() {
        receiver.leaveDirectory();
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String fromPath, long revision) {
        String name = PathUtils3.getLastSegment(path);
        // Added files are entered with force and without merge; openFile below does the reverse.
        receiver.enterFile(name, false, true);
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        String name = PathUtils3.getLastSegment(path);
        receiver.enterFile(name, true, false);
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
        receiver.setFileProperty(name, value);
    }

    @Override
    public void changeDirProperty(@NotNull String path, SVNPropertyValue value) {
        // The argument named path here is the property name, and it is forwarded as such.
        receiver.setDirProperty(path, value);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String textChecksum) {
        receiver.leaveFile();
    }

    private void replayCopy(String path, String fromPath, long revision) {
        // Does nothing when there is no copy source.
        if (fromPath != null) {
            // Replays from a new builder with no target binding and revision -1, so the source
            // tree is built from the remote without using this editor's receiver.
            Element sourceNode =
                    new BranchTreeBuilder2(repository, remote, options, checkMerges, ignoreExternals, followCopies,
                            detectRenames).replayToPath(null, -1, fromPath, revision);
            sourceNode.prepare();
            GitTreeEntry sourceEntry = sourceNode.getEntry();
            // The node's path is cleared and its entry renamed to the destination name before the
            // receiver takes it.
            sourceNode.setPath(null);
            sourceEntry.setName(path);
            receiver.applyNode(sourceEntry);
        }
    }
}
