/*
 * Collects branch names as keys, optionally paired with push ref specs, and turns them into a
 * PushRefMapping.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class RepoKeyMap {
	private final Map entries = new HashMap<Object, Object>();

	public void addHeadKey() {
		// Keys added without a value map to null. A later putValue on the same key overwrites that
		// null, since the map keeps one entry per key.
		this.entries.put(BranchName.head, null);
	}

	public void addKey(@NotNull BranchName key) {
		Assertions.check((key.isBranch() || key.isTag()));
		this.entries.put(key, null);
	}

	public void putValue(@NotNull BranchName key, @NotNull PushRefSpec value) {
		Assertions.check(key.isBranchOrRemote());
		this.entries.put(key, value);
	}

	public PushRefMapping getSortedEntries(boolean addValuesOnly) {
		// The map itself is passed on, so keys added after this call are not guarded here from
		// affecting the mapping.
		return PushRefMapping.of(this.entries, addValuesOnly);
	}
}
