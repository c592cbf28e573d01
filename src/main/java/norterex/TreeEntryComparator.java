/*
 * Orders tree entries by byte keys taken from a supplied map, compared as unsigned bytes. Null
 * entries sort first.
 */
package norterex;

import java.util.Comparator;
import java.util.Map;

final class TreeEntryComparator implements Comparator {
	final Map keys;

	TreeEntryComparator ( Map keys ) {
		this.keys = keys;
	}

	public int compareNodes ( final GitTreeEntry node1, final GitTreeEntry node2 ) {
		if(node1 == node2) {
			return 0;
		} else if(node1 == null) {
			return -1;
		} else if(node2 == null) {
			return 1;
		} else {
			// Every compared entry needs a key in the map; a missing key passes null to
			// compareBytes, which then throws.
			return TreeNode2.compareBytes((byte[])this.keys.get(node1), (byte[])this.keys.get(node2));
		}
	}

	public int compare ( Object o1, Object o2 ) {
		return this.compareNodes((GitTreeEntry)o1, (GitTreeEntry)o2);
	}
}
