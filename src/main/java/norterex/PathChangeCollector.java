/*
 * Diff visitor that fills its `RenameTracker`. It records the names of entries that are expanded
 * on the first side but present and not expanded on the second, and it queues `TreeDiffEntry`
 * pairs for rename detection whenever either side is a rename candidate.
 */
package norterex;

class PathChangeCollector implements DiffVisitor {
    final RenameTracker collector;

    PathChangeCollector(RenameTracker parent) {
        this.collector = parent;
    }

    @Override
    public void visit(Archive archive) {
        GitTreeEntry firstNode = archive.getEntry(0);
        GitTreeEntry secondNode = archive.getEntry(1);
        if (firstNode.isExpanded() && !secondNode.isExpanded() && secondNode.getStatus().isPresent()) {
            collector.sortedPaths.add(archive.getName());
        }
        if (collector.isRenameCandidate(firstNode) || collector.isRenameCandidate(secondNode)) {
            // A side that is not a rename candidate becomes `NULL_NODE`, so the detector receives
            // only candidate sides, each kept in its original position.
            TreeDiffEntry diff = new TreeDiffEntry(
                    archive.getName(),
                    collector.isRenameCandidate(firstNode) ? firstNode : GitTreeEntry.NULL_NODE,
                    collector.isRenameCandidate(secondNode) ? secondNode : GitTreeEntry.NULL_NODE);
            collector.detector.add(diff);
        }
    }

    @Override
    public void visitLeave(Archive archive) {
    }
}
