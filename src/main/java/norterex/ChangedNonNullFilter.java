/*
 * Like the change filter, accepts a two-entry pair that differs in kind, flags or commit, but
 * accepts at once when either side has no commit.
 */
package norterex;

import org.eclipse.jgit.util.CompareUtils;

final class ChangedNonNullFilter implements DiffFilter {
    @Override
    public boolean include( Archive s ) {
        Diagnostics.assertEquals( 2, s.getCount() );
        final GitTreeEntry f1 = s.getEntry( 0 );
        final GitTreeEntry f2 = s.getEntry( 1 );
        // A null commit on either side counts as a change without comparing anything else.
        if( f1.getCommit() == null ) return true;
        if( f2.getCommit() == null ) return true;
        return f1.getStatus().isNotTree() != f2.getStatus().isNotTree() || f1.getStatus().isTree() != f2.getStatus().isTree()
                || f1.isExecutable() != f2.isExecutable() || f1.isExpanded() != f2.isExpanded() || !CompareUtils.areEqual(f1.getCommit(), f2.getCommit());
    }

    @Override
    public boolean includeTree( Archive source ) {
        return true;
    }
}
