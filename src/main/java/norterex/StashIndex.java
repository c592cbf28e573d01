/*
 * Indexes a repository's stashes for the log. Each valid stash commit maps to a StashEntry holding
 * its base commit and log entry, and each commit that belongs to a stash maps back to the stash
 * commit. fromRepository builds both maps once from the stash list, logging and skipping entries
 * whose commits cannot be read or whose parent count is not two or three. The lookups chain the
 * two maps, so getStashParent goes from any member commit to the stash and on to its base.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashIndex implements StashLookup {
	/**
	 * Shared empty index, returned for non-root paths.
	 */
	public static final StashIndex EMPTY = new StashIndex(Collections.emptyMap(), Collections.emptyMap());
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.stash");

	/** Maps commits to stash representations, may be empty */
	private final Map stashEntries;

	/** Maps the working tree, index and untracked commits of each stash to the stash commit */
	private final Map stashByCommit;

	@NotNull
	public static StashIndex fromRepository(@NotNull GitRepositoryHandle repository, @NotNull UnixPath root) {
		if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (root == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		// Stashes are only indexed for the root path; any other path gets EMPTY.
		if (!root.isRoot()) {
			StashIndex result = EMPTY;
			if (result == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return result;
			}
		}

		Map map = new HashMap();
		HashMap commitToStash = new HashMap();
		
		List stashes = BranchRefs2.listStashes(repository);
		for (Iterator iterator = stashes.iterator(); iterator.hasNext(); ) {
			StashEntry2 entry = (StashEntry2) iterator.next();
			TextSource2 commit = entry.getCommitId();
			// A stash whose own commit cannot be read is logged and skipped.
			GitCommitInfo info = repository.getCommitInfo(commit);
			if (info == null) {
				LOG.warn("Working tree stash log entry for " + entry + " not found.");
				continue;
			}

			List parents = info.getParents();
			// Parents are read as base, index, then untracked. Example: a stash with three parents
			// yields base = parents[0], index = parents[1] and untracked = parents[2].
			if (parents.size() >= 2 && parents.size() <= 3) {
				TextSource2 baseCommit = (TextSource2) parents.get(0);

				GitCommitInfo indexInfo = repository.getCommitInfo((TextSource2) parents.get(1));
				// Without the index commit, the whole stash is skipped.
				if (indexInfo == null) {
					LOG.warn("Index stash log entry for " + entry + " not found.");
					continue;
				}

				List commits = new ArrayList();
				commits.add(info);
				commits.add(indexInfo);

				if (parents.size() == 3) {
					GitCommitInfo untrackedInfo = repository.getCommitInfo((TextSource2) parents.get(2));
					// A missing untracked commit is only logged; the stash is kept with its
					// working tree and index.
					if (untrackedInfo == null) {
						LOG.warn("Untracked stash log entry for " + entry + " not found.");
					} else {
						commits.add(untrackedInfo);
					}
				}

				// Keyed by the stash commit itself; the entry keeps the base commit for
				// getStashParent.
				map.put(commit, new StashEntry(baseCommit, entry, (PlaceholderTag) null));
				for (Iterator commitIterator = commits.iterator(); commitIterator.hasNext(); ) {
					GitCommitInfo commitInfo = (GitCommitInfo) commitIterator.next();
					// The stash commit maps to itself, and the index and untracked commits map to
					// it, so one lookup finds the stash from any of them.
					commitToStash.put(commitInfo.getCommitId(), commit);
				}
			} else {
				LOG.warn("Working tree stash log entry for " + entry + " has " + parents.size() + " parents.");
			}
		}

		StashIndex result = new StashIndex(map, commitToStash);
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return result;
		}
	}

	private StashIndex(
		@NotNull Map stashMap,
		@NotNull Map entryMap) {
		if (stashMap == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (entryMap == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		this.stashEntries = stashMap;
		this.stashByCommit = entryMap;
	}

	@Override
	@NotNull
	public Set getStashHashes() {
		// Key view backed by the map, with one hash per indexed stash.
		Set result = stashEntries.keySet();
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return result;
		}
	}

	@Override
	@NotNull
	public StashEntry2 getStashEntry(TextSource2 commit) {
		// Meant for hashes from getStashHashes; a lookup miss is passed to
		// Assertions.checkNotNull.
		StashEntry2 logEntry = ((StashEntry) Assertions.checkNotNull(stashEntries.get(commit))).logEntry;
		if (logEntry == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return logEntry;
		}
	}

	@Nullable
	public TextSource2 getWorkingTreeOf(@NotNull TextSource2 commit) {
		if (commit == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// Returns the stash commit for any member commit, and null for commits outside every
		// stash.
		return (TextSource2) stashByCommit.get(commit);
	}

	@Nullable
	public TextSource2 getStashParent(@NotNull TextSource2 commit) {
		if (commit == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		TextSource2 key = (TextSource2) stashByCommit.get(commit);
		if (key == null) {
			return null;
		} else {
			return ((StashEntry) Assertions.checkNotNull(stashEntries.get(key))).stashCommit;
		}
	}
}
