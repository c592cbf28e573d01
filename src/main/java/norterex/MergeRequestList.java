package norterex;

import java.util.List;

/**
 * One page of merge requests; the flag tells whether more items exist than were returned.
 */
public final class MergeRequestList {

	private final List items;
	private final boolean truncated;

	public MergeRequestList(List items, boolean truncated) {
		this.items = items;
		this.truncated = truncated;
	}

	public List getItems() {
		return items;
	}

	/**
	 * Returns whether the list is truncated, i.e. contains only a subset of the requested items.
	 *
	 * @return Whether the list is truncated.
	 */
	public boolean isTruncated() {
		return truncated;
	}
}
