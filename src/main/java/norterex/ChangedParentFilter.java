/*
 * Accepts every entry; skips a tree only when its first side is unexpanded and its second
 * expanded.
 */
package norterex;

final class ChangedParentFilter implements DiffFilter {
    @Override
    public boolean include( Archive s ) {
        return ALL.include( s );
    }

    @Override
    public boolean includeTree( Archive source ) {
        return source.getEntry( 0 ).isExpanded() || !source.getEntry( 1 ).isExpanded();
    }
}
