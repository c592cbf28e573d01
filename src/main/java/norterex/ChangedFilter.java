/*
 * Accepts a two-entry pair when the entries differ in tree-ness, executable bit, expanded flag or
 * commit, and always descends into trees.
 */
package norterex;

import org.eclipse.jgit.util.CompareUtils;

final class ChangedFilter implements DiffFilter {
    @Override
    public boolean include( Archive s ) {
        // Exactly two entries are required; indexes 0 and 1 are compared.
        Diagnostics.assertEquals( 2, s.getCount() );
        final GitTreeEntry f1 = s.getEntry( 0 );
        final GitTreeEntry f2 = s.getEntry( 1 );
        return f1.getStatus().isNotTree() != f2.getStatus().isNotTree() || f1.getStatus().isTree() != f2.getStatus().isTree()
                || f1.isExecutable() != f2.isExecutable() || f1.isExpanded() != f2.isExpanded() || !CompareUtils.areEqual(f1.getCommit(), f2.getCommit());
    }

    @Override
    public boolean includeTree( Archive source ) {
        return true;
    }
}
