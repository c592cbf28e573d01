/*
 * Collects the refs and extras gathered for one node key, plus the node built from them; toString
 * shows the key's value.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

class NodeGroup {
	final Set items;
	final Set extras;
	private final TextSource2 key;
	LogRow result;

	public NodeGroup(TextSource2 key) {
		this.items = new HashSet();
		this.extras = new HashSet();
		this.key = key;
	}

	public String toString() {
		return key.getValue();
	}
}
