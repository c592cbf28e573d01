/*
 * Returns false from every check, so no commit counts as ignored, work in progress or restricted;
 * CommitFilter.NONE holds one.
 */
package norterex;

final class NullCommitFilter implements CommitFilter {
    @Override
    public boolean isIgnored(final String commit) {
        return false;
    }

    @Override
    public boolean isWorkInProgress(final String commit) {
        return false;
    }

    @Override
    public boolean isRestricted(final String content) {
        return false;
    }
}
