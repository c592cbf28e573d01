/*
 * Accepts a pair when either side lacks a commit, otherwise defers to CHANGED; skips a tree only
 * when its first side is unexpanded and its second expanded.
 */
package norterex;

final class RenamedOrChangedFilter implements DiffFilter {
    @Override
    public boolean include( Archive s ) {
        final GitTreeEntry f1 = s.getEntry( 0 );
        final GitTreeEntry f2 = s.getEntry( 1 );
        if( f1.getCommit() == null || f2.getCommit() == null ) return true;
        return CHANGED.include( s );
    }

    @Override
    public boolean includeTree( Archive source ) {
        return source.getEntry( 0 ).isExpanded() || !source.getEntry( 1 ).isExpanded();
    }
}
