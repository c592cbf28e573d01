/*
 * File selection with no items; EMPTY is a shared instance backed by an immutable empty list.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

class EmptyCollection extends FileSelection {
    public static final EmptyCollection EMPTY =
        new EmptyCollection(Collections.emptyList());

    public EmptyCollection(Collection emptyList) {
        super(emptyList);
    }
}
