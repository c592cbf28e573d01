package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;

/**
 * Snapshot of the Git index entries together with a commit id.
 */
public class IndexSnapshot {
	private static final Logger2 log = LoggerFactory.getLogger("norterex.status");

	private final DirCacheEntry[] entries;
	private final ObjectId snapshotId;

	/** Save the current index. */
	public static IndexSnapshot fromCache(DirCache cache, ObjectId snapshotId) {
		int count = cache.getEntryCount();
		DirCacheEntry[] entries = new DirCacheEntry[count];
		for (int i = 0; i < count; i++) {
			entries[i] = cache.getEntry(i);
		}
		return new IndexSnapshot(entries, snapshotId);
	}

	private IndexSnapshot(DirCacheEntry[] entries, ObjectId snapshotId) {
		this.entries = entries;
		this.snapshotId = snapshotId;
	}

	/**
	 * Parallel diff the index entries of two snapshots.
	 * @param other snapshot to compare against.
	 * @return the paths of the entries that appeared, disappeared or were modified.
	 */
	public List diffEntries(IndexSnapshot other) {
		// Both arrays are assumed to be in index order, so one merge pass over them is enough.
		int idx = 0, oldIdx = 0;
		List modified = new ArrayList();
		// One builder per side, rebuilt for each entry through append and build.
		PathBuilder newPath = new PathBuilder('/', false);
		PathBuilder oldPath = new PathBuilder('/', false);
		DirCacheEntry[] newEntries = this.entries;
		DirCacheEntry[] oldEntries = other.entries;
		while (idx < newEntries.length && oldIdx < oldEntries.length) {
			DirCacheEntry nextNew = newEntries[idx];
			DirCacheEntry nextOld = oldEntries[oldIdx];
			byte[] newRawPath = nextNew.getRawPath();
			byte[] oldRawPath = nextOld.getRawPath();
			if (!Arrays.equals(newRawPath, oldRawPath)) {
				UnixPath newName;
				UnixPath oldName;
				newPath.update(newRawPath);
				oldPath.update(oldRawPath);
				newName = newPath.getKey();
				oldName = oldPath.getKey();
				// The leading slash is dropped on both sides so the ordering follows plain path
				// order.
				if (newName.withoutLeadingSlash().compareTo(oldName.withoutLeadingSlash()) < 0) {
					// The new entry sorts first, so it has no counterpart in the other snapshot.
					//
					modified.add(newName);
					++idx;

				} else {
					// The other entry sorts first, so it has no counterpart in this snapshot.
					//
					modified.add(oldName);
					++oldIdx;

				}
				// Only one side advances, so the other entry is compared again on the next pass.
				continue;
			}
			// Paths at idx and oldIdx are the same.
			//
			if (!(nextNew.getStage() == nextOld.getStage()
						&& nextNew.isAssumeValid() == nextOld.isAssumeValid()
						&& nextNew.isUpdateNeeded() == nextOld.isUpdateNeeded()
						&& nextNew.isIntentToAdd() == nextOld.isIntentToAdd()
						&& nextNew.isSkipWorkTree() == nextOld.isSkipWorkTree()
						&& nextNew.isSmudged() == nextOld.isSmudged()
						&& nextNew.isMerged() == nextOld.isMerged()
						&& nextNew.getRawMode() == nextOld.getRawMode()
						&& nextNew.getLastModifiedInstant().equals(nextOld.getLastModifiedInstant())
						&& nextNew.getLength() == nextOld.getLength()
						&& ObjectId.isEqual(nextNew.getObjectId(), nextOld.getObjectId()))) {
				// Any flag, mode, timestamp, length or id difference reports the path, even when
				// the content id is unchanged.
				newPath.update(newEntries[idx].getRawPath());
				modified.add(newPath.getKey());
			}
			++idx;
			++oldIdx;
		}
		// Entries left over on one side have no partner and are reported as a whole.
		while (idx < newEntries.length) {
			newPath.update(newEntries[idx++].getRawPath());
			modified.add(newPath.getKey());
		}
		while (oldIdx < oldEntries.length) {
			oldPath.update(oldEntries[oldIdx++].getRawPath());
			modified.add(oldPath.getKey());
		}
		return modified;
	}

	/**
	 * Diff the trees of the commits of two snapshots.
	 * @param other another snapshot.
	 * @param repository containing both the commits.
	 * @return the paths that differ between the trees.
	 */
	@SneakyThrows
	public List diffTrees(IndexSnapshot other, Repository repository) {
		// Equal ids, including both null, mean the trees cannot differ.
		if (Objects.equals(this.snapshotId, other.snapshotId)) {
			return new ArrayList();
		}
		try (ObjectReader objectReader = repository.newObjectReader()) {
			RevCommit oldCommit = other.snapshotId != null ? GitRepositoryHandle.findCommit(objectReader, other.snapshotId) : null;
			RevCommit commit = this.snapshotId != null ? GitRepositoryHandle.findCommit(objectReader, this.snapshotId) : null;
			// Neither commit could be found, so nothing can be compared and an empty list is returned.
			if (oldCommit == null && commit == null) {
				log.debug("Obsolete Index snapshots for " + repository.getWorkTree());
				return new ArrayList();
			}

			// If only one commit is found, the walk has a single tree.
			try (TreeWalk treeWalk = new TreeWalk(objectReader)) {
				if (oldCommit != null) {
					treeWalk.addTree(oldCommit.getTree());
				}
				if (commit != null) {
					treeWalk.addTree(commit.getTree());
				}
				// ANY_DIFF with a recursive walk reports only leaf paths that differ between the trees.
				treeWalk.setFilter(TreeFilter.ANY_DIFF);
				treeWalk.setRecursive(true);
				List modified = new ArrayList();
				PathBuilder pathBuilder = new PathBuilder('/', false);
				while (treeWalk.next()) {
					pathBuilder.update(treeWalk.getRawPath());
					modified.add(pathBuilder.getKey());
				}
				return modified;
			}
		}
	}
}
