/*
 * Matches a graph revision by its log entry's unique key; revisions without a log entry never
 * match.
 */
package norterex;

final class LabelMatcher implements NodeQueryMatcher {

	public boolean matchesLabel(GraphRevision entry, TextMatcher matcher) {
		LogEntry ref = entry.getLogEntry();

		if (ref == null) {
			return false;
		} else {
			return matcher.doesMatch(ref.getUniqueKey());
		}
	}

	@Override
	public boolean matches(KeyedNode entry, TextMatcher matcher) {
		return matchesLabel((GraphRevision) entry, matcher);
	}
}
