/*
 * Diff-walk callback that records in a caller-owned one-element flag whether any path touched by a
 * commit matches the filter text.
 */
package norterex;

final class DiffPathMatcher implements CommandCallback {
    final boolean[] matched;
    final TextMatcher matcher;
    final CancelToken monitor;

    DiffPathMatcher(final boolean[] matched, final TextMatcher matcher, final CancelToken monitor) {
        this.matched = matched;
        this.matcher = matcher;
        this.monitor = monitor;
    }

    @Override
    public void visit(DiffEntry2 de) {
        // Every entry kind is tested on its full path string, and the OR keeps an earlier hit.
        matched[0] |= matcher.doesMatch(de.getPath().getPath());
    }

    @Override
public void checkCancelled() throws OperationCancelledException {
        if (monitor.isCancelled()) {
            throw new OperationCancelledException();
        }
    }
}
