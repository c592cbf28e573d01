/*
 * Matches a ref path or a local name against the patterns of ruleSet by walking one of two segment
 * tries that buildTries fills from each binding's local name and remote ref name. find splits the
 * input into segments and lets search walk the trie depth-first, sorting the rule nodes it reaches
 * into matches that end exactly at the input, end before it, or continue beyond it. find then
 * returns the best non-wildcard exact match, an empty list, or every exact match in comparator
 * order. buildTries must run before matching; the initial roots are empty, so matching before it
 * returns an empty list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RuleMatcher
{
	final BaseTree ruleSet;
	private Comparator comparator;
	private TrieNode nameRoot = new TrieNode();
	private TrieNode valueRoot = new TrieNode();

	private RuleMatcher(BaseTree property)
	{
		this.ruleSet = property;
		comparator = new RuleComparator(this);
	}

	public void buildTries()
	{
		nameRoot = new TrieNode();
		valueRoot = new TrieNode();
		for (int i = 0; i < this.ruleSet.allPatterns.size(); i++)
		{
			BranchBinding nb = (BranchBinding)this.ruleSet.allPatterns.get(i);
			// The wildcard count of the local name is stored as priority on both end nodes of this
			// rule.
			int j = nb.countLocalWildcards();
			String s = nb.getLocal();
			String s1 = nb.getRemoteRef().getName();
			nameRoot = insert(nameRoot, s, i, j);
			valueRoot = insert(valueRoot, s1, i, j);
		}
	}

	public Iterable matchName(String value)
	{
		return find(value, nameRoot);
	}

	public Iterable matchRef(GitRef ref)
	{
		return find(ref.getName(), valueRoot);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private List toRules(List nodes)
	{
		List ruleList = new ArrayList();
		for (Iterator it = nodes.iterator(); it.hasNext();)
		{
			TrieNode hf = (TrieNode)it.next();
			ruleList.add(ruleSet.allPatterns.get(hf.ruleIndex));
		}
		return ruleList;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private TrieNode insert(TrieNode root, String path, int index, int i2)
	{
		if (root == null)
			root = new TrieNode();
		TrieNode ret = root;
		for (String name : (Iterable<String>)PathUtils3.getSegments(path))
		{
			// A segment that is exactly "*" or has no wildcard is stored by exact key, so "*"
			// itself sits in exactChildren; any other wildcard pattern goes to wildChildren and is
			// tested with matchWildcard during search.
			Map children = "*".equals(name) || !PathUtils3.containsWildcard(name) ? ret.exactChildren : ret.wildChildren;
			TrieNode next = (TrieNode)children.get(name);
			if (next == null)
			{
				next = new TrieNode();
				children.put(name, next);
			}
			ret = next;
		}
		// Two patterns with the same segments share an end node, and the later index overwrites
		// the earlier one.
		ret.ruleIndex = index;
		ret.priority = i2;
		// maxLength is kept only on the root and sizes the node stack in find.
		root.maxLength = Math.max(root.maxLength, PathUtils3.countSegments(path));
		return root;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@NotNull
	private List find(@NotNull String refName, @NotNull TrieNode root)
	{
		if (refName == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(0)
			}));
		if (root == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(1)
			}));
		int countSegments = PathUtils3.countSegments(refName);
		// nodes holds the trie node reached at each depth of the current walk, root first; the max
		// with 0 covers an empty trie whose maxLength is still -1.
		TrieNode[] nodes = new TrieNode[Math.max(root.maxLength, 0) + 1];
		nodes[0] = root;
		String segments[] = new String[countSegments];

		Iterator theIt = PathUtils3.getSegments(refName).iterator();
		for (int l = 0; l < countSegments; l++)
			segments[l] = (String)theIt.next();

		ArrayList ruleMatches = new ArrayList();
		ArrayList shortMatches = new ArrayList();
		ArrayList longMatches = new ArrayList();
		// nonTerminal comes back false when a walked branch reached the end of the input on a node
		// that still has children.
		boolean nonTerminal = search(nodes, segments, 0, ruleMatches, shortMatches, longMatches);
		Collections.sort(ruleMatches, comparator);
		List ruleList = toRules(ruleMatches);
		// Order of decisions: any non-wildcard rule deeper than the input gives no match;
		// otherwise the first non-wildcard exact match wins alone; otherwise a non-wildcard rule
		// that ended early, or a trie continuing below the input, gives no match; only then are
		// all exact matches returned, which by now are all wildcard bindings.
		if (findFirstPositive(toRules(longMatches)) != null)
		{
			List list4 = Collections.emptyList();
			if (list4 != null)
				return list4;
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		BranchBinding nb2 = findFirstPositive(ruleList);
		if (nb2 != null)
		{
			List list3 = Collections.singletonList(nb2);
			if (list3 != null)
				return list3;
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		if (findFirstPositive(toRules(shortMatches)) != null)
		{
			List list2 = Collections.emptyList();
			if (list2 != null)
				return list2;
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		if (!nonTerminal)
		{
			List list1 = Collections.emptyList();
			if (list1 != null)
				return list1;
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
		if (ruleList != null)
		{
			return ruleList;
		}
		else
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
	}

	@Nullable
	private BranchBinding findFirstPositive(@NotNull List list)
	{
		if (list == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(0)
			}));
		// Returns the first binding whose isWildcard is false, so the sort before it decides which
		// exact match wins.
		for (Iterator iterator = list.iterator(); iterator.hasNext();)
		{
			BranchBinding nb = (BranchBinding)iterator.next();
			if (!nb.isWildcard())
				return nb;
		}

		return null;
	}

	// Walks the trie along the path segments, collecting nodes that end exactly at the path,
	// nodes that end before it and nodes that lie below it.
	@SuppressWarnings({"rawtypes", "unchecked"})
	private boolean search(@NotNull TrieNode nodes[], @NotNull String segments[], int index, @NotNull List ruleMatches, @NotNull List shortMatches, @NotNull List longMatches)
	{
		if (nodes == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(0)
			}));
		if (segments == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(1)
			}));
		if (ruleMatches == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(3)
			}));
		if (shortMatches == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(4)
			}));
		if (longMatches == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(5)
			}));
		// At the input's end, a node counts only if it is a leaf with a rule; a node with children
		// instead sends each child into the deeper-than-input branch and returns false.
		if (index == segments.length)
		{
			TrieNode node = nodes[index];
			boolean nonTerminal = node.exactChildren.size() == 0 && node.wildChildren.size() == 0;
			if (node.ruleIndex >= 0 && nonTerminal)
				ruleMatches.add(node);
			if (!nonTerminal)
			{
				// search runs in the loop's update clause, after the body has stored the child at
				// nodes[index+1], so each child is visited once.
				for (Iterator iterator = node.exactChildren.entrySet().iterator(); iterator.hasNext(); search(nodes, segments, index + 1, ruleMatches, shortMatches, longMatches))
				{
					java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
					nodes[index + 1] = (TrieNode)entry.getValue();
				}

				for (Iterator iterator1 = node.wildChildren.entrySet().iterator(); iterator1.hasNext(); search(nodes, segments, index + 1, ruleMatches, shortMatches, longMatches))
				{
					java.util.Map.Entry entry1 = (java.util.Map.Entry)iterator1.next();
					nodes[index + 1] = (TrieNode)entry1.getValue();
				}

			}
			return nonTerminal;
		}
		// A leaf rule reached before the input ends is recorded as a short match; control then
		// falls through to the descent below, which finds no children on a leaf.
		if (index < segments.length)
		{
			TrieNode node1 = nodes[index];
			boolean isLeaf = node1.exactChildren.size() == 0 && node1.wildChildren.size() == 0;
			if (node1.ruleIndex >= 0 && isLeaf)
				shortMatches.add(node1);
		}
		else
		if (index > segments.length)
		{
			// Below the input, each node with a rule is a long match and the whole subtree is
			// walked.
			TrieNode node2 = nodes[index];
			if (node2.ruleIndex >= 0)
				longMatches.add(node2);
			for (Iterator iterator2 = node2.exactChildren.entrySet().iterator(); iterator2.hasNext(); search(nodes, segments, index + 1, ruleMatches, shortMatches, longMatches))
			{
				java.util.Map.Entry entry2 = (java.util.Map.Entry)iterator2.next();
				nodes[index + 1] = (TrieNode)entry2.getValue();
			}

			for (Iterator iterator3 = node2.wildChildren.entrySet().iterator(); iterator3.hasNext(); search(nodes, segments, index + 1, ruleMatches, shortMatches, longMatches))
			{
				java.util.Map.Entry entry3 = (java.util.Map.Entry)iterator3.next();
				nodes[index + 1] = (TrieNode)entry3.getValue();
			}

			return false;
		}
		// An input with no trie route returns true with nothing collected; because of &&, once one
		// alternative returns false, the later exact, "*" and wildcard alternatives at this depth
		// are not searched.
		boolean nonTerminal = true;
		TrieNode parent = nodes[index];
		TrieNode exactNode = (TrieNode)parent.exactChildren.get(segments[index]);
		if (exactNode != null)
		{
			nodes[index + 1] = exactNode;
			nonTerminal = nonTerminal && search(nodes, segments, index + 1, ruleMatches, shortMatches, longMatches);
		}
		// A "*" child is tried for any segment without a pattern check.
		TrieNode starNode = (TrieNode)parent.exactChildren.get("*");
		if (starNode != null)
		{
			nodes[index + 1] = starNode;
			nonTerminal = nonTerminal && search(nodes, segments, index + 1, ruleMatches, shortMatches, longMatches);
		}
		for (Iterator iterator4 = parent.wildChildren.entrySet().iterator(); iterator4.hasNext();)
		{
			java.util.Map.Entry wildcard = (java.util.Map.Entry)iterator4.next();
			String pattern = (String)wildcard.getKey();
			TrieNode wildNode = (TrieNode)wildcard.getValue();
			if (PathUtils3.matchWildcard(pattern, segments[index]) != null)
			{
				nodes[index + 1] = wildNode;
				nonTerminal = nonTerminal && search(nodes, segments, index + 1, ruleMatches, shortMatches, longMatches);
			}
		}

		return nonTerminal;
	}

	RuleMatcher(BaseTree property, RuleSetMarker ruleSetMarker)
	{
		this(property);
	}
}
