/*
 * ArrayList that uses a HashSet to refuse any object already added; only add(Object) is filtered.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class UniqueList extends ArrayList {
    private final Set seen = new HashSet();

    @Override
    public boolean add(Object o) {
        if ( !seen.add( o ) ) {
            return false;
        }

        return super.add( o );
    }
}
