/*
 * Visits the model tree for TreeUpdater.applyRenames, filling two of its collections while
 * registering rename candidates. Entries that already carry a rename source go into
 * collectedEntries. Entries that are added or removed in the index, or untracked or missing in the
 * working tree, and that lie outside the scan factory's span are passed to the owner's rename
 * detector as StatusChanges. They are also stored in pendingEntries under their root path. The set
 * and map belong to the caller and are filled in place.
 */
package norterex;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ModelFileCollector implements NodeVisitor {

    final Set collectedEntries;
    final ScanFactory pathFilter;
    final Map pendingEntries;
    final TreeUpdater owner;

    ModelFileCollector(TreeUpdater owner, Set collectedEntries, ScanFactory pathFilter, Map pendingEntries) {
        this.owner = owner;
        this.collectedEntries = collectedEntries;
        this.pathFilter = pathFilter;
        this.pendingEntries = pendingEntries;
    }

    @Override
    public VisitResult visit(@NotNull NodeCollection nodes) {
        ModelNode2 node = nodes.getOwner();
        // A modified node other than the root is not descended into, so nothing below it is
        // collected.
        if (node != owner.rootNode && node.isModified()) {
            return VisitResult.SKIP;
        }

        for (Iterator iterator = nodes.getSortedItems().iterator(); iterator.hasNext();) {
            StatusEntryNode entry = (StatusEntryNode) iterator.next();

            // Entries with an extra value are skipped before any other check, including the source
            // check.
            if (entry.getExtra() != null) {
                continue;
            }

            // Entries with a rename source are still checked below, so one entry can be both
            // collected and registered as a candidate.
            if (entry.getSource() != null) {
                collectedEntries.add(entry);
            }

            // A submodule entry carries a submodule status instead of a file status and is no
            // rename candidate.
            if (entry.getDetail() != null) {
                continue;
            }

            FileStatusType fileStatus = Assertions.checkNotNull(entry.getFileStatusType());
            EntryInfo info = entry.getMode();
            IndexStatusType kind = entry.getKey();

            // Only index ADDED or REMOVED, or working-tree UNTRACKED or MISSING, entries go on.
            if (kind != IndexStatusType.ADDED && kind != IndexStatusType.REMOVED && fileStatus != FileStatusType.UNTRACKED && fileStatus != FileStatusType.MISSING) {
                continue;
            }

            UnixPath path = entry.getRootPath();
            // Paths the scan factory spans are skipped, so only entries outside that span come
            // from the model.
            if (pathFilter.spans(path, true)) {
                continue;
            }

            Logger2 LOG = TreeUpdater.LOG;
            LOG.debug(() -> "Adding model file "+ entry.getPath() + " [" + kind + "," + fileStatus + "]");

            UnixPath indexPath = entry.getIndexPath();
            // The index kind is checked before the working-tree status, so an entry that is ADDED
            // and also MISSING registers once, as added. Added and missing entries pass
            // getObjectId(true), removed entries pass false, and untracked entries pass no id.
            if (kind == IndexStatusType.ADDED) {
                // owner.renameDetector is non-null here because applyRenames returns before
                // creating this visitor when it is null.
                owner.renameDetector.addEntry(StatusChange.create(path, indexPath, ChangeType3.added, Assertions.checkNotNull(info).getObjectId(true)));
                pendingEntries.put(path, entry);
            }
            else if (kind == IndexStatusType.REMOVED) {
                owner.renameDetector.addEntry(StatusChange.create(path, indexPath, ChangeType3.removed, Assertions.checkNotNull(info).getObjectId(false)));
                pendingEntries.put(path, entry);
            }
            else if (fileStatus == FileStatusType.UNTRACKED) {
                owner.renameDetector.addEntry(StatusChange.create(path, indexPath, ChangeType3.untracked));
                pendingEntries.put(path, entry);
            }
            else if (fileStatus == FileStatusType.MISSING) {
                owner.renameDetector.addEntry(StatusChange.create(path, indexPath, ChangeType3.missing, Assertions.checkNotNull(info).getObjectId(true)));
                pendingEntries.put(path, entry);
            }
        }
        return VisitResult.RECURSE;
    }

    @Override
    public void afterVisit(@NotNull NodeCollection nodes) {
        // nothing to do
    }
}
