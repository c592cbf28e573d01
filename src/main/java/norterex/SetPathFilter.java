/*
 * A PathFilter3 that accepts a token when no name set was given, or when the name is in its own
 * copy of the set; isDir is ignored.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

final class SetPathFilter extends PathFilter3 {
    final Set names;
    final Collection filterSet;

    SetPathFilter(String name, boolean ignoreCase, Collection set) {
        super(name, ignoreCase);
        this.filterSet = set;
        this.names = filterSet == null ? new HashSet() : new HashSet(filterSet);
    }

    @Override
    public boolean accepts(String name, boolean isDir) {
        return this.filterSet == null || this.names.contains(name);
    }
}
