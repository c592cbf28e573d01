/*
 * Exposes a node's key, rank, parent list and extended flag.
 */
package norterex;

import java.util.List;

public interface LogNode {
    TextSource2 getKey();

    int getRank();

    List getParents();

    boolean isExtended();
}
