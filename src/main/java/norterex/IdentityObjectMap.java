package norterex;

import java.util.IdentityHashMap;

/**
 * Maps objects, compared by identity, to their ids.
 */
public class IdentityObjectMap extends IdentityHashMap {
}
