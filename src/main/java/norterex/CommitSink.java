/*
 * Target for a built commit list, with isEmpty checked before accept.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitSink {

    /**
     * Shared NullCommitSink; it reports non-empty and throws if handed commits.
     */
    CommitSink NULL_SINK = new NullCommitSink();

    boolean isEmpty();

    void accept(@NotNull GraphCommitList commits);
}
