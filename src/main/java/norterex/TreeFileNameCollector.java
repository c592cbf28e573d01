/*
 * Collects, during a TreeMerger walk, the names of file and symlink entries that the owning
 * manager's ignore matcher does not exclude.
 */
package norterex;

import java.util.List;

class TreeFileNameCollector implements DiffVisitor {

    final List collected;
    final PropertiesManager owner;

    TreeFileNameCollector(PropertiesManager owner, List collected) {
        this.owner = owner;
        this.collected = collected;
    }

    @Override
    public void visit(Archive archive) {
        // Only the entry at index 0 is checked; names are appended in walk order.
        GitTreeEntry node = archive.getEntry(0);
        if (node.getStatus() != EntryType.FILE && node.getStatus() != EntryType.SYMLINK) {
            return;
        }
        if (owner.ignoreMatcher.matchesFile(owner.root, archive.getName(), true)) {
            return;
        }
        collected.add(archive.getName());
    }

    @Override
    public void visitLeave(Archive archive) {
    }
}
