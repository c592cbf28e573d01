package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;

class StatusTreeFilter extends TreeFilter {

    final ScanPathFilter pathFilter;
    final PathBuilder walkState;
    final StatusScanner repo;

    StatusTreeFilter(StatusScanner repo, ScanPathFilter pathFilter, PathBuilder walkState) {
        this.repo = repo;
        this.pathFilter = pathFilter;
        this.walkState = walkState;
    }

    public boolean include(final TreeWalk treeWalk) {
        // Only directories are pruned, and only when the path filter is not empty; files always
        // pass.
        if (treeWalk.getFileMode() == FileMode.TREE && !pathFilter.isEmpty()) {
            walkState.append(treeWalk.getRawPath());
            final UnixPath sub = walkState.build();
            final UnixPath parent = sub.getParent();
            final boolean containsDir = pathFilter.matches(sub)
                    || pathFilter.find(sub, false) != null
                    || (parent != null && pathFilter.containsPrefixOf(parent));
            if (containsDir) {
                UnixPath start = walkState.getPrefix();
                repo.entryTable.put(start, sub);
            } else {
                // Skips the entry for a pruned directory so that the walk does not descend into
                // it.
                repo.entryTable.get(walkState.getStart(), walkState.getEnd()).skip();
            }
            return containsDir;
        }
        return true;
    }

    @Override
    public boolean shouldBeRecursive() {
        // Returns false so that the walk can descend selectively, depending on what include
        // returns for each directory.
        return false;
    }

    @Override
    public TreeFilter clone() {
        throw new RegistrationException();
    }
}
