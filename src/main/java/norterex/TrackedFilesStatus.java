/*
 * Takes a one-time status snapshot of a repository's tracked files when constructed. A non-bare
 * repository gets a StatusScanner built from its index, which then scans the whole tree; a bare
 * repository gets none. The query methods read only that scanner. getEntries and hasChanges turn
 * every node with an index or HEAD id into a TrackedEntry, and getEntry looks up a single path.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackedFilesStatus {

    // null if bare repository
    private final @Nullable StatusScanner statusTree;

    public static TrackedFilesStatus open(@NotNull GitRepositoryHandle repo, @NotNull CancelFlag monitor) {
        return new TrackedFilesStatus(repo, monitor);
    }

    @SneakyThrows
    private TrackedFilesStatus(@NotNull final GitRepositoryHandle repo, @NotNull CancelFlag monitor) {
        // core.ignorecase, false when unset, is read first so the whole-tree path filter uses the
        // same case rule.
        final boolean ignoreCase = GitRepositoryHandle.getBooleanConfig(repo.getRepository(), "core", "ignorecase", false);
        try {
            // This never-taken throw makes the IOException catch below legal; the calls inside can
            // throw it without declaring it, and it is rethrown as NorteRexException.
            if (false) throw (IOException) null;
            final Repository repository = repo.getRepository();
            if (!repository.isBare()) {
                // The root path with infinite depth selects the whole work tree.
                final ScanPathFilter repoPathFilter = new ScanPathFilter(Collections.singleton(
                    new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)
                ), ignoreCase);

                this.statusTree = StatusScanner.create(Assertions.checkNotNull(repo.getIndex(true)).getIndex(), repository, repo.getFs());
                statusTree.scan(repoPathFilter, false, true, false, repository, monitor, new StatusTimer());
            } else {
                this.statusTree = null;
            }
        } catch (IOException ex) {
            throw new NorteRexException(ex);
        }
    }

    public boolean hasChanges() {
        if (statusTree == null) {
            return false;
        }
        // The full entry list is built first, then the method returns on the first entry whose
        // index status is not UNCHANGED.
        for (TrackedEntry e : collectEntries(statusTree)) {
            if (e != null && e.getIndexStatus().getType() != IndexStatusType.UNCHANGED) {
                return true;
            }
        }
        return false;
    }

    public Collection<TrackedEntry> getEntries() {
        return statusTree == null ? Collections.emptyList() : collectEntries(statusTree);
    }

    public @Nullable TrackedEntry getEntry(UnixPath repoPath) {
        if (statusTree == null) {
            return null;
        }
        return findEntry(repoPath, statusTree);
    }

    private static @Nullable TrackedEntry findEntry(UnixPath repoPath, StatusScanner statusTree) {
        final TreeEntry3 node = statusTree.createFileStatus(repoPath).getPrimary(false);
        if (node == null) {
            return null;
        }
        return toEntry(node);
    }

    private static List<TrackedEntry> collectEntries(StatusScanner statusTree) {
        final List<TrackedEntry> result = new ArrayList<>();
        // The list is returned as soon as addListener returns, so it holds only the nodes handed
        // to the listener during that call.
        statusTree.addListener((final TreeNode7 node) -> {
            // Nodes without index and HEAD ids are skipped, since EntryInfo requires at least one
            // of them.
            if (node.getIndexId() == null && node.getHeadId() == null) {
                return;
            }
            result.add(toEntry(node));
        });
        return result;
    }

    private static @NotNull TrackedEntry toEntry(TreeEntry3 node) {
        final IndexStatusType changeKind2 = Assertions.checkNotNull(StatusScanner.getChangeKind(node));
        // The index mode is used when an index id exists, otherwise the HEAD mode.
        final FileMode fileMode = node.getIndexId() != null ? node.getIndexMode() : node.getHeadMode();
        return new TrackedEntry(node.getPath(),
                new EntryInfo(changeKind2, node.getIndexId(), node.getHeadId(), fileMode,
                              StatusScanner.getIndexChange(node), node.isDirectory(), node.isSkipWorktree()),
                node.getType() == TreeEntryType.submodule);
    }
}
