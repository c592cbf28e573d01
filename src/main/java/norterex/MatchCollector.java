package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gathers the nodes matching one path; the first candidate is primary until an exact match
 * replaces it.
 */
class MatchCollector {
	private static final TreeNode7[] EMPTY_NODES = new TreeNode7[0];
	private final UnixPath path;
	private TreeNode7 primary;
	private Set candidates;
	private List sortedCandidates;
	private TreeEntry3[] cachedEntries;

	public MatchCollector(UnixPath path) {
		this.path = path;
	}

	@NotNull
	public UnixPath getPath() {
		return path;
	}

	/**
	 * Get the preferred node matching the exact path (if any).
	 *
	 * @param allowCreate if {@code true}, return the node even if it has neither an index id nor a tree id.
	 * @return the preferred node or {@code null}.
	 */
	@Nullable
	public TreeEntry3 getPrimary(boolean allowCreate) {
		if (primary == null) {
			return null;
		} else if (!allowCreate && (primary.getIndexId() == null && primary.getHeadId() == null)) {
			return null;
		} else {
			return primary;
		}
	}

	@Nullable
	public TreeEntry3 findUnique(String key) {
		if (primary == null) {
			return null;
		}

		// With a single candidate only primary's children are searched; with several, all of them
		// are.
		if (sortedCandidates == null) {
			TreeNode7 node = primary.findByKey(key);
			return node != null && node.getType() != null ? node : null;
		}

		List group = findAll(key);
		// Zero or several typed matches both count as not unique.
		if (group.size() != 1) {
			return null;
		}
		TreeEntry3 entry = (TreeEntry3) group.get(0);
		return entry != null && entry.getType() != null ? entry : null;
	}

	/**
	 * Find all children with a type that are stored under the given key.
	 *
	 * @param key the key of the children.
	 */
	@NotNull
	public List findAll(String key) {
		if (primary == null) {
			return Collections.emptyList();

		} else if (sortedCandidates == null) {
			// Nodes without a type, meaning neither an index nor a head id, are left out.
			if (primary.getChildrenByKey(key).isEmpty()) {
				return Collections.emptyList();
			}
			List matching = new ArrayList();
			for (TreeNode7 node : (List<TreeNode7>) primary.getChildrenByKey(key)) {
				if (node.getType() != null) {
					matching.add(node);
				}
			}
			return matching;

		} else {
			List matching = new ArrayList();
			for (TreeNode7 candidate : (List<TreeNode7>) sortedCandidates) {
				for (TreeNode7 node : (List<TreeNode7>) candidate.getChildrenByKey(key)) {
					if (node.getType() != null) {
						matching.add(node);
					}
				}
			}
			return matching;
		}
	}

	/**
	 * Retrieve the sorted path candidates.
	 *
	 * @return a copy of the sorted candidates or {@code null} if no more than one node has been added.
	 */
	@Nullable
	public List getCandidates() {
		return sortedCandidates != null ? new ArrayList(sortedCandidates) : null;
	}

	/**
	 * Add a single candidate that matched the path.
	 * The first candidate always becomes the preferred node; later ones only if {@code strict} is set.
	 *
	 * @param node the matching node.
	 * @param strict {@code true} for an exact match.
	 */
	public void addCandidate(TreeNode7 node, boolean strict) {
		if (primary == null) {
			primary = node;
		} else {
			// The set starts only with the second candidate, so a single match never allocates it.
			if (candidates == null) {
				candidates = new HashSet();
				candidates.add(primary);
			}
			candidates.add(node);
			if (strict) {
				primary = node;
			}
		}
	}

	public TreeEntry3[] getEntries() {
		// The result is built once; candidates added or sorted later do not change it.
		if (cachedEntries == null) {
			if (primary != null && sortedCandidates == null) {
				// Without sorted candidates only primary's children count, even if several
				// candidates were added.
				cachedEntries = primary.getChildren();
			} else if (sortedCandidates != null) {
				List children = new ArrayList();
				for (TreeNode7 candidate : (List<TreeNode7>) sortedCandidates) {
					children.addAll(Arrays.asList(candidate.getChildren()));
				}
				cachedEntries = (TreeEntry3[]) children.toArray(new TreeEntry3[children.size()]);
			} else {
				cachedEntries = EMPTY_NODES;
			}
		}
		return cachedEntries;
	}

	/**
	 * Must run before findUnique, findAll, getCandidates or getEntries can see more than primary;
	 * parents sort before their children.
	 */
	void sortCandidates() {
		if (candidates != null) {
			sortedCandidates = CollectionUtils.sortedCopy(candidates, (Comparator<TreeNode7>) (o1, o2) -> PathComparator.PARENT_FIRST.compareKeys(o1.getPath(), o2.getPath()));
		}
	}
}
