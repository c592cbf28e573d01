package norterex;

import java.util.List;

/**
 * Sorts what a walk over the base and head trees of a commit reports into deleted, added and
 * changed paths. A deleted or added directory stands for everything below it; a directory present
 * on both sides is recorded only through the changes below it, unless it turned into a file or
 * back.
 */
class ChangeCollector implements DiffVisitor {
    private final List deleted;
    private final List added;
    private final List changed;
    /**
     * The added directory the walk is in, whose entries are covered by it; null outside one.
     */
    private String addedRoot;

    /**
     * @param owner the operation the walk runs for
     */
    ChangeCollector(SvnCommitOperation owner, List deleted, List added, List changed) {
        this.deleted = deleted;
        this.added = added;
        this.changed = changed;
    }

    @Override
    public void visit(Archive archive) {
        String path = archive.getName();
        if (path.length() == 0) {
            return;
        }
        if (addedRoot != null) {
            if (PathUtils3.isAncestor(path, addedRoot, true)) {
                return;
            }
            addedRoot = null;
        }
        GitTreeEntry base = archive.getEntry(0);
        GitTreeEntry head = archive.getEntry(1);
        boolean inBase = base.getStatus().isPresent();
        boolean inHead = head.getStatus().isPresent();
        if (inBase && !inHead) {
            deleted.add(path);
        } else if (!inBase && inHead) {
            added.add(path);
            if (head.getStatus().isTree()) {
                addedRoot = path;
            }
        } else if (inBase && (base.getStatus().isTree() != head.getStatus().isTree() || !head.getStatus().isTree())) {
            changed.add(path);
        }
    }

    @Override
    public void visitLeave(Archive archive) {
    }
}
