/*
 * Orders repository roots by the name of their directory, and GroupedOperation uses it to process
 * repositories in that order.
 */
package norterex;

import java.util.Comparator;

class KeyComparator implements Comparator {
    final GroupedOperation operation;

    KeyComparator(GroupedOperation operation) {
        this.operation = operation;
    }

    @Override
    public int compare(Object o, Object o1) {
        // Both arguments must be RepositoryRoot instances; anything else throws ClassCastException.
        return compareKeys((RepositoryRoot) o, (RepositoryRoot) o1);
    }

    public int compareKeys(RepositoryRoot first,RepositoryRoot second){
        String n1=first.getDirectory().getName();
        String n2=second.getDirectory().getName();
        // String.compareTo compares character codes, so the order is case sensitive: "B" sorts
        // before "a". Equal names give 0.
        int res=n1.compareTo(n2);
        return res;
    }
}
