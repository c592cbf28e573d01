/*
 * Gathers change entries keyed by path and merges further change sources into itself only when
 * they touch none of the same path trees. Each added entry also records its raw copy source.
 * conflictsWith tests the other list's paths and copy sources against both our paths and our copy
 * sources with PathUtils3.isAncestorOrDescendant. tryMerge is the only caller of mergeFrom: it
 * checks first, then adds every entry and raises maxRevision.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChangeList {
	/**
	 * Maps a path to its ChangeEntry2; adding an entry with an existing path replaces the earlier
	 * one.
	 */
	private final Map entries = new HashMap();
	/**
	 * Raw copy source paths, recorded even when copying is disabled on the entry, so conflict
	 * checks still see them.
	 */
	private final Set copySources = new HashSet();
	private long maxRevision = -1;

	public ChangeList() {
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		// Follows HashMap iteration order, so the lines come out in no fixed order.
		for (final Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
			final ChangeEntry2 changeEntry = (ChangeEntry2) entry.getValue();
			buf.append(changeEntry.getAction()).append(' ').append(changeEntry.getPath());
			if (changeEntry.isCopied()) {
				buf.append(" (from ").append(changeEntry.getCopyFromPath())
						.append(':').append(changeEntry.getCopyFromRevision()).append(')');
			}
			buf.append('\n');
		}
		return buf.toString();
	}

	public long getMaxRevision() {
		return this.maxRevision;
	}

	public Set getEntryPaths() {
		// Returns the live key set of the map rather than a snapshot.
		return this.entries.keySet();
	}

	public boolean isEmpty() {
		return this.entries.size() == 0;
	}

	public ChangeEntry2 getEntry(final String entryPath) {
		return (ChangeEntry2) this.entries.get(entryPath);
	}

	// Merges if there are no conflicts.  Result indicates whether merge was performed.
	public boolean tryMerge(final ChangeSource cl) {
		// Into an empty list with no copy sources the inner loops never run, so the merge always
		// succeeds.
		if (!conflictsWith(cl)) {
			mergeFrom(cl);
			return true;
		}
		return false;
	}

	public void addEntry(final ChangeEntry2 entry) {
		this.entries.put(entry.getPath(), entry);
		if (entry.hasCopyFromPath()) { // note use of RawCopyFromPath
			this.copySources.add(entry.getRawCopyFromPath());
		}
	}

	private boolean conflictsWith(final ChangeSource cl) {
		final ChangeList otherChanges = cl.getCommitRef();
		final Set ourPaths = this.entries.keySet();
		final Set otherPaths = otherChanges.getEntryPaths();
		for (final String otherPath : (Set<String>) otherPaths) {
			final ChangeEntry2 entry2 = otherChanges.getEntry(otherPath);
			// check path
			for (final String ourPath : (Set<String>) ourPaths) {
				if (PathUtils3.isAncestorOrDescendant(otherPath, ourPath)) {
					return true;
				}
			}
			for (final String ourCopySource : (Set<String>) this.copySources) {
				if (PathUtils3.isAncestorOrDescendant(otherPath, ourCopySource)) {
					return true;
				}
			}

			// check copyFrom
			final String cf = entry2.getRawCopyFromPath();
			if (cf != null) {
				for (final String ourPath : (Set<String>) ourPaths) {
					if (PathUtils3.isAncestorOrDescendant(cf, ourPath)) {
						return true;
					}
				}
				for (final String ourCopySource : (Set<String>) this.copySources) {
					if (PathUtils3.isAncestorOrDescendant(cf, ourCopySource)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void mergeFrom(final ChangeSource cl) {
		final ChangeList otherChanges = cl.getCommitRef();
		final Set otherPaths = otherChanges.getEntryPaths();
		for (final String otherPath : (Set<String>) otherPaths) {
			final ChangeEntry2 otherChange = otherChanges.getEntry(otherPath);
			// The same ChangeEntry2 objects now sit in both lists; they are shared, not copied.
			addEntry(otherChange);
		}
		// maxRevision becomes the larger of its current value and the source's getTimeMillis
		// result.
		updateMaxRevision(cl.getTimeMillis());
	}

	private void updateMaxRevision(final long revision) {
		if (revision > this.maxRevision) {
			this.maxRevision = revision;
		}
	}
}
