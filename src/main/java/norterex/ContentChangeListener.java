/*
 * Handles row content changes by first storing its fixed selected commit into the filter, using
 * the source's node cache, and only then rebuilding the filter's matches, which read that
 * selection.
 */
package norterex;

final class ContentChangeListener implements ContentListener {
	final ContainedCommitsFilter filter;
	final LogChooserSupport source;
	final TextSource2 selected;

	ContentChangeListener(ContainedCommitsFilter filter, LogChooserSupport source, TextSource2 selected) {
		this.filter = filter;
		this.source = source;
		this.selected = selected;
	}

	@Override
	public void contentChanged() {
		ContainedCommitsFilter.applySelection(filter, this.source.getNodeCache(), this.selected);
		filter.refreshMatches();
	}
}
