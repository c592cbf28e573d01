/*
 * Orders find-object items by their repository's position in the recently used list.
 */
package norterex;

import java.util.Map;

class RankComparator extends NumericKeyComparator {

	final Map rankMap;

	final FindObjectPopup popup;


	RankComparator(FindObjectPopup popup, Map rankMap) {
		this.popup = popup;
		this.rankMap = rankMap;
	}

	/**
	 * Repositories missing from the list get the list size, so with 3 recent repositories they
	 * rank 3, after all listed ones.
	 */
	protected long rankOf(FindObjectItem item) {
		Integer i = (Integer)this.rankMap.get(item.repository);
		return i != null ? i : this.rankMap.size();
	}

	@Override
	protected long key(Object item) {
		return this.rankOf((FindObjectItem)item);
	}
}
