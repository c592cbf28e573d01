/*
 * Three boolean checks on commit text; NONE is a shared instance that answers false to all of
 * them.
 */
package norterex;

public interface CommitFilter {
    CommitFilter NONE = new NullCommitFilter();

    boolean isIgnored(final String commit);

    boolean isWorkInProgress(final String commit);

    boolean isRestricted(final String content);
}
