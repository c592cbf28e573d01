/*
 * Orders tree entries by name, with a trailing slash added to tree names; null sorts first.
 */
package norterex;

import java.util.Comparator;

final class GitTreeOrderComparator implements Comparator {
    public int comparePaths( GitTreeEntry f1, GitTreeEntry f2 ) {
        if( f1 == f2 ) return 0;
        if( f1 == null ) return -1;
        if( f2 == null ) return 1;
        final EntryType s1 = f1.getStatus();
        final EntryType s2 = f2.getStatus();
        // E.g. file "a.b" precedes tree "a", since "." sorts before "/" in "a/".
        return (s1.isNotTree() ? f1.getName() : f1.getName() + '/').compareTo(s2.isNotTree() ? f2.getName() : f2.getName() + '/');
    }

    @Override
    public int compare( Object so1, Object so2 ) {
        return comparePaths( (GitTreeEntry)so1, (GitTreeEntry)so2 );
    }
}
