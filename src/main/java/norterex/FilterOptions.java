/*
 * Holds three log filter settings: whether merges and unreachable commits are included, and a
 * ParentMode.
 */
package norterex;

public class FilterOptions {
	final boolean includeMerges;
	final boolean includeUnreachable;
	final ParentMode refFilter;
	
	public FilterOptions(boolean includeMerges, boolean includeUnreachable, ParentMode refFilter) {
		this.includeMerges = includeMerges;
		this.includeUnreachable = includeUnreachable;
		this.refFilter = refFilter;
	}
}
