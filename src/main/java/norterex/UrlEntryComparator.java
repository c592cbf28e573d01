/*
 * Orders remote URL entries by display name using natural comparison. compare casts both
 * arguments, so it only suits lists of RemoteUrlEntry.
 */
package norterex;

import java.util.Comparator;

final class UrlEntryComparator implements Comparator {

    public int compareEntries(RemoteUrlEntry e1, RemoteUrlEntry e2) {
        return Comparisons.compareNaturally(e1.getDisplayName(), e2.getDisplayName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareEntries((RemoteUrlEntry) o1, (RemoteUrlEntry) o2);
    }
}
