/*
 * Decides which diff nodes pass. A node tied to an include or exclude path is kept. Any other node
 * is kept only if DiffFilter.RENAMED_OR_CHANGED accepts it or its attributes differ between the
 * old and new entries. Subtree decisions defer wholly to RENAMED_OR_CHANGED.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.tmatesoft.svn.core.SVNProperties;

public class PathChangeFilter implements DiffFilter {
    private final List includePaths;
    private final List excludePaths;


    public PathChangeFilter(List includePaths, List excludePaths) {
        this.includePaths = includePaths;
        this.excludePaths = excludePaths;
    }

    @Override
    public boolean include(Archive node) {
        String name = node.getName();

        for (String includePath : (List<String>) includePaths) {
            // isAncestor is tried with both argument orders, so the match between the node name
            // and an include path works in either direction.
            if (PathUtils3.isAncestor(name, includePath, false) || PathUtils3.isAncestor(includePath, name, false))
                return true;
        }

        for (String excludePath : (List<String>) excludePaths) {
            if (PathUtils3.isAncestor(excludePath, name, false))
                return true;
        }

        return DiffFilter.RENAMED_OR_CHANGED.include(node) ? true : hasPropertyChanges(node);
    }

    @Override
    public boolean includeTree(Archive node) {
        return DiffFilter.RENAMED_OR_CHANGED.includeTree(node);
    }

    private boolean hasPropertyChanges(Archive node) {
        GitTreeEntry oldEntry = node.getEntry(0);
        GitTreeEntry newEntry = node.getEntry(1);
        Map oldAttrs = oldEntry.getAttributes();
        Map newAttrs = newEntry.getAttributes();
        SVNProperties oldProperties = SVNProperties.wrap(oldAttrs);
        SVNProperties newProperties = SVNProperties.wrap(newAttrs);
        // compareTo returns the properties that differ between the two sides, so any non-empty
        // result counts as a change.
        SVNProperties changedProperties = oldProperties.compareTo(newProperties);
        return changedProperties.size() != 0;
    }
}
