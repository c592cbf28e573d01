/*
 * Holder for a tree's entry names. The parallel arrays of object ids and file modes, and the
 * nullable resolved flag, are left unset by the constructor.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

class TreeEntries {
    final String[] names;
    ObjectId[] objectIds;
    FileMode[] fileModes;
    Boolean resolved;

    public TreeEntries(String[] names) {
        this.names = names;
    }
}
