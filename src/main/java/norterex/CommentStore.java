/*
 * Stores comments per repository and file, grouped by the line index their version reference
 * points at, so a diff pass can hand each line its comments. All lookups go through getEntry,
 * which builds the nested maps on demand only when adding; reads never insert entries. getItems
 * hands out a line's comments and then calls removeAll for that line.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

 class CommentStore {

	/**
	 * Repository, then file, then a multi-map from line index to the comments on that line.
	 */
	private final Map<TextSource2, Map<UnixPath, FileSet>> entries;

	private CommentStore() {
		this.entries = new HashMap();
	}

	@NotNull
	public Set getItems(TextSource2 repository, UnixPath file, int newBegin) {
		FileSet existing = this.getEntry(repository, file, false);
		if (existing == null) {
			return Collections.emptySet();
		} else {
			Set items = existing.get(newBegin);
			existing.removeAll(newBegin);
			return Collections.unmodifiableSet(items);
		}
	}

	public void add(TextSource2 repository, UnixPath file, SignedCommit change) {
		FileSet existing = Assertions.checkNotNull(this.getEntry(repository, file, true));
		// Comments are keyed by the line index of their version reference; with autoCreate set the
		// entry always exists, so the check cannot fail.
		existing.put(change.getVersionRef().getIndex(), change);
	}

	public Set keys() {
		return Collections.unmodifiableSet(this.entries.keySet());
	}

	public Set keysFor(TextSource2 repository) {
		Map<UnixPath, FileSet> entries = this.getMap(repository, false);
		return entries == null ? Collections.emptySet() : entries.keySet();
	}

	public Set collectAll(TextSource2 repository, UnixPath file) {
		FileSet entry = this.getEntry(repository, file, false);
		if (entry == null) {
			return Collections.emptySet();
		} else {
			Set<SignedCommit> result = new HashSet();

			// Unions the comments of every line into a fresh set without removing anything from
			// the store.
			for (Integer line : (Set<Integer>) entry.keySet()) {
				result.addAll(entry.get(line));
			}

			return result;
		}
	}

	@Nullable
	private Map getMap(TextSource2 repository, boolean autoCreate) {
		Map map = (Map) this.entries.get(repository);
		if (map == null) {
			if (!autoCreate) {
				return null;
			}

			map = new HashMap();
			this.entries.put(repository, map);
		}

		return map;
	}

	@Nullable
	private FileSet getEntry(TextSource2 repository, UnixPath file, boolean autoCreate) {
		Map map = this.getMap(repository, autoCreate);
		if (map == null) {
			return null;
		} else {
			FileSet entry = (FileSet) map.get(file);
			if (entry == null) {
				if (!autoCreate) {
					return null;
				}

				entry = FileSet.create();
				map.put(file, entry);
			}

			return entry;
		}
	}

	CommentStore(GithubCommentPatchListener refreshListener5) {
		this();
	}

}
