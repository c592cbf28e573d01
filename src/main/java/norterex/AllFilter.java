/*
 * Diff filter that accepts every entry and descends into every tree.
 */
package norterex;

final class AllFilter implements DiffFilter {
    @Override
    public boolean include( Archive s ) {
        return true;
    }

    @Override
    public boolean includeTree( Archive source ) {
        return true;
    }
}
