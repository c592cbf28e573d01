/*
 * Compares find-object items by their detail string; the popup uses it as the tiebreaker after
 * recent-use rank.
 */
package norterex;

class SortKeyProvider extends NaturalKeyComparator {

	final FindObjectPopup popup;


	SortKeyProvider(FindObjectPopup popup) {
		this.popup = popup;
	}

	protected String sortKey(FindObjectItem item) {
		return item.detail;
	}

	@Override
	protected String keyOf(Object item) {
		return this.sortKey((FindObjectItem)item);
	}
}
