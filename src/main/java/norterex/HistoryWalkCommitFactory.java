/*
 * Callback that builds a commit object from a JGit object id.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

public interface HistoryWalkCommitFactory {
    public Object createCommit(AnyObjectId anyObjectId);
}
