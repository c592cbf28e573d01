/*
 * A JGit tree filter used during a status scan. When the scan path filter is non-empty, it admits
 * a directory only if either accepts check passes for its path, and it positions the scanner's
 * entry table there. Files, and every entry under an empty filter, always pass.
 */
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
        if (treeWalk.getFileMode() == FileMode.TREE && !pathFilter.isEmpty()) {
            walkState.update(treeWalk.getRawPath());
            final UnixPath sub = walkState.getKey();
            final boolean containsDir = pathFilter.accepts(sub, false)
                    || pathFilter.accepts(sub);
            if (containsDir) {
                // The previous walk key is passed as the starting point for finding the directory
                // in the entry table.
                UnixPath start = walkState.getPrevKey();
                repo.entryTable.find(sub, start);
            }
            // A pruned directory is skipped by the walk itself, which does not descend into a
            // tree that include() refuses.
            return containsDir;
        }
        return true;
    }

    @Override
    public boolean shouldBeRecursive() {
        return false;
    }

    @Override
    public TreeFilter clone() {
        throw new RegistrationException();
    }
}
