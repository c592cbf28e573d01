/*
 * Orders tree entries by name for the merge walk. Null or expanded entries sort before ordinary
 * ones.
 */
package norterex;

import java.util.Comparator;

final class PathComparator2 implements Comparator {
	public int comparePaths(final GitTreeEntry node1, final GitTreeEntry node2) {
		if(node1 == node2) {
			return 0;
		} else if(node1 != null && !node1.isExpanded()) {
			if(node2 != null && !node2.isExpanded()) {
				// A file and a tree with the same name compare equal, so TreeMergeState marks both
				// inputs present at that one name.
				if(node1.getStatus().isNotTree() != node2.getStatus().isNotTree() && node1.getName().equals(node2.getName())) {
					return 0;
				} else {
					return node1.getName().compareTo(node2.getName());
				}
			} else {
				return 1;
			}
		} else {
			return -1;
		}
	}

	public int compare(Object node1, Object node2) {
		return this.comparePaths((GitTreeEntry)node1, (GitTreeEntry)node2);
	}
}
