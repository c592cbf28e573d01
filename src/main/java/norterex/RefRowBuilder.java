/*
 * Turns a list of branch items into label rows, grouped and ordered as follows: plain, missing
 * upstream, tracked, downstream, remote, important, other. Head-only items are sorted by whether
 * they have an upstream and whether that upstream is in the list. Mergeable items whose branch is
 * the upstream of a tracked row are dropped, since that row already shows them. The remaining
 * mergeable items become remote or downstream rows. Ahead/behind counts come from the optional
 * map, with zero counts treated as absent.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefRowBuilder
{
	@NotNull
	public static List buildRows( @NotNull List items, @NotNull BranchTracking tracking, @Nullable Map map )
	{
		// An empty input returns an empty immutable list.
		if (items.isEmpty())
		{
			List emptyList = Collections.emptyList();
			return emptyList;
		}
		// Index by branch, so an upstream can be found among the listed items; if two items share
		// a branch, the later one wins.
		Map headMap = new HashMap();
		for (BranchListItem headItem : (List<BranchListItem>)items)
			headMap.put(headItem.getBranch(), headItem);
		List plainList = new ArrayList(5);
		List missingUpstreamList = new ArrayList(5);
		List trackedList = new ArrayList(5);
		List downstreamList = new ArrayList(5);
		List remoteList = new ArrayList(5);
		List otherList = new ArrayList(5);
		List importantList = new ArrayList(5);
		List mergeableList = new ArrayList(5);
		for (BranchListItem item : (List<BranchListItem>)items)
		{
			if (item.isHeadOnly())
			{
				BlockSplit counts = lookupCounts(item.getBranch(), map);
				Integer leftCount = (Integer)counts.getFirst();
				Integer rightCount = (Integer)counts.getSecond();
				BranchName upstream = tracking.getUpstream(item.getBranch());
				if (upstream != null)
				{
					BranchListItem upstreamItem = (BranchListItem)headMap.get(upstream);
					if (upstreamItem != null)
					{
						String name = item.getName();
						// For example, upstream "origin/main" with local name "main" becomes
						// "origin"; a title without the suffix is kept whole.
						String upstreamPrefix = upstream.getTitle();
						// Strip the trailing "/<name>" to keep only the remote part
						if (upstreamPrefix.endsWith("/" + name))
							upstreamPrefix = upstreamPrefix.substring(0, upstreamPrefix.length() - name.length() - 1);
						trackedList.add(new LabelInfo(null, null, item, name, upstreamItem, upstreamPrefix, leftCount, rightCount, false));
					}
					else
						missingUpstreamList.add(new LabelInfo(null, null, item, item.getName(), null, null, leftCount, rightCount, false));
				}
				else
					plainList.add(new LabelInfo(item, item.getName(), null, null, null, null, null, null, false));
			}
			else if (item.isMergeable())
			{
				mergeableList.add(item);
			}
			else if (item.isImportant())
			{
				importantList.add(new LabelInfo(item, item.getName(), false));
			}
			else if (item.isHead())
			{
				// The head item is added to the plain group with the fixed label "HEAD" instead of
				// its name.
				plainList.add(new LabelInfo(item, "HEAD", false));
			}
			else
			{
				otherList.add(new LabelInfo(item, item.getName(), item.isSelected()));
			}
		}
		for (LabelInfo trackedRow : (List<LabelInfo>)trackedList)
		{
			// An upstream shown inside a tracked row is removed here so it does not appear a
			// second time as a remote or downstream row.
			mergeableList.remove(trackedRow.getUpstreamItem());
		}
		for (BranchListItem item : (List<BranchListItem>)mergeableList)
		{
			if (!tracking.hasDownstreams(item.getBranch()))
			{
				remoteList.add(new LabelInfo(item, item.getName(), false));
			}
			else
			{
				Set branchNames = tracking.getDownstreams(item.getBranch());
				// Counts are only looked up when there is exactly one downstream; with several
				// downstreams, the row has no counts.
				BranchName branchName = branchNames != null && branchNames.size() == 1 ? (BranchName)branchNames.iterator().next() : null;
				BlockSplit blockSplit = lookupCounts(branchName, map);
				// The two counts are swapped compared to tracked rows, because they are measured
				// from the downstream branch's side.
				LabelInfo downstreamRow = new LabelInfo(null, null, null, null, item, item.getName(), (Integer)blockSplit.getSecond(), (Integer)blockSplit.getFirst(), false);
				downstreamList.add(downstreamRow);
			}
		}
		// Mergeable items are not added directly; by this point all of them have become downstream
		// or remote rows.
		List rows = CollectionUtils.concat(new List[]
		{ plainList, missingUpstreamList, trackedList, downstreamList, remoteList, importantList, otherList });
		return rows;
	}

	/**
	 * Returns a pair of nulls when the branch or map is null or the branch has no entry, so
	 * callers always get a non-null pair.
	 */
	@NotNull
	private static BlockSplit lookupCounts( @Nullable BranchName branch, @Nullable Map countsByBranch )
	{
		if (branch == null || countsByBranch == null) {
			BlockSplit noCounts = new BlockSplit(null, null);
			return noCounts;
		}
		BlockSplit counts = (BlockSplit)countsByBranch.get(branch);
		if (counts == null)
		{
			BlockSplit missingCounts = new BlockSplit(null, null);
			return missingCounts;
		}
		// Zero counts are reported as absent
		Integer left = (Integer)counts.getFirst();
		if (left != null && left.intValue() == 0)
			left = null;
		Integer right = (Integer)counts.getSecond();
		if (right != null && right.intValue() == 0)
			right = null;
		BlockSplit result = new BlockSplit(left, right);
		return result;
	}
}
